/*
 * Reuses WhereToken's behaviour under the ON type and keyword.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class OnToken extends WhereToken {
	public OnToken() {
		this.type = TokenType.ON;
		this.keywords = "ON";
	}

	@Override
	public Token deepCopy0() {
		return new OnToken();
	}
}
