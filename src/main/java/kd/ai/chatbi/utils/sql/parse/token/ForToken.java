/*
 * Keyword token of type FOR, built through KeywordsToken with no keyword text passed.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class ForToken extends KeywordsToken {

    public ForToken() {
        super(TokenType.FOR);
    }

    @Override
    public Token deepCopy0() {
        return null;
    }
}
