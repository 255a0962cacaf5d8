/*
 * Tests JsDivergenceUtils' Jensen-Shannon and Kullback-Leibler divergences, its checks that inputs
 * are distributions, and its turning of raw values into a distribution.
 */
package kd.ai.chatbi.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsDivergenceUtilsTest {

    /**
     * Parses each string exactly, so "0.2" stays 0.2 with no binary rounding.
     */
    private static List<BigDecimal> list(String... values) {
        return Arrays.stream(values).map(BigDecimal::new).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void divergenceLiesBetweenZeroAndLn2() {
        // Identical distributions give 0, and fully disjoint ones reach the upper bound of ln 2 in
        // natural log. Any other pair falls strictly between the two.
        assertEquals(0, JsDivergenceUtils.jsDivergence(list("0.2", "0.8"), list("0.2", "0.8")).signum());
        BigDecimal disjoint = JsDivergenceUtils.jsDivergence(list("1", "0"), list("0", "1"));
        assertEquals(Math.log(2), disjoint.doubleValue(), 1e-9);
        BigDecimal js = JsDivergenceUtils.jsDivergence(list("0.3", "0.7"), list("0.6", "0.4"));
        assertTrue(js.signum() > 0 && js.doubleValue() < Math.log(2));
    }

    @Test
    void rejectsInputsThatAreNotDistributions() {
        // Inputs are rejected if their lengths differ, if they sum to 1.1, or if they contain a
        // negative entry, even when that entry's list still sums to 1.
        assertThrows(IllegalArgumentException.class,
                () -> JsDivergenceUtils.jsDivergence(list("1"), list("0.5", "0.5")));
        assertThrows(IllegalArgumentException.class,
                () -> JsDivergenceUtils.klDivergence(list("0.5", "0.6"), list("0.5", "0.5")));
        assertThrows(IllegalArgumentException.class,
                () -> JsDivergenceUtils.jsDivergence(list("1.5", "-0.5"), list("0.5", "0.5")));
        // p has mass where q has none: the divergence is infinite, not a finite sum
        assertThrows(ArithmeticException.class,
                () -> JsDivergenceUtils.klDivergence(list("0.5", "0.5"), list("1", "0")));
    }

    @Test
    void toProbabilityDistributionSumsToOne() {
        MathContext mc = MathContext.DECIMAL64;
        // Values are shifted by the minimum before normalising. Here -10, 0 and 30 become 0, 10
        // and 40, which over a sum of 50 gives 0, 0.2 and 0.8.
        List<BigDecimal> p = JsDivergenceUtils.toProbabilityDistribution(list("-10", "0", "30"), mc);
        assertEquals("[0, 0.2, 0.8]", p.stream().map(v -> v.stripTrailingZeros().toPlainString())
                .collect(java.util.stream.Collectors.toList()).toString());
        List<BigDecimal> same = JsDivergenceUtils.toProbabilityDistribution(list("5", "5", "5", "5"), mc);
        // Equal values all shift to zero and come back as a uniform 0.25 each. list() builds exact
        // "0.25" values, because BigDecimal.equals also compares scale.
        assertEquals(list("0.25", "0.25", "0.25", "0.25"), same);
        assertThrows(IllegalArgumentException.class,
                () -> JsDivergenceUtils.toProbabilityDistribution(Collections.emptyList(), mc));
    }
}
