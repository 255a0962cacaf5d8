/*
 * Tests DateFormatUtil's detection of date patterns in sample strings. It covers detection keyed
 * to a column type, whole-pattern detection, detection over a list of values, and the check that a
 * string is a pattern rather than a date.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DateFormatUtilTest {

    @Test
    void checkTimeFormatCutsAtDay() {
        // With a column type given, the detected pattern is cut at the day. For example,
        // "2024-01-15 10:20:30" gives "yyyy-MM-dd", and "01/15/2024" gives "MM/dd" with the
        // trailing year dropped.
        assertEquals("yyyy-MM-dd", DateFormatUtil.checkTimeFormat("2024-01-15 10:20:30", "DATE"));
        assertEquals("MM/dd", DateFormatUtil.checkTimeFormat("01/15/2024", "DATE"));
        assertEquals("yyyy-MM", DateFormatUtil.checkTimeFormat("2024-01", "DATE"));
        // A ten-digit string of digits is reported as a Unix timestamp in seconds, not as a digit
        // pattern.
        assertEquals("Unix timestamp (seconds)", DateFormatUtil.checkTimeFormat("1700000000", "DATE"));
        // The answer depends on the type. TEXT accepts the dash form but gives "Error" for the
        // slash form, NUM gives "Error" for a dash date, and a blank value gives "Error" for any
        // type.
        assertEquals("yyyy-MM-dd", DateFormatUtil.checkTimeFormat("2024-01-15", "TEXT"));
        assertEquals("Error", DateFormatUtil.checkTimeFormat("2024/01/15", "TEXT"));
        assertEquals("Error", DateFormatUtil.checkTimeFormat("2024-01-15", "NUM"));
        assertEquals("Error", DateFormatUtil.checkTimeFormat(" ", "DATE"));
    }

    @Test
    void detectsWholeFormatNames() {
        // Without a type, the full pattern is returned, including the time part.
        assertEquals("yyyy-MM-dd HH:mm:ss", DateFormatUtil.checkTimeFormat("2024-01-15 10:20:30"));
        assertEquals("yyyy年MM月dd日", DateFormatUtil.checkTimeFormat("2024年01月15日"));
        assertEquals("Error", DateFormatUtil.checkTimeFormat("十五号"));
        // Each input maps to its own pattern, and a non-date value maps to the "非时间格式" marker
        // instead of "Error".
        Map<String, String> formats = DateFormatUtil.detectTimeFormats(Arrays.asList("2024-Q1", "abc"));
        assertEquals("yyyy-'Q'Q", formats.get("2024-Q1"));
        assertEquals("非时间格式", formats.get("abc"));
        assertTrue(DateFormatUtil.areAllTimeFormats(Arrays.asList("2024-01", "20240115")));
        assertFalse(DateFormatUtil.areAllTimeFormats(Arrays.asList("2024-01", "abc")));
        // isValidTimeFormat judges a pattern string. A concrete date such as "2024/01/15" is
        // rejected.
        assertTrue(DateFormatUtil.isValidTimeFormat("yyyy/MM/dd"));
        assertFalse(DateFormatUtil.isValidTimeFormat("2024/01/15"));
    }
}
