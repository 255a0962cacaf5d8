/*
 * Tests how MetricChangeAnalyzer divides a target metric's change among its factors. For a sum it
 * uses plain ratios, and for a product it uses logarithms of growth, both with a fallback when the
 * target change is zero.
 */
package kd.ai.chatbi.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MetricChangeAnalyzerTest {

    /**
     * Helper that allows null values, so the tests can check how a missing change is treated.
     */
    private static Map<String, BigDecimal> map(String... kv) {
        Map<String, BigDecimal> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? null : new BigDecimal(kv[i + 1]));
        }
        return m;
    }

    @Test
    void addSplitsAsFractionsOfTarget() {
        Map<String, BigDecimal> res = MetricChangeAnalyzer.calculateAddExpressionContribution(
                map("a", "30", "b", "-10", "c", null), new BigDecimal("20"));
        // Each change is divided by the target change at scale 10, so 30/20 = 1.5 and -10/20 =
        // -0.5. A null change becomes ZERO.
        assertEquals(new BigDecimal("1.5000000000"), res.get("a"));
        assertEquals(new BigDecimal("-0.5000000000"), res.get("b"));
        assertEquals(BigDecimal.ZERO, res.get("c"));

        Map<String, BigDecimal> zero = MetricChangeAnalyzer.calculateAddExpressionContribution(
                map("a", "30", "b", "-10"), BigDecimal.ZERO);
        // With a zero target, shares follow absolute size: |30| and |-10| sum to 40, giving 0.75
        // and 0.25. b's share is positive even though its change is negative.
        assertEquals(new BigDecimal("0.7500000000"), zero.get("a"));
        assertEquals(new BigDecimal("0.2500000000"), zero.get("b"));
    }

    @Test
    void mulSplitsByLogOfGrowth() {
        Map<String, BigDecimal> res = MetricChangeAnalyzer.calculateMulExpressionContribution(
                map("price", "0.2", "quantity", "-0.1", "discount", "0", "tax", null), new BigDecimal("0.08"));
        assertEquals(Arrays.asList("price", "quantity", "discount", "tax"), Arrays.asList(res.keySet().toArray()));
        // Each factor gets ln(1+r)/ln(1.08): ln 1.2/ln 1.08 ≈ 2.369 and ln 0.9/ln 1.08 ≈ -1.369.
        // The shares sum to 1 because 1.2 × 0.9 = 1.08. Key order is preserved, and zero or null
        // factors get 0.
        assertEquals(2.369, res.get("price").doubleValue(), 1e-3);
        assertEquals(-1.369, res.get("quantity").doubleValue(), 1e-3);
        assertEquals(10, res.get("price").scale());
        assertEquals(1.0, res.get("price").add(res.get("quantity")).doubleValue(), 1e-9);
        assertEquals(0, res.get("discount").signum());
        assertEquals(0, res.get("tax").signum());
        // A null map gives an empty result.
        assertTrue(MetricChangeAnalyzer.calculateMulExpressionContribution(null, BigDecimal.ONE).isEmpty());
    }

    @Test
    void mulWithZeroTargetFollowsAbsoluteLogTerms() {
        // +25% and -20% cancel out in a product: ln 1.25 = -ln 0.8, so each gets half.
        Map<String, BigDecimal> res = MetricChangeAnalyzer.calculateMulExpressionContribution(
                map("price", "0.25", "quantity", "-0.2"), BigDecimal.ZERO);
        assertEquals(0.5, res.get("price").doubleValue(), 1e-9);
        assertEquals(0.5, res.get("quantity").doubleValue(), 1e-9);
        Map<String, BigDecimal> zeros = MetricChangeAnalyzer.calculateMulExpressionContribution(
                map("price", "0", "quantity", null), null);
        assertEquals(0, zeros.get("price").signum());
        assertEquals(0, zeros.get("quantity").signum());
    }
}
