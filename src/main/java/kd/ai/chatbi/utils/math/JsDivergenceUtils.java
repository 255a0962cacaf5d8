/*
 * Turns raw value lists into probability distributions and measures how far two distributions
 * differ, using Kullback-Leibler and Jensen-Shannon divergence in BigDecimal. Map values go
 * through toProbabilityDistribution, which min-max scales them and then divides by their sum. The
 * list overloads convert to arrays and delegate to the array versions. Every divergence call first
 * checks that both inputs have equal length, no negative entries and a sum of 1 within a
 * tolerance.
 */
package kd.ai.chatbi.utils.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsDivergenceUtils {
    // 上下文：保留20位（最终输出10位），舍入模式固定为四舍五入
    private static final MathContext MC = new MathContext(20, RoundingMode.HALF_UP);
    /**
     * SCALE is the number of decimals each divergence result is rounded to; TOLERANCE is how far a
     * distribution's sum may stray from 1.
     */
    private static final int SCALE = 10;
    private static final BigDecimal TOLERANCE = new BigDecimal("1e-6");
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private static final BigDecimal ONE = BigDecimal.ONE;
    private static final BigDecimal HALF = new BigDecimal("0.5");

    // ==================== 列表版本API ====================
    public static BigDecimal jsDivergence(List<BigDecimal> p, List<BigDecimal> q) {
        return jsDivergence(listToArray(p), listToArray(q));
    }

    public static BigDecimal klDivergence(List<BigDecimal> p, List<BigDecimal> q) {
        return klDivergence(listToArray(p), listToArray(q));
    }

    private static BigDecimal[] listToArray(List<BigDecimal> list) {
        return list.toArray(new BigDecimal[0]);
    }

    /**
     * 将任意数值列表转换为概率分布（总和为1）
     * 支持负数、0及任意放大倍数的数据
     * 支持所有同值数据（全相同/全0/单个元素）
     * 支持空值/NULL（视为0处理）
     * @param data 原始数值列表，支持负数、0、超大数、同值数据
     * @param mc 保留小数配置
     * @return 归一化后的概率分布，总和为1
     * @throws IllegalArgumentException 数据为空时抛出
     */
    public static List<BigDecimal> toProbabilityDistribution(List<BigDecimal> data, MathContext mc) {
        if (data == null || data.isEmpty()) {
            throw new IllegalArgumentException("data is null or empty");
        }

        // ========== 步骤1：Min-Max标准化（仅当有差异时执行） ==========
        BigDecimal min = Collections.min(data, Comparator.nullsLast(BigDecimal::compareTo));
        // nullsLast for the minimum and nullsFirst for the maximum push nulls aside, so both
        // extremes come from non-null values.
        BigDecimal max = Collections.max(data, Comparator.nullsFirst(BigDecimal::compareTo));
        List<BigDecimal> scaled = new ArrayList<>();

        // 判断最大值=最小值（同值数据）
        if (min.compareTo(max) == 0) {
            // 同值数据（如5,5,5）：直接赋值1，避免差为0的除法问题
            for (int i = 0; i < data.size(); i++) {
                // Identical values all scale to 1, so each non-null entry gets an equal share; NULL转0.
                scaled.add(data.get(i) == null ? BigDecimal.ZERO : BigDecimal.ONE);
            }
        } else {
            // 正常标准化流程
            BigDecimal range = max.subtract(min);
            // Scaling maps the smallest value to 0 and the largest to 1, which also makes negative
            // inputs usable: old values 100, 200 and 300 scale to 0, 0.5 and 1.
            for (BigDecimal val : data) {
                if (val == null) {
                    scaled.add(BigDecimal.ZERO); // NULL转0
                    continue;
                }
                BigDecimal scaledVal = val.subtract(min).divide(range, mc);
                scaled.add(scaledVal);
            }
        }

        // ========== 步骤2：归一化为概率（总和为1） ==========
        BigDecimal sum = scaled.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        if (sum.compareTo(BigDecimal.ZERO) == 0) {
            throw new IllegalArgumentException("数据和为0，无法归一化为概率分布");
        }

        List<BigDecimal> prob = new ArrayList<>(data.size());
        // Dividing by the sum 1.5 turns 0, 0.5 and 1 into 0, 0.3333333333 and 0.6666666667 with
        // ten digits. Whenever the values differ, the smallest input ends with probability 0.
        for (BigDecimal val : scaled) {
            if (val == null) {
                prob.add(BigDecimal.ZERO);
                continue;
            }
            prob.add(val.divide(sum, mc));
        }

        return prob;
    }

    // ==================== 兼容Map结构 ====================
    public static List<BigDecimal> mapValuesToProbabilityList(
            Map<String, BigDecimal> data, MathContext mc) {
        // Values are taken in map iteration order, so two maps compared this way must iterate
        // their keys alike for positions to line up.
        List<BigDecimal> values = new ArrayList<>(data.values());
        return toProbabilityDistribution(values, mc); // 复用上面的函数
    }

    // ==================== 数组版本API ====================
    public static BigDecimal jsDivergence(BigDecimal[] p, BigDecimal[] q) {
        validateInput(p, q);
        // Each midpoint entry is positive wherever p or q is, so the KL calls below never meet the
        // q = 0 case that throws.
        BigDecimal[] m = new BigDecimal[p.length];
        for (int i = 0; i < p.length; i++) {
            m[i] = p[i].add(q[i], MC).multiply(HALF, MC);
        }

        BigDecimal klPM = klDivergence(p, m);
        BigDecimal klQM = klDivergence(q, m);
        // Each KL term is already rounded to SCALE decimals before this average is taken and
        // rounded again.
        return klPM.add(klQM, MC).multiply(HALF, MC).setScale(SCALE, RoundingMode.HALF_UP);
    }

    public static BigDecimal klDivergence(BigDecimal[] p, BigDecimal[] q) {
        validateInput(p, q);
        BigDecimal kl = BigDecimal.ZERO;
        for (int i = 0; i < p.length; i++) {
            // Terms where p is zero add nothing. Where p is positive and q is zero the divergence is
            // infinite, which BigDecimal cannot hold.
            if (p[i].compareTo(ZERO) > 0) {
                if (q[i].compareTo(ZERO) == 0) {
                    throw new ArithmeticException("KL散度为无穷大：p>0 处 q=0");
                }
                // The logarithm is computed through double, so the result carries about double
                // precision even though MC keeps 20 digits.
                BigDecimal ratio = p[i].divide(q[i], MC);
                BigDecimal log = log(ratio);
                kl = kl.add(p[i].multiply(log, MC), MC);
            }
        }
        return kl.setScale(SCALE, RoundingMode.HALF_UP);
    }

    // ==================== 辅助函数 ====================
    private static void validateInput(BigDecimal[] p, BigDecimal[] q) {
        if (p == null || q == null) {
            throw new IllegalArgumentException("输入分布不能为空");
        }
        if (p.length != q.length) {
            throw new IllegalArgumentException("输入分布长度不一致");
        }
        if (!isProbabilityDistribution(p) || !isProbabilityDistribution(q)) {
            throw new IllegalArgumentException("输入数组必须是合法的概率分布（非负，和为1）");
        }
    }

    private static boolean isProbabilityDistribution(BigDecimal[] dist) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal v : dist) {
            if (v.compareTo(ZERO) < 0) return false;
            sum = sum.add(v, MC);
        }
        // Rounded inputs that total 0.9999999999 still pass, since only a gap of at least 1e-6 is
        // rejected.
        return sum.subtract(ONE).abs().compareTo(TOLERANCE) < 0;
    }

    private static BigDecimal log(BigDecimal val) {
        double d = val.doubleValue();
        return BigDecimal.valueOf(Math.log(d)).round(MC);
    }

    // ==================== 测试示例 ====================
    public static void main(String[] args) {
        MathContext mc = new MathContext(10, RoundingMode.HALF_UP);

        Map<String, BigDecimal> old = new LinkedHashMap<>();
        old.put("A", BigDecimal.valueOf(100L));
        old.put("B", BigDecimal.valueOf(200L));
        old.put("C", BigDecimal.valueOf(300L));

        Map<String, BigDecimal> now = new LinkedHashMap<>();
        now.put("A", BigDecimal.valueOf(120L));
        now.put("B", BigDecimal.valueOf(180L));
        now.put("C", BigDecimal.valueOf(400L));

        // Old becomes about 0, 0.3333, 0.6667 and now about 0, 0.1765, 0.8235. Both are 0 at A,
        // and the printed divergence is about 0.016.
        List<BigDecimal> pProb = mapValuesToProbabilityList(old, mc);
        List<BigDecimal> qProb = mapValuesToProbabilityList(now, mc);
        BigDecimal js = jsDivergence(pProb, qProb);
        System.out.println("JS散度: " + js);
    }
}
