/*
 * Holds one comparison of a condition list: an optional union token (the logic token that joined
 * it to the previous condition), a left operand, a compare operator and a right operand. addToken
 * fills these slots in that order, folds extra tokens on either side into ExprToken sequences, and
 * turns a bracketed left operand holding comparisons or logic into BracketConditions. Conditions,
 * BracketConditions and BetweenCondition build and print lists of these; out0 prints the union
 * token first, while outFirst leaves it out.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public class Condition extends KeywordsNoStateToken {
    /**
     * Logic token preceding this condition; null for the first condition of a list.
     */
    Token unionType;
    Token left;
    Token compare;
    Token right;

    public Condition(Token unionType, Token parent) {
        super(TokenType.NO_STATE_KEYWORDS, "");
        this.unionType = unionType;
        setParent(parent);
    }

    /**
     * E.g. a . b > 1: a becomes left, . and b fold it into ExprToken [a, ., b], > fills compare,
     * and 1 becomes right.
     */
    public void addToken(Token token) {
        // Every token is first parented to this condition.
        token.setParent(this);
        if (left == null) {
            left = token;

            // A bracket arriving as the first token may be turned into BracketConditions at once.
            parseLeftToken();
        } else if (left.type == TokenType.NUM && token.type == TokenType.PARAM) {
            // a number directly followed by a parameter is merged into one parameter name
            String start = left.getTokenStr();
            // E.g. left NUM 1 then a PARAM named x gives a PARAM named 1x that replaces left; this
            // relies on PARAM tokens being ParamToken instances.
            ParamToken pt = (ParamToken) token;
            pt.setParamName(start + pt.paramName);
            left = token;
            parseLeftToken();
        } else if (compare == null) {
            // Only the first token whose type value equals COMPARE's fills compare; any later
            // compare token goes to the right operand.
            if (token.getType().getValue() == TokenType.COMPARE.getValue()) {
                this.compare = token;
            } else {
                if (left instanceof ExprToken) {
                    ExprToken expr = (ExprToken) left;
                    expr.addToken(token);
                } else {
                    ExprToken expr = new ExprToken();
                    expr.addToken(left);
                    expr.addToken(token);
                    left = expr;
                }
            }
        } else {
            if (right == null) {
                right = token;
            } else {
                if (right instanceof ExprToken) {
                    ExprToken expr = (ExprToken) right;
                    expr.addToken(token);
                } else {
                    ExprToken expr = new ExprToken();
                    expr.addToken(right);
                    expr.addToken(token);
                    right = expr;
                }
            }
        }
    }

    public void parseLeftToken() {
        if (left instanceof BracketToken) {
            BracketToken bLeft = (BracketToken) left;
            // A bracket holding a comparison or logic operator, e.g. (a = 1 OR b = 2), is rebuilt
            // under this condition's parent; otherwise it stays a BracketToken.
            if (bLeft.hasTokenTypeValue(TokenType.COMPARE.getValue())
                    || bLeft.hasTokenTypeValue(TokenType.LOGIC.getValue())
            ) {
                left = new BracketConditions(bLeft, parent);
            }
        }
    }

    /**
     * Prints the condition like out0 but without its union token; BetweenCondition.outFirst builds
     * on it.
     */
    public void outFirst(StringBuf builder, OutContext context) {
        if (left != null) {
            builder.append(" ");
            left.out(builder, context);
        }
        if (compare != null) {
            builder.append(" ");
            compare.out(builder, context);
        }
        if (right != null) {
            builder.append(" ");
            right.out(builder, context);
        }
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        if (this.unionType != null) {
            this.unionType.out(builder, context);
        }
        if (left != null) {
            builder.append(" ");
            left.out(builder, context);
        }
        if (compare != null) {
            builder.append(" ");
            compare.out(builder, context);
        }
        if (right != null) {
            builder.append(" ");
            right.out(builder, context);
        }
    }

    @Override
    public Token deepCopy0() {
        // The copy shares the union, left, compare and right references with this condition.
        Condition condition = new Condition(unionType, parent);
        condition.left = left;
        condition.right = right;
        condition.compare = compare;
        return condition;
    }

    @Override
    public void accept(TokenVisitor[] visitors, Lexer lexer) {
        // Visitors see this condition first, then the union token, left, compare and right,
        // skipping null slots.
        super.accept(visitors, lexer);
        if (this.unionType != null) {
            this.unionType.accept(visitors, lexer);
        }
        if (left != null) {
            left.accept(visitors, lexer);
        }
        if (compare != null) {
            compare.accept(visitors, lexer);
        }
        if (right != null) {
            right.accept(visitors, lexer);
        }
    }

    public Token getUnionType() {
        return unionType;
    }

    public void setUnionType(Token unionType) {
        this.unionType = unionType;
    }

    public Token getLeft() {
        return left;
    }

    public void setLeft(Token left) {
        this.left = left;
    }

    public Token getCompare() {
        return compare;
    }

    public void setCompare(Token compare) {
        this.compare = compare;
    }

    public Token getRight() {
        return right;
    }

    public void setRight(Token right) {
        this.right = right;
    }
}
