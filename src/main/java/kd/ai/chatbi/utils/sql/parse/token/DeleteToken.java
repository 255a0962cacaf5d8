/*
 * Parses the head of a DELETE statement: it consumes tokens until a statement keyword, records
 * whether a '*' appeared, and hands that keyword on through setNext.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.Oper;

public class DeleteToken extends KeywordsToken implements Oper {

    /**
     * Set when a STAR token appears before the next statement keyword; returned by isHasStart and
     * kept by deepCopy0.
     */
    boolean hasStar = false;

    public DeleteToken() {
        super(TokenType.DELETE, "DELETE");
    }

    @Override
    public Token parse(Lexer lexer) {
        for (; ; ) {
            Token token = lexer.nextToken();
            // Tokens other than the keyword and '*' are consumed and not stored.
            if (token.getType().getValue() == TokenType.STATE_KEYWORDS.value) {
                setNext(token);
                return null;
            } else if (token.getType() == TokenType.STAR) {
                hasStar = true;
            }
        }
    }

    public boolean isHasStart() {
        return hasStar;
    }

    @Override
    public Token deepCopy0() {
        DeleteToken token = new DeleteToken();
        token.hasStar = hasStar;
        return token;
    }
}
