/*
 * Reuses FromToken parsing and copying for the UPDATE keyword, overriding only the type and
 * keyword text after the super constructor runs.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.operator.Oper;

/**
 * 更新操作
 */
public class UpdateToken extends FromToken implements Oper {

    public UpdateToken() {
        super();
        type = TokenType.UPDATE;
        keywords = "UPDATE";
    }

    @Override
    public Token deepCopy0() {
        return copyTo(new UpdateToken());
    }

}
