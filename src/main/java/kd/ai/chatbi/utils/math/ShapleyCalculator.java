/*
 * Turns an arithmetic expression string into a tree of nodes, then splits the change in its value
 * between its variables by averaging marginal changes over random variable orderings (a Monte
 * Carlo Shapley estimate). The Tokenizer hands tokens one at a time to a recursive-descent Parser,
 * which builds Number, Var, Unary and Binary nodes that evaluate against a name-to-value map. Both
 * Shapley methods parse once, collect variables in first-appearance order and check both value
 * maps. Each sample then starts from the old values and swaps variables to their new values in
 * shuffled order, crediting each swap's change to that variable. All arithmetic is rounded by the
 * shared 12-significant-digit HALF_UP context.
 */
package kd.ai.chatbi.utils.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * ShapleyCalculator
 *
 * - 表达式解析 + 蒙特卡洛 Shapley 近似
 * - 支持方法：
 *     1) calculateShapley(exprStr, old, new, samples)  -> 返回以“数量级绝对值”表达的贡献（非百分比）
 *     2) calculateShapleyRatio(exprStr, old, new, samples) -> 返回各变量贡献占 ΔA 百分比
 * - 额外提供 evalExpression(exprStr, vals) 用来计算表达式整体值
 *
 * 注意：Shapley 用于将 ΔA = A(new) - A(old) 分配到各个变量（每个变量是组合交换下的贡献）。
 */
public class ShapleyCalculator {

    /* -------------------------
     * 高精度配置
     * ------------------------- */
    private static final MathContext MC = new MathContext(12, RoundingMode.HALF_UP);

    /* -------------------------
     * Tokenizer / Parser / AST
     * ------------------------- */
    private enum TokenType { NUMBER, IDENT, PLUS, MINUS, MUL, DIV, LPAREN, RPAREN, EOF }

    private static class Token {
        TokenType type; String text;
        Token(TokenType t, String tx){ type=t; text=tx; }
        public String toString(){ return type + ":" + text; }
    }

