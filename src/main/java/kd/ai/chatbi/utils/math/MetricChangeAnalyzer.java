/*
 * Splits the change of a target metric into per-child contribution shares. For an additive
 * expression each share is the child's change divided by the target's change. For a multiplicative
 * one, child and target rates are first turned into ln(1 + rate) and then split the same additive
 * way. Results are insertion-ordered maps with one entry per child key, and a zero or null target
 * change falls back to shares by absolute size.
 */
package kd.ai.chatbi.utils.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class MetricChangeAnalyzer {

    public static Map<String,BigDecimal> calculateAddExpressionContribution(
            Map<String, BigDecimal> valuesChildrenChange,
            BigDecimal targetValueChange) {

        // 参数有效性检查
        Map<String,BigDecimal> res = new LinkedHashMap<>(16);
        // A null or empty input yields an empty, modifiable map.
        if (valuesChildrenChange == null || valuesChildrenChange.isEmpty()) {
            return res;
        }
        
        // A null target counts as zero, so either every child gets 0 or the children share by
        // absolute size.
        if (targetValueChange == null || targetValueChange.compareTo(BigDecimal.ZERO) == 0) {
            // 当目标变化为零时，特殊处理
            boolean allZero = valuesChildrenChange.values().stream().allMatch(v -> v == null || v.compareTo(BigDecimal.ZERO) == 0);
            if (allZero) {
                // 全部为零，贡献均为0
                valuesChildrenChange.keySet().forEach(key -> res.put(key, BigDecimal.ZERO));
            } else {
                // 按绝对贡献度比例分配
                calculateByAbsoluteRatio(valuesChildrenChange,res);
            }
            return res;
        }
        
        // Shares are signed, at 10 decimals: children X 30 and Y -10 against a target of 20 give
        // 1.5 and -0.5, which sum to 1 when the children add up to the target.
        for (Map.Entry<String, BigDecimal> entry : valuesChildrenChange.entrySet()) {
            String metricName = entry.getKey();
            BigDecimal childChange = entry.getValue();
            
            // 空值或零变化的贡献记为0
            if (childChange == null || childChange.compareTo(BigDecimal.ZERO) == 0) {
                res.put(metricName,BigDecimal.ZERO);
                continue;
            }
            try {
                BigDecimal contribution = childChange.divide(targetValueChange, 10, RoundingMode.HALF_UP);
                res.put(metricName,contribution);
            } catch (ArithmeticException e) {
                // 处理可能的除零异常
                res.put(metricName,BigDecimal.ZERO);
            }
        }
        return res;
    }

    /**
     * 当目标变化为零时，按绝对贡献度比例分配贡献
     * @param valuesChildrenChange 子指标变化值
     * @param result 存放按比例分配的贡献度
     */
    private static void calculateByAbsoluteRatio(
            Map<String, BigDecimal> valuesChildrenChange,
            Map<String,BigDecimal> result) {

        // Nulls are left out of the total and signs are dropped. X 5 and Y -5 with a zero target
        // give a total of 10 and shares 0.5 and 0.5, so these shares are non-negative.
        BigDecimal totalAbsChange = valuesChildrenChange.values().stream().filter(Objects::nonNull).map(BigDecimal::abs).reduce(BigDecimal.ZERO, BigDecimal::add);

        // 避免除零错误
        if (totalAbsChange.compareTo(BigDecimal.ZERO) == 0) {
            valuesChildrenChange.keySet().forEach(key -> result.put(key, BigDecimal.ZERO));
            return;
        }

        // 计算每个子指标的绝对贡献比例
        for (Map.Entry<String, BigDecimal> entry : valuesChildrenChange.entrySet()) {
            String metricName = entry.getKey();
            BigDecimal childChange = entry.getValue();
            
            // A null child still keeps its key in the result, with a share of 0.
            if (childChange == null) {
                result.put(metricName, BigDecimal.ZERO);
                continue;
            }
            
            BigDecimal contribution = childChange.abs().divide(totalAbsChange, 10, RoundingMode.HALF_UP);
            result.put(metricName,contribution);
        }

    }

    public static Map<String,BigDecimal> calculateMulExpressionContribution(Map<String,BigDecimal> valuesChildrenChange, BigDecimal targetValueChange){

        // 参数有效性检查
        if (valuesChildrenChange == null || valuesChildrenChange.isEmpty()) {
            return new LinkedHashMap<>(16);
        }

        // The changes are rates as fractions (0.2 for +20%). A product splits by logs: each child
        // gets ln(1 + childRate) / ln(1 + targetRate), so the shares sum to 1, e.g. price 0.2 and
        // quantity -0.1 against 0.08 give about 2.369 and -1.369. That is the additive split of the
        // log terms, including its zero-target fallback by absolute ratio.
        Map<String,BigDecimal> logChanges = new LinkedHashMap<>(16);
        // A null child rate stays null and ends with share 0; a zero target rate sends the logs
        // into the absolute-ratio fallback.
        valuesChildrenChange.forEach((key, rate) -> logChanges.put(key, logOfGrowth(rate)));
        return calculateAddExpressionContribution(logChanges, logOfGrowth(targetValueChange));
    }

    /**
     * ln(1 + rate) through double; a null rate stays null and a zero rate gives 0.
     */
    private static BigDecimal logOfGrowth(BigDecimal rate) {
        if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
            return rate;
        }
        // A rate of -1 or below makes log1p infinite or NaN, and BigDecimal.valueOf then throws
        // NumberFormatException.
        return BigDecimal.valueOf(Math.log1p(rate.doubleValue()));
    }

}
