/*
 * Keyword lookup contract: a hash-based pre-check, then separate lookups for stateful and
 * stateless keyword tokens.
 */
package kd.ai.chatbi.utils.sql.parse.tokens;

import kd.ai.chatbi.utils.sql.parse.token.Token;

public interface Tokens {
    public boolean keywordsGuess(int hash);
    public Token getStateKeywordsToken(String keywords);
    public Token getNoStateKeywordsToken(String keywords);
}
