/*
 * Writes a token's SQL text into a buffer using the shared context.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;

/**
 * Token输出接口
 *
 */
public interface TokenOut {
	void out(StringBuf builder, OutContext context);
}
