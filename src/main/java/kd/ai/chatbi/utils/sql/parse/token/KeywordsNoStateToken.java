/*
 * Keyword token that parses nothing and prints itself as a space followed by its keyword.
 * deepCopy0 returns the same instance, and the NoOut variant prints nothing at all.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class KeywordsNoStateToken extends Token{
	String keywords;

	public KeywordsNoStateToken(TokenType type) {
		// Takes the keyword text stored in the TokenType.
		this(type, type.keywords);
	}

	public KeywordsNoStateToken(TokenType type, String keywords) {
		super(type);
		this.keywords = keywords;
	}

	@Override
	public void out0(StringBuf builder, OutContext context) {
		builder.append(" ").append(keywords);
	}

	public Token parse(Lexer lexer) {
		return null;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		// Returns this object, so a deep copy and the original are the same token, and changing
		// keywords on one changes both.
		return this;
	}
	
	public static class KeywordsNoStateNoOutToken extends KeywordsNoStateToken {
		public KeywordsNoStateNoOutToken(TokenType type) {
			super(type);
		}

		@Override
		public void out0(StringBuf builder, OutContext context) {
		}
	}
}
