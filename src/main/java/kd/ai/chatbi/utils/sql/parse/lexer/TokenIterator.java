package kd.ai.chatbi.utils.sql.parse.lexer;

import kd.ai.chatbi.utils.sql.parse.token.Token;

/**
 * SqlLexer returns null both at end of text and at each ';'.
 */
public interface TokenIterator {

    /**
     *  <h3>返回下一个 token</h3>
     * @return 下一个 token
     */
    Token nextToken();
}
