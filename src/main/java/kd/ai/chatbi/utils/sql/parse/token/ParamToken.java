/*
 * Holds a name-like token as paramName and writes it back unchanged; its subclasses reuse this and
 * keep a trimmed form of the text in a field of their own.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class ParamToken extends Token {

	String paramName;

	public ParamToken(String param) {
		super(TokenType.PARAM);
		paramName = param;
	}

	public String getParamName() {
		return paramName;
	}

	/**
	 * OrderBy and FieldToken use this to put a leading number in front of the name.
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	@Override
	public Token parse(Lexer lexer) {
		return null;

	}

	public String toString() {
		return paramName;
	}

	@Override
	public void out0(StringBuf builder, OutContext context) {
		builder.append(paramName);

	}

	@Override
	public Token deepCopy0() {
		// Returns this same instance instead of a new token.
		return this;
	}

}
