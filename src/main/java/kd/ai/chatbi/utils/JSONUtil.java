package kd.ai.chatbi.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * JSON工具类
 */
public class JSONUtil {

    private static final Log log = LogFactory.getLog(JSONUtil.class);

    /**
     * Each thread gets its own mapper, built on first use and kept until clearMapper runs on that
     * same thread.
     */
    private static final ThreadLocal<ObjectMapper> mapperContext = new ThreadLocal<>();

    private JSONUtil() {

    }

    /**
     * Lazily builds this thread's mapper, so only the first call per thread pays the setup cost.
     */
    private static ObjectMapper getMapper() {
        if (mapperContext.get() == null) {

            ObjectMapper objectMapper = new ObjectMapper();

            //处理 LocalDateTime/LocalDate
            JavaTimeModule javaTimeModule = new JavaTimeModule();
            // Dates are written and read as plain "yyyy-MM-dd HH:mm:ss" text, so fractional
            // seconds are dropped on write and ISO text with a 'T' separator fails to parse.
            LocalDateTimeSerializer localDateTimeSerializer = new LocalDateTimeSerializer(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            LocalDateTimeDeserializer localDateTimeDeserializer = new LocalDateTimeDeserializer(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            LocalDateSerializer localDateSerializer = new LocalDateSerializer(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            LocalDateDeserializer localDateDeserializer = new LocalDateDeserializer(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            javaTimeModule.addSerializer(LocalDateTime.class, localDateTimeSerializer);
            javaTimeModule.addDeserializer(LocalDateTime.class, localDateTimeDeserializer);
            javaTimeModule.addSerializer(LocalDate.class, localDateSerializer);
            javaTimeModule.addDeserializer(LocalDate.class, localDateDeserializer);
            objectMapper.registerModule(javaTimeModule);

            // Only mappers from this method carry the date formats; the fresh mappers made when
            // newObjectMapper is true use Jackson defaults.
            mapperContext.set(objectMapper);
        }
        return mapperContext.get();
    }

    /**
     * 清理 ObjectMapper 的方法
     */
    public static void clearMapper() {
        // Pooled threads keep their mapper until this is called on them.
        mapperContext.remove();
    }


    /**
     * json转换为对象 使用指定异常
     *
     * @param json          json字符串
     * @param typeReference 目标对象类型
     * @param supplier      json生成异常方法
     * @param <T>           目标对象
     * @return 目标对象
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference, Supplier<? extends KDException> supplier) {
        return readValue(json, typeReference, true, false, supplier);
    }

    /**
     * json转换为对象 使用异常---日志打印---null
     *
     * @param json          json字符串
     * @param typeReference json类型数据
     * @param <T>           目标对象
     * @return 目标对象
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference) {
        return readValue(json, typeReference, true);
    }

    /**
     * json转换为对象 使用异常---日志打印---null
     *
     * @param json          json字符串
     * @param typeReference json类型数据
     * @param <T>           目标对象
     * @return 目标对象
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference, boolean biz) {
        return readValue(json, typeReference, biz, false);
    }

    /**
     * json转换为对象
     *
     * @param json           json字符串
     * @param typeReference  json类型数据
     * @param biz            异常or日志
     * @param newObjectMapper 是否使用独立ObjectMapper
     * @param <T>            目标对象
     * @return 目标对象
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference, boolean biz, boolean newObjectMapper) {
        // The default supplier throws a fixed "json invalid read" error that does not include the
        // parser message.
        return readValue(json, typeReference, biz, newObjectMapper, () -> new KDBizException(new ErrorCode("di.readValue", "json invalid read"), "json invalid read"));
    }


    /**
     * json转换为对象 使用异常---日志打印---null -- ObjectMapper处理
     *
     * @param json          json字符串
     * @param typeReference json类型数据
     * @param <T>           目标对象
     * @return 目标对象
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference,boolean biz, boolean newObjectMapper, Supplier<? extends KDException> supplier ) {
        // Any Exception is caught here, not only parse errors, so every failure follows the biz
        // rule below.
        try {
            ObjectMapper objectMapper;
            if(newObjectMapper){
                objectMapper = new ObjectMapper();
            }else {
                objectMapper = getMapper();
            }
            return objectMapper.readValue(json, typeReference);
        } catch (Exception e) {
            // The supplier's exception replaces the parse error, which is then not logged; a null
            // supplier always falls back to logging and null.
            if (biz && supplier != null) {
                throw supplier.get();
            }
            log.error(e);
            return null;
        }
    }


    /**
     * json转换为对象
     *
     * @param json          json字符串
     * @param typeReference 类型
     * @param <T>           返回结果
     * @return json结果
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference,  ObjectMapper objectMapper) {
        return readValue(json, typeReference, true, objectMapper);
    }

    /**
     * json转换为对象
     *
     * @param json          json字符串
     * @param typeReference 类型
     * @param biz           异常日志
     * @param objectMapper      objectMapper
     * @param <T>           返回结果
     * @return json结果
     */
    public static <T> T readValue(String json, TypeReference<T> typeReference, boolean biz,  ObjectMapper objectMapper ) {
        try {
            // Only JsonProcessingException is handled; any other runtime exception from the given
            // mapper reaches the caller unchanged.
            return objectMapper.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            if (biz) {
                // Unlike the supplier variants, this message includes the parser's own text.
                throw new KDBizException(new ErrorCode("di.readValue", "json invalid read: %s"), String.format("json invalid read: %s", e.getMessage()));
            } else {
                log.error(e);
                return null;
            }
        }
    }



    /**
     * json转换为字符串 使用异常---日志打印---null
     *
     * @param object 目标Json
     * @param <T>    对象类型
     * @return Json
     */
    public static <T> String writeAsString(T object) {
        return writeAsString(object, true);
    }

    /**
     * json转换为字符串
     *
     * @param object 目标Json
     * @param biz    异常日志
     * @param <T>    对象类型
     * @return Json
     */
    public static <T> String writeAsString(T object, boolean biz) {
        return writeAsString(object, biz, false);
    }


    /**
     * json转换为字符串
     *
     * @param object 目标Json
     * @param biz    异常日志
     * @param <T>    对象类型
     * @return Json
     */
    public static <T> String writeAsString(T object, boolean biz, boolean newObjectMapper) {
        try {
            ObjectMapper objectMapper;
            if(newObjectMapper){
               objectMapper = new ObjectMapper();
            }else {
                objectMapper = getMapper();
            }
            // A null object is written as "null" by Jackson.
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            if (biz) {
                throw new KDBizException(new ErrorCode("di.writeAsString", "json invalid write: %s"), String.format("json invalid write: %s", e.getMessage()));
            } else {
                log.error(e);
                // A failed write in non-biz mode returns an empty string, while a failed read
                // returns null.
                return "";
            }
        }
    }

    /**
     * json转换为字符串
     *
     * @param object 目标Json
     * @param <T>    对象类型
     * @return Json
     */
    public static <T> String writeAsString(T object, ObjectMapper objectMapper) {
        return writeAsString(object, true, objectMapper);
    }


    /**
     * json转换为字符串
     *
     * @param object 目标Json
     * @param biz    异常日志
     * @param <T>    对象类型
     * @return Json
     */
    public static <T> String writeAsString(T object, boolean biz, ObjectMapper objectMapper) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            if (biz) {
                throw new KDBizException(new ErrorCode("di.writeAsString", "json invalid write: %s"), String.format("json invalid write: %s", e.getMessage()));
            } else {
                log.error(e);
                return "";
            }
        }
    }



    /**
     * 将Object对象转换成List<T>
     *
     * @param o    要转换的对象
     * @param type 列表子项的类型
     * @param <T>  列表子项的泛型
     * @return 转换后的列表
     */
    public static <T> List<T> obj2List(Object o, Class<T> type) {
        // A null argument also fails here, since null is never an instance of List.
        if (!(o instanceof List<?>)) {
            throw new KDBizException(new ErrorCode("di.obj2List", "object not a List"), "object not a List");
        }
        // Always returns a new list; the input list is not modified.
        List<T> list = new ArrayList<>(16);
        for (Object item : (List<?>) o) {
            // Null items pass through as null, and an item of another type throws
            // ClassCastException.
            list.add(type.cast(item));
        }
        return list;
    }
}
