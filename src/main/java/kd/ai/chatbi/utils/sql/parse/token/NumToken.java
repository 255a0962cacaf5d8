/*
 * Holds a numeric literal as its source text and writes that text back unchanged; parse consumes
 * nothing from the lexer.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class NumToken extends Token {

	String value;
	/**
	 * Set by whoever creates the token; only stored and exposed here.
	 */
	boolean hasPoint;
	
	public NumToken(String value, boolean hasPoint) {
		super(TokenType.NUM);
		this.value = value;
		this.hasPoint = hasPoint;
	}

	@Override
	public Token parse(Lexer lexer) {
		return null;

	}

	public boolean isHasPoint() {
		return hasPoint;
	}

	public void setHasPoint(boolean hasPoint) {
		this.hasPoint = hasPoint;
	}

	public String toString() {
		return value;
	}

	@Override
	public void out0(StringBuf builder, OutContext context) {
		builder.append(value);
	}

	@Override
	public Token deepCopy0() {
		// Returns this same instance instead of a new token.
		return this;
	}

}
