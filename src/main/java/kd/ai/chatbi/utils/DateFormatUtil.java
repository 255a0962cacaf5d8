/*
 * Recognises date and time strings by testing them against regular expressions kept in two
 * insertion-ordered maps: a broad set for date fields and a three-entry set for text fields. The
 * key of the first full match is reported. Because insertion order decides which format wins, a
 * string that fits several patterns, such as six digits, always gets the earlier key. The typed
 * check also shortens formats that start with yyyy, dd or MM so they end at dd, while the other
 * methods return full keys. Batch helpers map each string to its format or to a non-time marker.
 */
package kd.ai.chatbi.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 时间格式校验工具类
 */
public class DateFormatUtil {

  // 使用LinkedHashMap保持插入顺序，按顺序匹配
  private static final Map<String, Pattern> TIME_PATTERNS =
          new LinkedHashMap<String, Pattern>();

  /**
   * Only year, year-month and year-month-day are accepted for text fields, so a value with a time
   * part fails as text.
   */
  private static final Map<String, Pattern> TEXT_TIME_PATTERNS =
          new LinkedHashMap<String, Pattern>();
  static {
    // 文本类型字段支持的格式
    TEXT_TIME_PATTERNS.put("yyyy", Pattern.compile("^\\d{4}$"));
    TEXT_TIME_PATTERNS.put("yyyy-MM", Pattern.compile("^\\d{4}-\\d{2}$"));
    TEXT_TIME_PATTERNS.put("yyyy-MM-dd", Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$"));

    // 基础ISO标准
    TIME_PATTERNS.put("yyyy", Pattern.compile("^\\d{4}$"));
    TIME_PATTERNS.put("yyyy-MM", Pattern.compile("^\\d{4}-\\d{2}$"));
    TIME_PATTERNS.put("yyyy-MM-dd", Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$"));
    TIME_PATTERNS.put("yyyy-MM-dd HH:mm:ss", Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$"));
    TIME_PATTERNS.put("yyyy-MM-dd HH:mm", Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}$"));
    TIME_PATTERNS.put("yyyy-MM-dd HH", Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}$"));

    // 毫秒精度
    TIME_PATTERNS.put("yyyy-MM-dd HH:mm:ss.SSS", Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}$"));
    TIME_PATTERNS.put("yyyy-MM-dd HH:mm:ss.SS", Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{2}$"));
    TIME_PATTERNS.put("yyyy-MM-dd HH:mm:ss.S", Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{1}$"));

    // ISO 8601变体（T分隔符）
    TIME_PATTERNS.put("yyyy-MM-dd'T'HH:mm:ss", Pattern.compile("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}$"));
    TIME_PATTERNS.put("yyyy-MM-dd'T'HH:mm:ss.SSS", Pattern.compile("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}$"));
    TIME_PATTERNS.put("yyyy-MM-dd'T'HH:mm:ssZ", Pattern.compile("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}[+-]\\d{4}$"));
    TIME_PATTERNS.put("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Pattern.compile("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}$"));

    // 斜杠和点分隔符
    TIME_PATTERNS.put("yyyy/MM/dd", Pattern.compile("^\\d{4}/\\d{2}/\\d{2}$"));
    TIME_PATTERNS.put("yyyy/MM", Pattern.compile("^\\d{4}/\\d{2}$"));
    TIME_PATTERNS.put("yyyy.MM.dd", Pattern.compile("^\\d{4}\\.\\d{2}\\.\\d{2}$"));
    // This key is put again under the compact formats below; the second put only replaces the
    // pattern, so the entry keeps this earlier position and eight digits resolve here.
    TIME_PATTERNS.put("yyyyMMdd", Pattern.compile("^\\d{8}$"));

    // 带时间的斜杠和点分隔符
    TIME_PATTERNS.put("yyyy/MM/dd HH:mm:ss", Pattern.compile("^\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}$"));
    TIME_PATTERNS.put("yyyy.MM.dd HH:mm:ss", Pattern.compile("^\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}:\\d{2}$"));

    // 中文日期格式
    TIME_PATTERNS.put("yyyy年MM月dd日", Pattern.compile("^\\d{4}年\\d{2}月\\d{2}日$"));
    TIME_PATTERNS.put("yyyy年MM月dd日 HH时mm分ss秒",
            Pattern.compile("^\\d{4}年\\d{2}月\\d{2}日 \\d{2}时\\d{2}分\\d{2}秒$"));

    // 12小时制
    TIME_PATTERNS.put("yyyy-MM-dd hh:mm:ss a",
            Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} [AP]M$", Pattern.CASE_INSENSITIVE));

    // 常见本地化格式
    TIME_PATTERNS.put("MM/dd/yyyy", Pattern.compile("^\\d{2}/\\d{2}/\\d{4}$"));
    TIME_PATTERNS.put("dd-MM-yyyy", Pattern.compile("^\\d{2}-\\d{2}-\\d{4}$"));

    // UNIX时间戳
    TIME_PATTERNS.put("Unix timestamp (seconds)", Pattern.compile("^\\d{10}$"));
    TIME_PATTERNS.put("Unix timestamp (milliseconds)", Pattern.compile("^\\d{13}$"));

    // 紧凑格式
    TIME_PATTERNS.put("yyyyMMdd", Pattern.compile("^\\d{8}$"));
    TIME_PATTERNS.put("yyyyMM", Pattern.compile("^\\d{6}$"));
    // Same pattern as yyyyMM, which comes first, so a six-digit string such as 240115 always
    // reports yyyyMM.
    TIME_PATTERNS.put("yyMMdd", Pattern.compile("^\\d{6}$"));

    // 短年份格式
    TIME_PATTERNS.put("yy-MM-dd", Pattern.compile("^\\d{2}-\\d{2}-\\d{2}$"));
    TIME_PATTERNS.put("yy/MM/dd", Pattern.compile("^\\d{2}/\\d{2}/\\d{2}$"));

    // 季度格式
    TIME_PATTERNS.put("yyyy-'Q'Q", Pattern.compile("^\\d{4}-Q[1-4]$"));
    TIME_PATTERNS.put("yyyy年Q季度", Pattern.compile("^\\d{4}年[1-4]季度$"));

    // 月份英文格式
    TIME_PATTERNS.put("dd MMM yyyy", Pattern.compile(
            "^\\d{2} [A-Za-z]{3} \\d{4}$"));
    TIME_PATTERNS.put("MMM dd, yyyy", Pattern.compile(
            "^[A-Za-z]{3} \\d{2}, \\d{4}$"));
    // Three-letter months also fit here, but dd MMM yyyy is tried first and wins for them.
    TIME_PATTERNS.put("dd MMMM yyyy", Pattern.compile(
            "^\\d{2} [A-Za-z]+ \\d{4}$"));
    TIME_PATTERNS.put("MMMM dd, yyyy", Pattern.compile(
            "^[A-Za-z]+ \\d{2}, \\d{4}$"));

    // 周格式
    TIME_PATTERNS.put("yyyy-MM-dd E", Pattern.compile("^\\d{4}-\\d{2}-\\d{2} [A-Za-z]{3}$"));
    TIME_PATTERNS.put("yyyy/MM/dd EEEE", Pattern.compile("^\\d{4}/\\d{2}/\\d{2} [A-Za-z]+$"));
    TIME_PATTERNS.put("yyyy年MM月dd日 E",
            Pattern.compile("^\\d{4}年\\d{2}月\\d{2}日 星期[一二三四五六日天]$"));

    // 单位不补0格式
    TIME_PATTERNS.put("yyyy年M月d日", Pattern.compile("^\\d{4}年\\d{1,2}月\\d{1,2}日$"));
    TIME_PATTERNS.put("yy年M月d日", Pattern.compile("^\\d{2}年\\d{1,2}月\\d{1,2}日$"));

    // 特殊分隔符
    TIME_PATTERNS.put("yyyy_MM_dd", Pattern.compile("^\\d{4}_\\d{2}_\\d{2}$"));
    // The key holds doubled backslashes, while the pattern requires one literal backslash between
    // year, month and day.
    TIME_PATTERNS.put("yyyy\\\\MM\\\\dd", Pattern.compile("^\\d{4}\\\\\\d{2}\\\\\\d{2}$"));
  }

  /**
   * 校验并识别时间字符串的格式
   *
   * @param timeStr 待校验的时间字符串
   * @param type 字段类型，"DATE"或"TEXT"
   * @return 识别出的时间格式字符串（以年/日/月开头的格式截取到dd为止），如果无法识别则返回"Error"
   */
  public static String checkTimeFormat(String timeStr,String type) {
    // Blank input returns Error before type is read; otherwise type must be non-null, since equals
    // is called on it.
    if (timeStr == null || timeStr.trim().isEmpty()) {
      return "Error";
    }

    String detectedFormat = "Error";

    // Any type other than DATE or TEXT skips matching and leaves Error. The input is matched
    // untrimmed, so padded strings fail.
    if(type.equals("DATE")){
      // 按顺序依次匹配所有模式
      for (Map.Entry<String, Pattern> entry : TIME_PATTERNS.entrySet()) {
        if (entry.getValue().matcher(timeStr).matches()) {
          detectedFormat = entry.getKey();
          break;
        }
      }
    }else if(type.equals("TEXT")){
      for (Map.Entry<String, Pattern> entry : TEXT_TIME_PATTERNS.entrySet()) {
        if (entry.getValue().matcher(timeStr).matches()) {
          detectedFormat = entry.getKey();
          break;
        }
      }
    }

    if("Error".equals(detectedFormat)){
      return "Error";
    }

    // 以yyyy、dd、MM开头的格式截取到dd为止
    if(detectedFormat.startsWith("yyyy")  || detectedFormat.startsWith("dd") || detectedFormat.startsWith("MM")){
      // 确保"dd"存在于字符串中
      int idx = -1;
      if (detectedFormat.contains("dd")) {
        idx = detectedFormat.indexOf("dd");
      } else {
        // Formats with no dd, such as yyyy-MM or yyyy-'Q'Q, are returned whole.
        return detectedFormat;
      }

      // 截取字符串从开头到"dd"结束的位置（包括"dd"本身）
      return detectedFormat.substring(0, idx + "dd".length());
    }else{
      // yy-MM-dd, yy年M月d日 and the Unix timestamp labels are returned unchanged.
      return detectedFormat;
    }
  }

  /**
   * 检查时间字符串的格式
   *
   * @param timeStr 待检查的时间字符串
   * @return 检测到的时间格式字符串，如果无法识别则返回"Error"
   */
  public static String checkTimeFormat(String timeStr) {
    // Unlike the typed overload, only the date-field patterns are used, and the full key is
    // returned without shortening.
    if (timeStr == null || timeStr.trim().isEmpty()) {
      return "Error";
    }

    // 按顺序依次匹配所有模式
    for (Map.Entry<String, Pattern> entry : TIME_PATTERNS.entrySet()) {
      if (entry.getValue().matcher(timeStr).matches()) {
        return entry.getKey();
      }
    }

    return "Error";
  }

  /**
   * 批量检测时间格式
   *
   * @param dimensions 待检测的时间字符串列表
   * @return Map<String, String> 每个时间字符串及其对应检测到的格式的映射
   */
  public static Map<String, String> detectTimeFormats(List<String> dimensions) {
    // Results are keyed by the input string, so duplicate inputs collapse into one entry and the
    // map's iteration order does not follow the list.
    Map<String, String> result = new HashMap<String, String>();

    if (dimensions == null) {
      return result;
    }

    for (String dimension : dimensions) {
      if (dimension == null) {
        // A null element is stored under the null key, which HashMap allows.
        result.put(dimension, "非时间格式");
        continue;
      }

      boolean matched = false;
      // 按顺序依次匹配所有模式
      for (Map.Entry<String, Pattern> entry : TIME_PATTERNS.entrySet()) {
        if (entry.getValue().matcher(dimension).matches()) {
          result.put(dimension, entry.getKey());
          matched = true;
          break;
        }
      }

      // Non-matching strings get the non-time marker that areAllTimeFormats looks for.
      if (!matched) {
        result.put(dimension, "非时间格式");
      }
    }

    return result;
  }

  /**
   * 批量判断是否都是时间格式
   *
   * @param dimensions 待判断的时间字符串列表
   * @return 如果所有字符串都是时间格式返回true，否则返回false
   */
  public static boolean areAllTimeFormats(List<String> dimensions) {
    // An empty or null list counts as not all time formats.
    if (dimensions == null || dimensions.isEmpty()) {
      return false;
    }

    Map<String, String> formatMap = detectTimeFormats(dimensions);
    // A single unmatched or null element puts the marker among the values and makes the result
    // false.
    return !formatMap.containsValue("非时间格式");
  }

  /**
   * 判断时间格式是否受支持
   *
   * @param timeFormat 待判断的时间格式
   * @return 如果是支持的时间格式返回true，否则返回false
   */
  public static boolean isValidTimeFormat(String timeFormat) {
    // Compares exactly against the date-field keys, so yyyy-MM-dd HH:mm:ss is valid, and any
    // string not spelled exactly as a key is not.
    return TIME_PATTERNS.containsKey(timeFormat);
  }

  /**
   * 获取支持的所有时间格式列表
   *
   * @return 支持的时间格式列表
   */
  public static List<String> getSupportedTimeFormats() {
    // Returns a fresh copy in insertion order, so callers can change the list without touching the
    // map; yyyyMMdd appears once.
    return new ArrayList<String>(TIME_PATTERNS.keySet());
  }
}
