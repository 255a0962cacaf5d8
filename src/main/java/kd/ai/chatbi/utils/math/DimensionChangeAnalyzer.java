/*
 * Compares two period snapshots of per-dimension values keyed by dimension name.
 * calculateChangeRates gives each changed dimension its absolute change and percentage change.
 * analyzeContributionRates, through calculateContributionRate, expresses each dimension's change
 * as a percentage of the change in a caller-supplied total. classifyChangeRates splits a flat
 * name-to-rate map into positive, negative and zero groups, and trims the first two with
 * getTopKChangeRates. All methods are static and share no state; in the first two calculations the
 * current-period map drives iteration, so dimensions present only in the earlier map are ignored.
 */
package kd.ai.chatbi.utils.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class DimensionChangeAnalyzer {
    /**
     * Keys of the outer map returned by classifyChangeRates; change_key and change_rate_key name
     * the two entries of each inner map built by calculateChangeRates.
     */
    public static final String positive_key = "positive";
    public static final String negative_key = "negative";
    public static final String neutral_key = "neutral";
    public static final String change_key = "change";
    public static final String change_rate_key = "changeRate";

    /**
     * 计算每个维度的变化率
     * @param now 当前期的各个维度值
     * @param old 上期的各个维度值
     * @return 包含每个维度变化率的Map
     */
    public static Map<String, Map<String, BigDecimal>> calculateChangeRates(
            Map<String, BigDecimal> now,
            Map<String, BigDecimal> old) {

        // Sized from the current map and insertion-ordered, so results follow the iteration order
        // of now, and unchanged dimensions get no entry at all.
        Map<String, Map<String, BigDecimal>> changeRates =
                new LinkedHashMap<>(now.size());

        for (Map.Entry<String, BigDecimal> entry : now.entrySet()) {

            String dim = entry.getKey();
            BigDecimal nowVal = entry.getValue();
            BigDecimal oldVal = old.get(dim);

            // 处理缺失值
            nowVal = nowVal == null ? BigDecimal.ZERO : nowVal;
            oldVal = oldVal == null ? BigDecimal.ZERO : oldVal;

            // BigDecimal.equals also compares scale, so 5 and 5.00 get past this check; the
            // compareTo test on the difference below then skips them.
            if(nowVal.equals(oldVal)){
                continue;
            }

            BigDecimal changevalue = oldVal.compareTo(BigDecimal.ZERO)==0?nowVal:nowVal.subtract(oldVal);

            if (changevalue.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            try {
                // A zero old value gives no base to divide by, so the rate is fixed at 100
                // whatever the sign of the change: 0 to -5 gives change -5 and rate 100. Otherwise
                // the ratio is rounded to 6 decimals before scaling. C, going 300 to 400, gives
                // 100/300 = 0.333333 and a rate of 33.333300, while B, going 200 to 180, gives
                // -10.000000.
                BigDecimal changeRate = oldVal.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.valueOf(100L) : changevalue.divide(oldVal, 6, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100L));
                changeRates.put(dim, new HashMap<String, BigDecimal>(){{
                    put(change_rate_key, changeRate);
                    put(change_key, changevalue);
                }});
            } catch (Exception e) {
                continue;
            }
        }

        return changeRates;
    }

    /**
     * 计算单个维度的贡献率
     * @param currentDimensionValue 当前期该维度的值
     * @param previousDimensionValue 上期该维度的值
     * @param currentTotalValue 当前期总值
     * @param previousTotalValue 上期总值
     * @return 该维度的贡献率（百分比）
     */
    public static BigDecimal calculateContributionRate(
            BigDecimal currentDimensionValue,
            BigDecimal previousDimensionValue,
            BigDecimal currentTotalValue,
            BigDecimal previousTotalValue) {

        // 计算维度变化量
        BigDecimal numerator = currentDimensionValue.subtract(previousDimensionValue);

        // 计算总变化量作为分母
        BigDecimal denominator = currentTotalValue.subtract(previousTotalValue);

        // 避免除以0
        if (denominator.compareTo(BigDecimal.ZERO) != 0) {
            // 计算贡献率并保留四位小数
            return numerator.divide(denominator, 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100L));
        } else {
            // An unchanged total yields 0 for every dimension instead of a division error.
            return BigDecimal.ZERO;
        }
    }

    /**
     * 批量计算所有维度的贡献率
     * @param now 当前期各维度值
     * @param old 上期各维度值
     * @param currentTotalValue 当前期总值
     * @param previousTotalValue 上期总值
     * @return 包含各维度贡献率的Map
     */
    public static Map<String, BigDecimal> analyzeContributionRates(
            Map<String, BigDecimal> now,
            Map<String, BigDecimal> old,
            BigDecimal currentTotalValue,
            BigDecimal previousTotalValue) {

        // Plain HashMap, so unlike the other results this one does not keep the input order.
        Map<String, BigDecimal> contributionRates = new HashMap<>(16);

        for (Map.Entry<String, BigDecimal> entry : now.entrySet()) {
            String dimensionName = entry.getKey();
            BigDecimal currentDimensionValue = entry.getValue();
            // A dimension absent from old counts as 0 before, so its whole current value is its
            // change.
            BigDecimal previousDimensionValue = old.getOrDefault(dimensionName, BigDecimal.ZERO);

            // With totals going 600 to 700, A (100 to 120), B (200 to 180) and C (300 to 400) give
            // 20/100, -20/100 and 100/100 at 4 decimals. That is 20.0000, -20.0000 and 100.0000.
            BigDecimal contributionRate = calculateContributionRate(
                    currentDimensionValue,
                    previousDimensionValue,
                    currentTotalValue,
                    previousTotalValue
            );

            contributionRates.put(dimensionName, contributionRate);
        }

        // 验证总贡献率是否接近100%（可选）
        BigDecimal total = contributionRates.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        // compareTo ignores scale, so this is an exact value test. Any other sum, such as 99.9999
        // from rounding, or a total change that differs from the dimensions' summed change, prints
        // the warning to stderr. The map is returned either way.
        if (total.compareTo(BigDecimal.valueOf(100L).setScale(2, RoundingMode.HALF_UP)) != 0) {
            System.err.println("Warning: Total contribution rate is " + total + "% (expected ~100%)");
        }
        return contributionRates;
    }

    /**
     * 将变化率按正数、负数、零的规则进行分类
     * @param changeRates 各维度的变化率 Map<String, BigDecimal>
     * @param topk 正数和负数类别各保留的维度数量
     * @return 分类后的结果，包含三个键：Map<String, BigDecimal>
     */
    public static Map<String, Map<String, BigDecimal>> classifyChangeRates(
            Map<String, BigDecimal> changeRates, int topk) {

        Map<String, BigDecimal> positive = new LinkedHashMap<>(16);
        Map<String, BigDecimal> negative = new LinkedHashMap<>(16);
        Map<String, BigDecimal> neutral = new LinkedHashMap<>(16);

        // 按规则分类
        for (Map.Entry<String, BigDecimal> entry : changeRates.entrySet()) {
            String dim = entry.getKey();
            BigDecimal changeRate = entry.getValue();
            // ZERO.equals is scale-sensitive, so a rate like 0.00 misses this branch, fails both
            // sign tests and still lands in neutral through the final else.
            if (BigDecimal.ZERO.equals(changeRate)) {
                // 变化率为0
                neutral.put(dim, changeRate);
            } else if (changeRate.compareTo(BigDecimal.ZERO) > 0) {
                // 变化率为正数
                positive.put(dim, changeRate);
            } else if (changeRate.compareTo(BigDecimal.ZERO) < 0) {
                // 变化率为负数
                negative.put(dim, changeRate);
            } else {
                // 其他情况归入零变化类别
                neutral.put(dim, changeRate);
            }
        }

        // 构建结果Map
        Map<String, Map<String, BigDecimal>> result = new LinkedHashMap<>(16);
        // Only the positive and negative groups are cut to topk; neutral keeps every zero-rate
        // dimension in input order.
        result.put(positive_key, getTopKChangeRates(positive,topk,true));
        result.put(negative_key, getTopKChangeRates(negative,topk,false));
        result.put(neutral_key, neutral);

        return result;
    }

    /**
     * 从Map<String, BigDecimal>中获取变化率最大（或最小）的前k个维度及其值
     * @param changeRates 各维度的变化率
     * @param k 需要获取的维度数量
     * @param isPositive 是否求正数前k个 true求正数 false求负数
     * @return 前k个维度的Map<String, BigDecimal>
     */
    public static Map<String, BigDecimal> getTopKChangeRates(Map<String, BigDecimal> changeRates, int k, boolean isPositive) {
        // The empty result here is immutable, unlike the LinkedHashMap returned otherwise.
        if (changeRates == null || changeRates.isEmpty() || k <= 0) {
            return Collections.emptyMap();
        }

        // 创建最小堆（用于正数）或最大堆（用于负数）
        Comparator<Map.Entry<String, BigDecimal>> comparator = isPositive
                ? Comparator.comparing(Map.Entry::getValue)
                : (e1, e2) -> e2.getValue().compareTo(e1.getValue());

        // For positives the heap head is the smallest kept value, for negatives the largest, which
        // is the one closest to zero. The head is therefore the weakest of the current top k and
        // is what a new entry must beat.
        PriorityQueue<Map.Entry<String, BigDecimal>> heap =
                new PriorityQueue<>(k, comparator);

        // 遍历所有元素维护前k个元素
        for (Map.Entry<String, BigDecimal> entry : changeRates.entrySet()) {
            if (heap.size() < k) {
                heap.offer(entry);
                continue;
            }

            Map.Entry<String, BigDecimal> top = heap.peek();
            if (top != null) {
                int cmp = entry.getValue().compareTo(top.getValue());

                // Replacement needs a strict improvement, so on ties the entry seen first stays.
                // Take positives A 20, C 33.33 and D 5 with k = 2: A and C fill the heap, and D,
                // not above the head 20, is dropped.
                boolean shouldReplace =
                        (isPositive && cmp > 0) || (!isPositive && cmp < 0);

                if (shouldReplace) {
                    heap.poll();
                    heap.offer(entry);
                }
            }
        }

        // 将堆中元素转换为列表，正数按值降序、负数按值升序排序
        List<Map.Entry<String, BigDecimal>> resultList = new ArrayList<>(heap);
        // Heap order is only partial, so the survivors are sorted strongest first. That gives C
        // then A in the example; for negatives the most negative comes first.
        resultList.sort((e1, e2) -> isPositive ? e2.getValue().compareTo(e1.getValue()) : e1.getValue().compareTo(e2.getValue()));

        // 转换为返回的Map结果
        Map<String, BigDecimal> result = new LinkedHashMap<>(16);
        for (Map.Entry<String, BigDecimal> entry : resultList) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * 测试方法，演示如何使用 DimensionChangeAnalyzer 类的功能
     */
    public static void main(String[] args) {
        // 准备测试数据 - 上期数据
        Map<String, BigDecimal> old = new LinkedHashMap<>(16);
        // With this sample the change rates come out as A 20, B -10 and C 33.3333; only the
        // section headings are printed.
        old.put("A", BigDecimal.valueOf(100L));
        old.put("B", BigDecimal.valueOf(200L));
        old.put("C", BigDecimal.valueOf(300L));
        // 准备测试数据 - 当期数据
        Map<String, BigDecimal> now = new LinkedHashMap<>(16);
        now.put("A", BigDecimal.valueOf(120L));
        now.put("B", BigDecimal.valueOf(180L));
        now.put("C", BigDecimal.valueOf(400L));
        calculateChangeRates(now, old);

        System.out.println("\n=== 归因结果 ===");

        // 添加总额数据
        BigDecimal currentTotalValue = BigDecimal.valueOf(700L);
        // These totals equal the sums of the current and old samples, so the contributions 20, -20
        // and 100 add up to exactly 100 and no warning is printed.
        BigDecimal previousTotalValue = BigDecimal.valueOf(600L);

        // 计算每个维度的贡献率
        analyzeContributionRates(now, old, currentTotalValue, previousTotalValue);

        System.out.println("\n=== 每个维度的贡献率 ===");
    }

}
