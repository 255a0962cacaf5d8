/*
 * Tests NumberUtil's extraction of numbers from Chinese text, its checks for long and numeric
 * strings, and its random code generator.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NumberUtilTest {

    @Test
    void numberListKeepsDecimalsPercentagesAndNumerals() {
        // Decimals and percentages keep their "%", and the numeral "二五" is extracted. The ordinal
        // "第三" in "第三名" does not appear in the result.
        assertEquals(Arrays.asList("二五", "3.5%", "120", "12%"),
                NumberUtil.getNumberList("二五年增长3.5%，销量120件，第三名占比12%"));
        assertTrue(NumberUtil.getNumberList("").isEmpty());
    }

    @Test
    void numberChecks() {
        // isLong rejects decimals and values beyond the long range. isNumber accepts exponent
        // notation but rejects a comma decimal and null.
        assertTrue(NumberUtil.isLong("-42"));
        assertFalse(NumberUtil.isLong("4.2"));
        assertFalse(NumberUtil.isLong("99999999999999999999"));
        assertTrue(NumberUtil.isNumber("4.2e3"));
        assertFalse(NumberUtil.isNumber("4,2"));
        assertFalse(NumberUtil.isNumber(null));
    }

    @Test
    void randomNumberUsesDigitsAndUppercase() {
        // The code has exactly the requested length and uses only digits and capital letters. A
        // length of 0 gives an empty string.
        String code = NumberUtil.getRandomNumber(40);
        assertEquals(40, code.length());
        assertTrue(code.matches("[0-9A-Z]+"));
        assertEquals("", NumberUtil.getRandomNumber(0));
    }
}
