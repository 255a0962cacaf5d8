package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class ExtendToken extends ExprToken {

    public ExtendToken() {
        this.type = TokenType.EXTEND;
    }

    @Override
    public Token parse(Lexer lexer) {
        Token next = null;
        for (; ; ) {
            next = lexer.nextToken();
            if (next == null) {
                break;
            }
            // a '*' followed by '/' closes the hint comment
            if (next.getType() == TokenType.STAR || next == Lexer.mul) {
                // mark saves the reader position, so a '*' not followed by '/' is restored and
                // kept as an ordinary token.
                lexer.mark();
                lexer.nextEffChar();
                // Checks the character just consumed by nextEffChar; the closing '*' itself is not
                // added.
                if (lexer.charAt(lexer.getReadIndex() - 1) == '/') {
                    break;
                }
                lexer.markReset();
            }
            addToken(next);
        }
        return null;
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        builder.append("/*+");
        super.out0(builder, context);
        builder.append("*/");
    }

    @Override
    public Token deepCopy0() {
        return new ExtendToken();
    }

}
