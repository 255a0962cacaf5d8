/*
 * Holds a sign string under a caller-chosen type, writes it back unchanged and parses nothing.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class SignToken extends Token {

	String sign;

	public SignToken(TokenType type, String sign) {
		super(type);
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public Token parse(Lexer lexer) {
		return null;

	}

	public String toString() {
		return sign;
	}

	@Override
	public void out0(StringBuf builder, OutContext outContext) {
		builder.append(sign);
	}

	@Override
	public Token deepCopy0() {
		// Unlike OperToken, a copy is a new token with the same type and sign, so changing one
		// leaves the other alone.
		return new SignToken(type, sign);
	}

}
