// Stand-in for the host platform's string helpers.
package kd.bos.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True only for an optional minus sign followed by digits. */
    public static boolean isNumericString(String str) {
        return str != null && str.matches("-?\\d+");
    }
}
