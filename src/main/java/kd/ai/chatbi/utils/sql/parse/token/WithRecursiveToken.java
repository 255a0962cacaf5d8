/*
 * Same as WithToken but for WITH RECURSIVE; it reports its own type as real type, where WithToken
 * always reports WITH.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class WithRecursiveToken extends WithToken {
    public WithRecursiveToken(){
        super();
        type = TokenType.WITH_RECURSIVE;
        keywords = "WITH RECURSIVE";
    }

    @Override
    public TokenType getRealTokenType() {
        return this.type;
    }

    @Override
    public Token deepCopy0() {
        return new WithRecursiveToken();
    }

}
