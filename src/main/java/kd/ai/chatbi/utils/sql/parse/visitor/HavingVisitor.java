/*
 * Turns each Condition under a HAVING token into a string map of connector, aggregate, column,
 * operator, value and distinct flag. When the left side is a function call, its name becomes agg
 * and its arguments are scanned for the column; otherwise the left token's text is the column. The
 * value is the right token's text as it is, without the string, bracket or expression unwrapping
 * done for WHERE conditions. The list is rebuilt on every visit and is null before the first.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.Condition;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.FuncToken;
import kd.ai.chatbi.utils.sql.parse.token.KeywordsNoStateToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.SignToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

/**
 * 分组后过滤条件
 * 暂时不考虑嵌套括号
 */
public class HavingVisitor implements TokenVisitor {

    private static final String FIELD_NAME = "field_name";
    private static final String OP = "op";
    private static final String AGG = "agg";
    private static final String FIELD_VALUE = "field_value";
    private static final String DISTINCT = "distinct";
    private static final String CONNECT = "connect";

    private List<Map<String, String>> havings;

    @Override
    public boolean isVisit(Token token) {
        return token.getType() == TokenType.HAVING;
    }

    @Override
    public void visit(Token token, Lexer lexer) {
        this.havings = new ArrayList<>();
        for (Token child : token.getChildren()) {
            Map<String, String> having = new TreeMap<>();
            // Set before the type check so every map carries distinct, changed to "true" only by a
            // DISTINCT keyword inside the function argument.
            having.put(DISTINCT, "false");
            if (child instanceof Condition) {
                having.put(CONNECT, Optional.ofNullable(((Condition) child).getUnionType()).map(Token::getTokenStr).orElse(null));
                String op = ((Condition) child).getCompare().getTokenStr();
                Condition condition = (Condition) child;
                if (condition.getLeft() instanceof FuncToken) {
                    FuncToken funcToken = (FuncToken) condition.getLeft();
                    having.put(AGG, funcToken.getFuncName().getTokenStr());
                    for (Token leftChild : funcToken.getChildren()) {
                        // Each matching argument overwrites field_name, so with several the last
                        // one wins; within an expression every token other than DISTINCT is
                        // written in turn, so DISTINCT then id leaves field_name "id".
                        if (leftChild instanceof ParamToken) {
                            having.put(FIELD_NAME, leftChild.getTokenStr());
                        } else if (leftChild instanceof ExprToken) {
                            for (Token leftChildToken : leftChild.getChildren()) {
                                //去掉distinct
                                if (leftChildToken instanceof KeywordsNoStateToken && leftChildToken.getType() == TokenType.DISTINCT) {
                                    having.put(DISTINCT, "true");
                                } else {
                                    having.put(FIELD_NAME, leftChildToken.getTokenStr());
                                }
                            }
                        } else if (leftChild instanceof SignToken) {
                            // Only a star sign names a column; other sign tokens are ignored.
                            if (leftChild.getType() == TokenType.STAR) {
                                having.put(FIELD_NAME, leftChild.getTokenStr());
                            }
                        }
                    }
                } else {
                    having.put(FIELD_NAME, condition.getLeft().getTokenStr());
                }
                having.put(OP, op);
                having.put(FIELD_VALUE, condition.getRight().getTokenStr());
                havings.add(having);
            }
        }
    }

    public List<Map<String, String>> getHavings() {
        return havings;
    }
}
