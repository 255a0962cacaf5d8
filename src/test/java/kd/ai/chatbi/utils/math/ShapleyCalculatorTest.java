/*
 * Tests ShapleyCalculator's division of an expression's change among its variables. It covers
 * results as percentages, results as absolute amounts that add up to the total change, and its own
 * expression evaluator.
 */
package kd.ai.chatbi.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ShapleyCalculatorTest {

    private static Map<String, BigDecimal> vals(Object... kv) {
        Map<String, BigDecimal> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], new BigDecimal(kv[i + 1].toString()));
        }
        return m;
    }

    @Test
    void linearExpressionGetsExactRatio() {
        Map<String, BigDecimal> ratio = ShapleyCalculator.calculateShapleyRatio("目标-收款",
                vals("目标", "3967110", "收款", "4166594.226"), vals("目标", "4057620", "收款", "5191274.748"), 50);
        // 目标 rises by 90510 and 收款 by 1024680.522, so the difference changes by -934170.522. 目标
        // then gets 90510/-934170.522 ≈ -9.6888%, and 收款 gets ≈ 109.6888%.
        assertEquals(-9.6888, ratio.get("目标").doubleValue(), 1e-4);
        assertEquals(109.6888, ratio.get("收款").doubleValue(), 1e-4);
    }

    @Test
    void productContributionsAddUpToDelta() {
        Map<String, BigDecimal> oldVals = vals("p", 10, "q", 100, "c", 5);
        Map<String, BigDecimal> newVals = vals("p", 12, "q", 90, "c", 7);
        // p*q goes from 1000 to 1080 and c from 5 to 7, so all contributions sum to 82. The
        // additive term c receives exactly its own change of 2.
        Map<String, BigDecimal> contrib = ShapleyCalculator.calculateShapley("p*q + c", oldVals, newVals, 100);
        BigDecimal sum = contrib.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        assertEquals(0, sum.compareTo(new BigDecimal(1080 + 7 - 1000 - 5)));
        assertEquals(0, contrib.get("c").compareTo(new BigDecimal(2)));
        // The expression names x, which has no value, so it is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> ShapleyCalculator.calculateShapley("p*x", oldVals, newVals, 10));
    }

    @Test
    void evalHonoursPrecedenceAndUnaryMinus() {
        Map<String, BigDecimal> v = vals("a", 2, "b", 3, "c", 4);
        // Multiplication binds tighter than addition, and parentheses override that.
        assertEquals(0, ShapleyCalculator.evalExpression("a+b*c", v).compareTo(new BigDecimal(14)));
        assertEquals(0, ShapleyCalculator.evalExpression("(a+b)*c", v).compareTo(new BigDecimal(20)));
        // The leading minus applies to a, giving -2×3 - 4/2 - 1 = -6 - 2 - 1 = -9. The "^"
        // operator is not supported and throws.
        assertEquals(0, ShapleyCalculator.evalExpression("-a*b - c/2 - 1", v).compareTo(new BigDecimal(-9)));
        assertThrows(RuntimeException.class, () -> ShapleyCalculator.evalExpression("a^b", v));
    }
}
