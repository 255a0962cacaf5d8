/*
 * Reuses WhereToken's parsing and output for HAVING, changing only the type and the printed
 * keyword.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class HavingToken extends WhereToken{
	
	public HavingToken() {
		type = TokenType.HAVING;
		keywords = "HAVING";
	}
	
	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		return new HavingToken();
	}
}
