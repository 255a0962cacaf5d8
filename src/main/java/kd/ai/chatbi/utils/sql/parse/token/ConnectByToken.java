/*
 * Reuses StartWithToken's parsing and output for a CONNECT BY clause, changing only the token type
 * and keyword text; out0 just delegates to the superclass.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class ConnectByToken extends StartWithToken {

    public ConnectByToken() {
        type = TokenType.CONNECT_BY;
        keywords = "CONNECT BY";
    }

    @Override
    public void out0(StringBuf buf, OutContext context) {
        super.out0(buf, context);
    }

    @Override
    public Token deepCopy0() {
        return new ConnectByToken();
    }
}
