/*
 * Maps java.sql.Types codes to three coarse categories, NUM, DATE or TEXT, using a fixed lookup
 * table that is built once in the static initializer.
 */
package kd.ai.chatbi.utils;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SqlTypeClassifierUtil {

    private static final Map<Integer, String> TYPE_CATEGORY_MAP;
    private static final String TEXT = "TEXT";
    private static final String NUM = "NUM";
    private static final String DATE = "DATE";

    static {
        Map<Integer, String> map = new HashMap<>();

        // ==== NUM（数值类型）====
        map.put(Types.BIGINT,        NUM); // 大整数
        map.put(Types.INTEGER,       NUM); // 整数
        map.put(Types.SMALLINT,      NUM); // 小整数
        map.put(Types.TINYINT,       NUM); // 极小整数
        // BIT and BOOLEAN count as numeric, not as text.
        map.put(Types.BIT,           NUM); // 0/1 数值
        map.put(Types.BOOLEAN,       NUM); // 0/1 数值
        map.put(Types.FLOAT,         NUM); // 浮点
        map.put(Types.DOUBLE,        NUM); // 浮点（8字节）
        map.put(Types.REAL,          NUM); // 浮点（4字节）
        map.put(Types.DECIMAL,       NUM); // 精确小数
        map.put(Types.NUMERIC,       NUM); // 精确数值（含小数）

        // ==== DATE（日期/时间类型）====
        map.put(Types.DATE,          DATE);   // 仅日期
        map.put(Types.TIME,          DATE);   // 仅时间
        map.put(Types.TIMESTAMP,     DATE);   // 日期时间
        map.put(Types.TIMESTAMP_WITH_TIMEZONE, DATE);  // 带时区时间戳

        // The table is read-only after class initialization, so concurrent classify calls only
        // read it.
        TYPE_CATEGORY_MAP = Collections.unmodifiableMap(map);
    }

    public static String classify(int sqlType) {
        // Any code not listed, such as VARCHAR, CLOB or TIME_WITH_TIMEZONE, falls back to TEXT.
        return TYPE_CATEGORY_MAP.getOrDefault(sqlType, TEXT);
    }
}
