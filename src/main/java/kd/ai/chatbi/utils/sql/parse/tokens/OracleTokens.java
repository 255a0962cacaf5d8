/*
 * Adds Oracle hierarchical-query keywords to the base SQL keyword table. PRIOR and NOCYCLE are
 * stateless tokens. START WITH and CONNECT BY are stateful tokens, built new for each match, and
 * being two words they also register START and CONNECT as half tokens. Everything from the
 * SqlTokens constructor runs first, so these entries are added to the base set.
 */
package kd.ai.chatbi.utils.sql.parse.tokens;

import kd.ai.chatbi.utils.sql.parse.token.ConnectByToken;
import kd.ai.chatbi.utils.sql.parse.token.KeywordsNoStateToken;
import kd.ai.chatbi.utils.sql.parse.token.StartWithToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

public class OracleTokens extends SqlTokens {
    public OracleTokens() {
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.PRIOR, "PRIOR"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.NOCYCLE, "NOCYCLE"));

        // The anonymous creator returns a new instance on each lookup, so a parsed clause never
        // shares state with another.
        this.addStateKeywordsToken("START WITH", new TokenCreater() {
            @Override
            public Token create() {
                return new StartWithToken();
            }
        });
        this.addStateKeywordsToken("CONNECT BY", new TokenCreater() {
            @Override
            public Token create() {
                return new ConnectByToken();
            }
        });
    }
}