    private static class Tokenizer {
        private final String s; private int i;
        Tokenizer(String str){ this.s=str; this.i=0; }
        /**
         * Called lazily by the Parser, which keeps exactly one token of lookahead; after the input
         * is used up it keeps returning EOF tokens.
         */
        Token next(){
            skipWhitespace();
            if(i>=s.length()) return new Token(TokenType.EOF,"");
            char c = s.charAt(i);
            // single-char tokens
            if(c=='+'){ i++; return new Token(TokenType.PLUS,"+"); }
            if(c=='-'){ i++; return new Token(TokenType.MINUS,"-"); }
            if(c=='*'){ i++; return new Token(TokenType.MUL,"*"); }
            if(c=='/'){ i++; return new Token(TokenType.DIV,"/"); }
            if(c=='('){ i++; return new Token(TokenType.LPAREN,"("); }
            if(c==')'){ i++; return new Token(TokenType.RPAREN,")"); }
            // number
            if(Character.isDigit(c)||c=='.'){
                int start=i; boolean dotSeen=false;
                while(i<s.length()){
                    char ch=s.charAt(i);
                    if(ch=='.'){ if(dotSeen) break; dotSeen=true; i++; continue; }
                    if(Character.isDigit(ch)){ i++; continue; }
                    break;
                }
                return new Token(TokenType.NUMBER, s.substring(start,i));
            }
            // identifier (allow letters, digits, underscore, unicode letters)
            if(Character.isLetter(c)||c=='_'){
                int start=i; i++;
                while(i<s.length()){
                    char ch=s.charAt(i);
                    if(Character.isLetterOrDigit(ch)||ch=='_'){ i++; continue; }
                    break;
                }
                return new Token(TokenType.IDENT, s.substring(start,i));
            }
            // Any other character, such as '^', '%' or ',', stops parsing here.
            throw new RuntimeException("Unexpected char at pos " + i + ": '" + c + "'");
        }
        private void skipWhitespace(){ while(i<s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }

    private interface Node { BigDecimal eval(Map<String,BigDecimal> ctx); void collectVariables(Set<String> vars); }

    private static class NumberNode implements Node {
        private final BigDecimal value;
        /**
         * The literal is rounded to MC on parsing, so digits past the twelfth significant one are
         * lost before evaluation.
         */
        NumberNode(String text){ this.value=new BigDecimal(text, MC); }
        NumberNode(BigDecimal v){ this.value=v; }
        public BigDecimal eval(Map<String,BigDecimal> ctx){ return value; }
        public void collectVariables(Set<String> vars){}
    }

    private static class VarNode implements Node {
        private final String name;
        VarNode(String n){ name=n; }
        public BigDecimal eval(Map<String,BigDecimal> ctx){
            // A key that is absent and a key mapped to null both end up in this exception.
            BigDecimal v = ctx.get(name);
            if(v==null) throw new RuntimeException("Variable not provided: " + name);
            return v;
        }
        public void collectVariables(Set<String> vars){ vars.add(name); }
    }

    private static class UnaryNode implements Node {
        private final char op; private final Node child;
        UnaryNode(char op, Node c){ this.op=op; this.child=c; }
        public BigDecimal eval(Map<String,BigDecimal> ctx){
            BigDecimal v = child.eval(ctx);
            if(op=='-') return v.negate(MC);
            return v;
        }
        public void collectVariables(Set<String> vars){ child.collectVariables(vars); }
    }

    private static class BinaryNode implements Node {
        private final char op; private final Node left; private final Node right;
        BinaryNode(char op, Node l, Node r){ this.op=op; left=l; right=r; }
        public BigDecimal eval(Map<String,BigDecimal> ctx){
            BigDecimal a=left.eval(ctx), b=right.eval(ctx);
            if(op=='+') return a.add(b,MC);
            if(op=='-') return a.subtract(b,MC);
            if(op=='*') return a.multiply(b,MC);
            if(op=='/'){
                // compareTo rather than equals, so zeros with any scale, such as 0.00, are caught
                // too.
                if(b.compareTo(BigDecimal.ZERO)==0) throw new ArithmeticException("Division by zero in expression");
                return a.divide(b,MC);
            }
            throw new RuntimeException("Unknown binary op: " + op);
        }
        public void collectVariables(Set<String> vars){ left.collectVariables(vars); right.collectVariables(vars); }
    }

    private static class Parser {
        private final Tokenizer tz; private Token cur;
        Parser(String expr){ this.tz=new Tokenizer(expr); this.cur=tz.next(); }
        private void eat(TokenType t){ if(cur.type!=t) throw new RuntimeException("Expected " + t + " but found " + cur); cur = tz.next(); }
        Node parse(){ Node n = parseExpression(); if(cur.type!=TokenType.EOF) throw new RuntimeException("Unexpected token: " + cur); return n; }
        /**
         * Loops rather than recursing on the right, so "a-b-c" becomes (a-b)-c (left-associative);
         * + and - bind looser than * and / because terms are parsed first.
         */
        private Node parseExpression(){ Node n = parseTerm(); while(cur.type==TokenType.PLUS || cur.type==TokenType.MINUS){ char op = cur.type==TokenType.PLUS? '+' : '-'; eat(cur.type); Node r = parseTerm(); n = new BinaryNode(op, n, r); } return n; }
        private Node parseTerm(){ Node n = parseFactor(); while(cur.type==TokenType.MUL || cur.type==TokenType.DIV){ char op = cur.type==TokenType.MUL? '*' : '/'; eat(cur.type); Node r = parseFactor(); n = new BinaryNode(op, n, r); } return n; }
        private Node parseFactor(){
            // A unary plus adds no node, while each minus nests one, so "--a" evaluates to a.
            if(cur.type==TokenType.PLUS){ eat(TokenType.PLUS); return parseFactor(); }
            if(cur.type==TokenType.MINUS){ eat(TokenType.MINUS); return new UnaryNode('-', parseFactor()); }
            if(cur.type==TokenType.NUMBER){ Node n=new NumberNode(cur.text); eat(TokenType.NUMBER); return n; }
            if(cur.type==TokenType.IDENT){ Node n=new VarNode(cur.text); eat(TokenType.IDENT); return n; }
            if(cur.type==TokenType.LPAREN){ eat(TokenType.LPAREN); Node n=parseExpression(); eat(TokenType.RPAREN); return n; }
            throw new RuntimeException("Unexpected token in factor: " + cur);
        }
    }

    /* -------------------------
     * Monte Carlo Shapley (核心算法)
     * ------------------------- */

    private static final Random RANDOM = new Random();

    /**
     * 返回各变量在 ΔA 中的绝对贡献（量纲与表达式结果一致）
     * 例如： 若 exprStr 返回的是金额或合计数值，则返回也是同量纲的数值。
     *
     * @param exprStr 表达式（例如 "a*b + c"）
     * @param oldVals 旧组的变量值（包含表达式中所有变量）
     * @param newVals 新组的变量值（包含表达式中所有变量）
     * @param samples 采样次数（<= 0 时取 2000）
     * @return Map<变量名, 贡献(BigDecimal)>，键顺序为表达式中首次出现的顺序
     */
    public static Map<String, BigDecimal> calculateShapley(
            String exprStr,
            Map<String, BigDecimal> oldVals,
            Map<String, BigDecimal> newVals,
            int samples) {

        // Worked case for "a*b" with old a=2,b=3 and new a=4,b=5: order a,b credits a 12-6=6 and b
        // 20-12=8; order b,a credits b 10-6=4 and a 20-10=10. The averages a=8, b=6 sum to ΔA=14.
        if (samples <= 0) samples = 2000;

        // 解析表达式（一次）
        Parser parser = new Parser(exprStr);
        Node ast = parser.parse();

        // 收集变量并建立固定顺序（保持出现顺序）
        Set<String> varset = new LinkedHashSet<>();
        // The LinkedHashSet keeps each variable once even if it appears several times, in the
        // order the tree is walked, which fixes the key order of the result.
        ast.collectVariables(varset);
        List<String> vars = new ArrayList<>(varset); // stable ordered

        // 确保 newVals 和 oldVals 包含每个变量
        for (String v : vars) {
            // Only key presence is checked here; a key mapped to null passes this check and fails
            // later inside VarNode.eval.
            if (!oldVals.containsKey(v) || !newVals.containsKey(v)) {
                throw new IllegalArgumentException("Missing variable value for: " + v);
            }
        }

        // prepare accumulator for marginal contributions
        Map<String, BigDecimal> accum = new LinkedHashMap<>(vars.size());
        for (String v : vars) accum.put(v, BigDecimal.ZERO);

        // main sampling loop
        for (int s = 0; s < samples; s++) {
            // random permutation of the variables
            List<String> perm = new ArrayList<>(vars);
            // The shared, unseeded Random makes results differ between runs; for a nonlinear
            // expression more samples narrow that spread.
            Collections.shuffle(perm, RANDOM);

            // build state: start from oldVals, apply new values one-by-one
            Map<String, BigDecimal> state = new HashMap<>(oldVals);

            // evaluate A at previous (start)
            BigDecimal prev = ast.eval(state);

            // for each variable in permutation, swap it to new value and record marginal
            for (String v : perm) {
                // apply new value for v
                state.put(v, newVals.get(v));
                BigDecimal now = ast.eval(state);
                // Within one sample these deltas telescope to A(new) - A(old), so the averaged
                // contributions add up to ΔA apart from MC rounding.
                BigDecimal delta = now.subtract(prev, MC); // marginal contribution for this step
                // add to accumulator
                accum.put(v, accum.get(v).add(delta, MC));
                // update prev to now for next swap
                prev = now;
            }
        }

        // average
        Map<String, BigDecimal> result = new LinkedHashMap<>(vars.size());
        for (String v : vars) {
            BigDecimal sum = accum.get(v);
            // Dividing by the sample count turns the summed marginals into the mean over sampled
            // orderings.
            result.put(v, sum.divide(new BigDecimal(samples), MC));
        }
        return result;
    }

    /**
     * 方法 2：返回各变量贡献占 ΔA 的百分比（更直观）
     *
     * 返回值是同一表达式中每个变量贡献/ΔA *100（百分比）
     *
     * @param exprStr 表达式
     * @param oldVals 旧变量值
     * @param newVals 新变量值
     * @param samples 采样次数（<= 0 时取 200）
     * @return Map<变量名, 百分比(BigDecimal)>
     */
    public static Map<String, BigDecimal> calculateShapleyRatio(
            String exprStr,
            Map<String, BigDecimal> oldVals,
            Map<String, BigDecimal> newVals,
            int samples) {

        // The default sample count here is 200, a tenth of the one in calculateShapley.
        if (samples <= 0) samples = 200;

        Parser parser = new Parser(exprStr);
        Node ast = parser.parse();

        Set<String> varset = new LinkedHashSet<>();
        ast.collectVariables(varset);
        List<String> vars = new ArrayList<>(varset);

        // verify presence
        for (String v : vars) {
            if (!oldVals.containsKey(v) || !newVals.containsKey(v))
                throw new IllegalArgumentException("Missing variable: " + v);
        }

        // accumulate marginal contributions
        Map<String, BigDecimal> accum = new LinkedHashMap<>(16);
        for (String v : vars) accum.put(v, BigDecimal.ZERO);

        // Same sampling loop as calculateShapley, repeated inline rather than calling it.
        for (int s = 0; s < samples; s++) {
            List<String> perm = new ArrayList<>(vars);
            Collections.shuffle(perm, RANDOM);

            Map<String, BigDecimal> state = new HashMap<>(oldVals);
            BigDecimal prev = ast.eval(state);

            for (String v : perm) {
                state.put(v, newVals.get(v));
                BigDecimal now = ast.eval(state);
                BigDecimal delta = now.subtract(prev, MC);
                accum.put(v, accum.get(v).add(delta, MC));
                prev = now;
            }
        }

        // average contributions
        Map<String, BigDecimal> contrib = new LinkedHashMap<>(16);
        for (String v : vars) {
            BigDecimal sum = accum.get(v);
            contrib.put(v, sum.divide(new BigDecimal(samples), MC));
        }

        // compute ΔA = A(new) - A(old)
        BigDecimal oldA = ast.eval(oldVals);
        BigDecimal newA = ast.eval(newVals);
        BigDecimal deltaA = newA.subtract(oldA, MC);

        // compute ratio percentages (relative to deltaA)
        Map<String, BigDecimal> ratio = new LinkedHashMap<>(16);
        BigDecimal hundred = new BigDecimal("100");
        for (String v : vars) {
            BigDecimal r;
            // With ΔA equal to zero the division below would throw, so every variable gets 0 even
            // if individual contributions are large and cancel out.
            if (deltaA.compareTo(BigDecimal.ZERO) == 0) {
                // 当 ΔA == 0 时，无法按比例归因 —— 这里返回 0 到每个变量
                r = BigDecimal.ZERO;
            } else {
                // The quotient is rounded to MC before scaling, so, for example, 8/14 becomes
                // 0.571428571429 and then 57.1428571429; the multiply takes no context and is
                // exact.
                r = contrib.get(v).divide(deltaA, MC).multiply(hundred);
            }
            ratio.put(v, r);
        }
        return ratio;
    }

    /* -------------------------
     * 小工具：直接计算表达式值 (用于调试或外部使用)
     * ------------------------- */
    public static BigDecimal evalExpression(String exprStr, Map<String,BigDecimal> vals) {
        Parser parser = new Parser(exprStr);
        Node ast = parser.parse();
        // Unlike the Shapley methods, variables are not checked in advance; a missing one surfaces
        // as the VarNode exception.
        return ast.eval(vals);
    }

    /* -------------------------
     * 示例（命令行）
     * ------------------------- */
    public static void main(String[] args){
        // A difference of two variables is linear, so every ordering gives identical marginals and
        // the random sampling has no effect here.
        String expr = "月度订阅收款目标-月度订阅收款";

        Map<String, BigDecimal> oldVals = new HashMap<>();
        oldVals.put("月度订阅收款目标", new BigDecimal("3967110"));
        oldVals.put("月度订阅收款", new BigDecimal("4166594.226"));

        Map<String, BigDecimal> newVals = new HashMap<>();
        newVals.put("月度订阅收款目标", new BigDecimal("4057620"));
        newVals.put("月度订阅收款", new BigDecimal("5191274.748"));

        int samples = 10000;

        // With these values the first variable contributes exactly +90510 and the second
        // -1024680.522, so ΔA is -934170.522; the first then gets a negative percentage and the
        // second one above 100.
        Map<String, BigDecimal> contrib = calculateShapleyRatio(expr, oldVals, newVals, samples);

        System.out.println("Expression: " + expr);
        // 验证 ΔA
        BigDecimal oldA = evalExpression(expr, oldVals);
        BigDecimal newA = evalExpression(expr, newVals);
        // Recomputed here to print alongside the percentages; calculateShapleyRatio does not
        // return ΔA.
        BigDecimal deltaA = newA.subtract(oldA, MC);
        System.out.println("A_old = " + oldA);
        System.out.println("A_new = " + newA);
        System.out.println("ΔA    = " + deltaA);
        System.out.println();

        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : contrib.entrySet()) {
            System.out.println(e.getKey() + " -> " + e.getValue());
            sum = sum.add(e.getValue(), MC);
        }
        System.out.println();
        System.out.println("Sum(contrib) = " + sum);
        // Each percentage was rounded on its own, so this residual can be slightly nonzero even
        // for a linear expression.
        System.out.println("Residual (100 - Sum) = " + new BigDecimal("100").subtract(sum, MC));
    }

}
