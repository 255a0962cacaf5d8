/*
 * IS keyword; when no two-word keyword follows it, it becomes a COMPARE token.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class IsToken extends HalfToken{
	public IsToken() {
		super("IS");
	}
	@Override
	public TokenType getRealTokenType() {
		return TokenType.COMPARE;
	}
}
