/*
 * IF keyword token. Its parse consumes no tokens and returns null, and a copy is a fresh IfToken.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;

public class IfToken extends KeywordsToken{
	public IfToken() {
		super(TokenType.IF, "IF");
	}

	@Override
	public Token parse(Lexer lexer) {
		return null;
	}
	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		return new IfToken();
	}
}
