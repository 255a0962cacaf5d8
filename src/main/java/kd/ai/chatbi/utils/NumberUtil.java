/*
 * Helpers that build random codes, check whether strings are numbers and pull number-like tokens
 * out of question text.
 */
package kd.ai.chatbi.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

    private static final String CHAR_SET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The alternatives are tried left to right: a decimal, then an integer, each with an optional
     * trailing percent sign, and otherwise a run of two or more Chinese numerals from one to ten.
     * So "12.5% and 3" yields "12.5%" and "3".
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+\\.\\d+)%?|(\\d+)%?|([一二三四五六七八九十]{2,})");

    /**
     * Returns n characters drawn uniformly from the digits and uppercase letters; n of zero or
     * less gives an empty string.
     */
    public static String getRandomNumber(int n) {
        SecureRandom random = new SecureRandom();
        // 使用 StringBuilder 拼接字符
        StringBuilder codeBuilder = new StringBuilder(6);
        for (int i = 0; i < n; i++) {
            int index = random.nextInt(CHAR_SET.length());
            codeBuilder.append(CHAR_SET.charAt(index));
        }
        return codeBuilder.toString();
    }


    public static boolean isLong(String s) {
        if (null == s || s.length() == 0) {
            return false;
        }
        try {
            // Accepts an optional sign and digits within long range, so "1.5" and
            // "99999999999999999999" both return false.
            Long.parseLong(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static boolean isNumber(String s) {
        if (null == s || s.length() == 0) {
            return false;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e3" and values with surrounding
            // spaces.
            Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * 获取文中的所有数字
     *
     * @param text 问题
     * @return 数字列表
     */
    public static List<String> getNumberList(String text) {
        List<String> list = new ArrayList<>(4);
        if (null == text || text.isEmpty()) {
            return list;
        }
        // 创建匹配器
        Matcher matcher = NUMBER_PATTERN.matcher(text);
        // 遍历匹配结果
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }

    public static void main(String[] args) {
        String text = "看二五年下云云家电下属的各个公司毛利率对比";
        List<String> timeList = getNumberList(text);
        System.out.println(timeList);
    }

}
