/*
 * Turns the children of a WHERE token into a list of flat string maps, one per Condition, holding
 * the column text, operator, comma-joined value text and the condition's union-type token text. A
 * bracketed group is not flattened: the same method builds its conditions recursively and stores
 * them as a JSON string, so callers must parse that entry to walk nested groups. visit must run
 * before getConditions, which returns null until then, and each visit replaces the previous
 * result. OnVisitor reuses buildConditions for ON clauses.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.BetweenCondition;
import kd.ai.chatbi.utils.sql.parse.token.BracketConditions;
import kd.ai.chatbi.utils.sql.parse.token.BracketToken;
import kd.ai.chatbi.utils.sql.parse.token.Condition;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.IsToken;
import kd.ai.chatbi.utils.sql.parse.token.NumToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.SignToken;
import kd.ai.chatbi.utils.sql.parse.token.StrToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

/**
 * 条件表达式解析
 *
 */
public class ConditionVisitor implements TokenVisitor {

    /**
     * Keys of each condition map; they are protected so subclasses build maps of the same shape.
     */
    protected static final String FIELD_NAME = "field_name";
    protected static final String OP = "op";
    protected static final String FIELD_VALUE = "field_value";
    protected static final String CONNECT = "connect";
    protected static final String INNER_FIELD = "inner_field";

    private List<Map<String, String>> conditions;

    @Override
    public boolean isVisit(Token token) {
        return token.getType() == TokenType.WHERE;
    }

    @Override
    public void visit(Token token, Lexer lexer) {
        conditions = new ArrayList<>(buildConditions(token));
    }

    /**
     * Builds one TreeMap per Condition child, so each map's keys iterate in sorted order; children
     * that are not Condition are skipped.
     */
    protected List<Map<String, String>> buildConditions(Token token) {
        List<Map<String, String>> arr = new ArrayList<>();
        for (Token t : token.getChildren()) {
            Map<String, String> map = new TreeMap<>();
            if (t instanceof Condition) {
                // Written before the bracket check so group entries carry it too; the value is
                // null when the condition has no union-type token.
                map.put(CONNECT, Optional.ofNullable(((Condition) t).getUnionType()).map(Token::getTokenStr).orElse(null));
                //括号范围
                if (((Condition) t).getLeft() instanceof BracketConditions) {
                    // A bracket group records only CONNECT and INNER_FIELD, the nested list
                    // serialized by fastjson; e.g. x=1 and (b=1 or c=2) gives two entries, the
                    // second holding a JSON array of two condition maps.
                    map.put(INNER_FIELD, JSONObject.toJSONString(buildConditions(((Condition) t).getLeft())));
                    arr.add(map);
                    continue;
                }
                List<String> values = new ArrayList<>();
                // op starts as the compare token text and is replaced only in the IS branch below.
                String op = ((Condition) t).getCompare().getTokenStr();
                // BETWEEN yields exactly two values, lower then upper, later joined by a comma, so
                // between 1 and 10 gives field_value "1,10".
                if (t instanceof BetweenCondition) {
                    BetweenCondition condition = (BetweenCondition) t;
                    //字符串取原值
                    if (condition.getRight() instanceof StrToken) {
                        // When the lower bound is a StrToken, both bounds are read as StrToken and
                        // their unquoted values taken.
                        values.add(((StrToken) condition.getRight()).getValue());
                        values.add(((StrToken) condition.getMax()).getValue());
                    } else {
                        //普通拆箱
                        if (condition.getRight() instanceof ExprToken) {
                            // An expression bound is rebuilt by concatenating its children's text
                            // with no separator, so a bound made of the tokens 1, + and 2 becomes
                            // "1+2".
                            values.add(condition.getRight().getChildren().stream().map(Token::getTokenStr).collect(Collectors.joining()));
                        } else {
                            values.add(condition.getRight().getTokenStr());
                        }

                        if (condition.getMax() instanceof ExprToken) {
                            values.add(condition.getMax().getChildren().stream().map(Token::getTokenStr).collect(Collectors.joining()));
                        } else {
                            values.add(condition.getMax().getTokenStr());
                        }
                    }
                } else {
                    Condition condition = (Condition) t;
                    Token compare = condition.getCompare();
                    // Both IS forms leave values empty, so the map gets no FIELD_VALUE; op is the
                    // compare text plus " NULL".
                    if (compare instanceof IsToken || compare.getType() == TokenType.IS_NOT) {
                        //该值只有两种配置，is null、is not null
                        op = compare.getTokenStr() + " NULL";
                    } else {
                        //右边值的处理
                        if (condition.getRight() instanceof StrToken) {
                            values.add(((StrToken) condition.getRight()).getValue());
                        } else if (condition.getRight() instanceof BracketToken) {
                            // For IN-style lists, string items keep their unquoted value, numbers
                            // and names their text, and sign tokens such as commas are skipped, so
                            // ('a','b') becomes "a,b", (1,2) "1,2" and (x,#{p}) "x,#{p}".
                            BracketToken right = (BracketToken) condition.getRight();
                            for (Token t1 : right.getChildren()) {
                                if (t1 instanceof StrToken) {
                                    values.add(((StrToken) t1).getValue());
                                } else if (t1 instanceof SignToken) {
                                    continue;
                                } else if (t1 instanceof NumToken || t1 instanceof ParamToken) {
                                    values.add(t1.getTokenStr());
                                } else {
                                    //没有解析的条件依然使用原串，例如子查询
                                    values.add(condition.getRight().getTokenStr());
                                }
                            }
                        } else if (condition.getRight() instanceof ExprToken) {
                            //普通拆箱
                            values.add(condition.getRight().getChildren().stream().map(Token::getTokenStr).collect(Collectors.joining()));
                        } else {
                            values.add(condition.getRight().getTokenStr());
                        }
                    }
                }
                //左边值的处理
                map.put(FIELD_NAME, ((Condition) t).getLeft().getTokenStr());
                map.put(OP, op);
                // FIELD_VALUE is left out when nothing was collected, as for IS NULL.
                if (!values.isEmpty()) map.put(FIELD_VALUE, String.join(",", values));
                arr.add(map);
            }
        }
        return arr;
    }

    public List<Map<String, String>> getConditions() {
        return conditions;
    }
}
