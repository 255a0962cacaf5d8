/*
 * Parses a run of conditions from the Lexer into Condition children, starting a new Condition at
 * each logic token and keeping an AND that follows BETWEEN inside a BetweenCondition. Parsing
 * stops at a statement keyword, returned to the caller as the next token, at a right bracket,
 * pushed back with backChar, or at end of input, which yields null. parse resets children and runs
 * parseToken; parseToken2 and parseCondition form a separate path that adds each Condition as it
 * starts. The Condition objects are parented to this list's parent, not to the list.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class Conditions extends Token {

    public Conditions(Token parent) {
        super(TokenType.CONDITIONS);
        setParent(parent);
    }


    @Override
    public Token parse(Lexer lexer) {
        // Children are reset here, so a second parse drops earlier conditions.
        children = new ArrayList<>();
        return parseToken(lexer);
    }

    public Token parseToken2(Lexer lexer) {
        Token next = lexer.nextToken();
        if (next == null) {
            return null;
        } else if (next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()) {
            return next;
        } else if (next.getType() == TokenType.BracketTokenRight) {
            // backChar steps the Lexer back so the right bracket is read again by the caller.
            lexer.backChar();
            return null;
        }
        return parseCondition(next, lexer);
    }

    public Token parseCondition(Token next, Lexer lexer) {
        Condition condition = new Condition(null, getParent());
        addChild(condition);
        // The first token is passed in already read, so the loop starts from the second.
        condition.addToken(next);
        for (; ; ) {
            next = lexer.nextToken();
            if (next == null) {
                return null;
            }
            if (next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()) {
                return next;
            } else if (next.getType() == TokenType.BracketTokenRight) {
                lexer.backChar();
                break;
            } else if (next.getType().getValue() == TokenType.LOGIC.getValue()
            ) {
                if (next.getType() == TokenType.AND && null != condition.compare && condition.compare.getType() == TokenType.BETWEEN) {
                    condition = new BetweenCondition(condition, getParent());
                    // Here the condition is already in children, so the BetweenCondition replaces
                    // it in place, unlike parseToken where a condition is added only when it ends.
                    children.set(children.size() - 1, condition);
                } else {
                    // Each condition is added when it starts, as the first one was.
                    condition = new Condition(next, getParent());
                    addChild(condition);
                }
            } else {
                next.setParent(getParent());
                condition.addToken(next);
            }
        }
        return null;
    }

    public Token parseToken(Lexer lexer) {
        Token next = null;
        // E.g. a = 1 AND b BETWEEN 1 AND 5 OR c > 2 gives three children: a = 1, a
        // BetweenCondition for b with max 5 under union AND, and c > 2 under union OR.
        Condition condition = new Condition(null, getParent());
        next = lexer.nextToken();
        while (next != null) {
            if (next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()) {
                // A statement keyword before any operand returns with no child added.
                if (condition.left != null) {
                    addChild(condition);
                }
                return next;
            } else if (next.getType().getValue() == TokenType.LOGIC.getValue()

            ) {
                if (next.getType() == TokenType.AND && null != condition.compare && condition.compare.getType() == TokenType.BETWEEN) {
                    condition = new BetweenCondition(condition, getParent());
                } else {
                    // The current condition is added even if empty, so a leading logic token adds
                    // an empty Condition.
                    addChild(condition);
                    condition = new Condition(next, getParent());
                }
            } else {
                if (next.getType() == TokenType.BracketTokenRight) {
                    lexer.backChar();
                    break;
                } else {
                    next.setParent(getParent());
                    condition.addToken(next);
                }
            }
            next = lexer.nextToken();
            if (next == null) {
                break;
            }
        }
        // The final condition is added only if it received a left operand.
        if (condition.left != null) {
            addChild(condition);
        }
        return null;
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        if (children != null && children.size() > 0) {
            children.get(0).out(builder, context);
            for (int i = 1; i < children.size(); i++) {
                builder.append("\n");
                // Conditions after the first go on new lines, each joined by its union token
                // printed by Condition.out0.
                blankSpace(builder);
                children.get(i).out(builder, context);
            }
        }
    }

    @Override
    public Token deepCopy0() {
        // The copy keeps only the parent; children are not taken over here.
        return new Conditions(getParent());
    }

}
