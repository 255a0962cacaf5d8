/*
 * Rebuilds a parenthesised token list holding comparisons or logic operators into Condition
 * children, one per AND/OR segment, and prints them one per line inside indented brackets.
 * Condition.parseLeftToken and BetweenCondition.parseLeftToken create it when a bracketed left
 * operand holds such tokens.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class BracketConditions extends KeywordsNoStateToken {

    public BracketConditions(BracketToken token, Token parent) {
        super(TokenType.BRACKET_CONDITION, "");
        parseConditionToken(token);
        setParent(parent);
    }

    public void parseConditionToken(BracketToken token) {
        Condition condition = new Condition(null, this);
        Token next = null;
        for (int i = 0; i < token.children.size(); i++) {
            next = token.childAt(i);
            // A statement keyword closes the current condition and is passed to setNext instead of
            // becoming a child.
            if (next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()) {
                if (condition.left != null) {
                    addChild(condition);
                    condition = new Condition(null, this);
                }
                setNext(next);
                continue;
            } else if (next.getType().getValue() == TokenType.LOGIC.getValue()) {
                // An AND right after BETWEEN belongs to the range, so the current condition is
                // converted to a BetweenCondition rather than ended; it is added to children only
                // when it finishes.
                if (next.getType() == TokenType.AND && null != condition.compare && condition.compare.getType() == TokenType.BETWEEN) {
                    condition = new BetweenCondition(condition, this);
                } else {
                    // The finished condition is added even if it is empty; the new one carries the
                    // logic token as its union type.
                    addChild(condition);
                    condition = new Condition(next, this);
                }
            } else {
                condition.addToken(next);
            }
        }
        // The trailing condition is added only if it received a left operand.
        if (condition.left != null) {
            addChild(condition);
        }
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        builder.append("(\n");
        blankSpace(builder);
        if (children != null && children.size() > 0) {
            children.get(0).out(builder, context);
            for (int i = 1; i < children.size(); i++) {
                builder.append("\n");
                blankSpace(builder);
                children.get(i).out(builder, context);
            }
        }
        builder.append("\n");
        // The closing bracket is indented by the parent's level, so the parent set in the
        // constructor is needed here.
        getParent().blankSpace(builder);
        builder.append(")");
    }

}
