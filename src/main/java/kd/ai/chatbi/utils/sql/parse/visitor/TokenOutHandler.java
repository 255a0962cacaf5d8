/*
 * Custom output step set on a token; receives the buffer, that token and the context.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.token.Token;

/**
 * 自定义Token的输出过程
 */
public interface TokenOutHandler {
	void out(StringBuf builder, Token token, OutContext context);
}
