/*
 * Holds a flat sequence of tokens as children and prints them separated by single spaces, except
 * around POINT tokens; Condition, BetweenCondition and CaseWhenToken use it to merge several
 * tokens into one operand.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

/**
 * 表达式
 */
public class ExprToken extends Token {
    public List<Token> getTokens() {
        return children;
    }

    public void setTokens(List<Token> tokens) {
        children = tokens;
    }

    public ExprToken() {
        super(TokenType.EXPR);
    }

    public void addToken(Token token) {
        addChild(token);
    }

    @Override
    public Token parse(Lexer lexer) {
        // Never reads from the Lexer; tokens arrive only through addToken or setTokens.
        return null;
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        if (children != null && children.size() > 0) {
            children.get(0).out(builder, context);
            for (int i = 1; i < children.size(); i++) {
                // E.g. t, ., col print as t.col, while a, +, b print as a + b.
                if (children.get(i - 1).getType() != TokenType.POINT
                        && children.get(i).getType() != TokenType.POINT
                ) {
                    builder.append(" ");
                }
                children.get(i).out(builder, context);
            }
        }
    }

    @Override
    public Token deepCopy0() {
        return new ExprToken();
    }
}
