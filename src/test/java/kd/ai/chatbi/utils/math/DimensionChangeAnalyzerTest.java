/*
 * Tests DimensionChangeAnalyzer on maps from dimension to value, with the current value first and
 * the base value second. It covers the percentage change of each dimension, each dimension's share
 * of the total change, and the choice of the top k dimensions by sign.
 */
package kd.ai.chatbi.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DimensionChangeAnalyzerTest {

    /**
     * Builds an insertion-ordered map from alternating key and value arguments. Values pass
     * through toString, so both ints and strings such as "0.00" are accepted.
     */
    private static Map<String, BigDecimal> map(Object... kv) {
        Map<String, BigDecimal> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], new BigDecimal(kv[i + 1].toString()));
        }
        return m;
    }

    @Test
    void changeRatesOfEachDimension() {
        Map<String, Map<String, BigDecimal>> rates = DimensionChangeAnalyzer.calculateChangeRates(
                map("A", 120, "B", 180, "C", 400, "D", 5, "E", 50),
                map("A", 100, "B", 200, "C", 300, "D", 5, "E", 0));
        // A goes from 100 to 120, a change of (120-100)/100 = 20%. B goes from 200 to 180, a
        // change of -10%.
        assertEquals(new BigDecimal("20.000000"), rates.get("A").get(DimensionChangeAnalyzer.change_rate_key));
        assertEquals(new BigDecimal("-10.000000"), rates.get("B").get(DimensionChangeAnalyzer.change_rate_key));
        // For C, 100/300 is rounded to 0.3333 before it is turned into a percentage, giving
        // 33.333300 rather than 33.333333. change_key holds the raw difference of 100.
        assertEquals(new BigDecimal("33.333300"), rates.get("C").get(DimensionChangeAnalyzer.change_rate_key));
        assertEquals(new BigDecimal("100"), rates.get("C").get(DimensionChangeAnalyzer.change_key));
        // D is unchanged and gets no entry. E starts from 0 and is given 100 instead of causing a
        // division by zero.
        assertFalse(rates.containsKey("D"));
        assertEquals(BigDecimal.valueOf(100L), rates.get("E").get(DimensionChangeAnalyzer.change_rate_key));
    }

    @Test
    void contributionIsShareOfTotalChange() {
        Map<String, BigDecimal> rates = DimensionChangeAnalyzer.analyzeContributionRates(
                map("A", 120, "B", 180, "C", 400), map("A", 100, "B", 200, "C", 300),
                new BigDecimal(700), new BigDecimal(600));
        // The totals change by 700-600 = 100, so A's 20 gives 20%, B's -20 gives -20%, and C's 100
        // gives 100%.
        assertEquals(0, rates.get("A").compareTo(new BigDecimal(20)));
        assertEquals(0, rates.get("B").compareTo(new BigDecimal(-20)));
        assertEquals(0, rates.get("C").compareTo(new BigDecimal(100)));
        // The last two arguments are equal, so the total change is zero and the result is ZERO
        // rather than a division error.
        assertEquals(BigDecimal.ZERO, DimensionChangeAnalyzer.calculateContributionRate(
                BigDecimal.ONE, BigDecimal.TEN, BigDecimal.TEN, BigDecimal.TEN));
    }

    @Test
    void classifyKeepsTopKOfEachSign() {
        Map<String, Map<String, BigDecimal>> result = DimensionChangeAnalyzer.classifyChangeRates(
                map("a", 5, "b", 30, "c", -2, "d", 0, "e", -40, "f", 10, "g", "0.00"), 2);
        // With k=2, the positives are b(30) then f(10), so a(5) is dropped. The negatives are
        // e(-40) then c(-2), ordered by size. "0" and "0.00" both count as neutral, since they are
        // compared by value and not by scale.
        assertEquals(Arrays.asList("b", "f"), Arrays.asList(result.get("positive").keySet().toArray()));
        assertEquals(Arrays.asList("e", "c"), Arrays.asList(result.get("negative").keySet().toArray()));
        assertEquals(Arrays.asList("d", "g"), Arrays.asList(result.get("neutral").keySet().toArray()));
        // A k of 0 gives an empty result.
        assertTrue(DimensionChangeAnalyzer.getTopKChangeRates(map("a", 1), 0, true).isEmpty());
    }
}
