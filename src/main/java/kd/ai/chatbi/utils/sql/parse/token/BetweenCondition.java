/*
 * Represents a BETWEEN ... AND ... condition: it takes the left operand and lower bound already
 * collected by a Condition and gathers the tokens after AND as the upper bound. Output, visitor
 * traversal and copying extend Condition's by appending or visiting that upper bound after the
 * inherited parts.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public class BetweenCondition extends Condition {
    /**
     * Upper bound: one token, or an ExprToken once further tokens arrive.
     */
    Token max;

    public BetweenCondition(Condition condition, Token parent) {
        super(condition.unionType, parent);
        // The BETWEEN compare token is swapped for a BETWEEN_AND keyword that still prints
        // BETWEEN, so callers checking compare for TokenType.BETWEEN treat a later AND as the
        // start of a new condition.
        compare = new KeywordsNoStateToken(TokenType.BETWEEN_AND, "BETWEEN");
        left = condition.left;
        right = condition.right;
    }

    @Override
    public void addToken(Token token) {
        // E.g. BETWEEN 1 AND 5 + 2: 5 becomes max, then + wraps it into an ExprToken [5, +], and 2
        // is appended to that ExprToken.
        if (max == null) {
            max = token;
        } else {
            if (max instanceof ExprToken) {
                ExprToken expr = (ExprToken) max;
                expr.addToken(token);
            } else {
                ExprToken expr = new ExprToken();
                expr.addToken(max);
                expr.addToken(token);
                max = expr;
            }
        }
    }

    @Override
    public void parseLeftToken() {
        // Unlike Condition.parseLeftToken, only a compare operator inside the bracket turns it
        // into BracketConditions; a logic operator alone does not.
        if (left instanceof BracketToken) {
            BracketToken bLeft = (BracketToken) left;
            if (bLeft.hasTokenTypeValue(TokenType.COMPARE.getValue())) {
                left = new BracketConditions(bLeft, parent);
            }
        }
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        // The inherited part prints the union token, left operand, BETWEEN and the lower bound;
        // the upper bound follows after AND.
        super.out0(builder, context);
        if (max != null) {
            builder.append(" AND ");
            max.out(builder, context);
        }
    }

    @Override
    public void outFirst(StringBuf builder, OutContext context) {
        super.outFirst(builder, context);
        if (max != null) {
            builder.append(" AND ");
            max.out(builder, context);
        }
    }

    @Override
    public void accept(TokenVisitor[] visitors, Lexer lexer) {
        super.accept(visitors, lexer);
        if (max != null) {
            max.accept(visitors, lexer);
        }
    }

    @Override
    public Token deepCopy0() {
        // The constructor copies the union type, left and right references; max is shared with
        // this condition, not copied.
        BetweenCondition condition = new BetweenCondition(this, parent);
        condition.max = max;
        return condition;
    }

    public Token getMax() {
        return max;
    }
}
