package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

/**
 * JOIN clause parsed and printed like FROM.
 */
public class JoinToken extends FromToken{
	public JoinToken() {
		type = TokenType.JOIN;
		keywords = "JOIN";
	}

	/**
	 * The implicit super() leaves the type as FROM. Only the keyword text changes.
	 */
	public JoinToken(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		JoinToken token = new JoinToken();
		token.table = table;
		if (unionTables != null && unionTables.size() > 0) {
			token.unionTables = new ArrayList(4);
			for (Table sub : unionTables) {
				token.unionTables.add(sub);
			}
		}
		return token;
	}

	public static class LeftJoinToken extends JoinToken {
		public LeftJoinToken() {
			type = TokenType.LEFT_JOIN;
			keywords = "LEFT JOIN";
		}
	}

	public static class RightJoinToken extends JoinToken {
		public RightJoinToken() {
			type = TokenType.RIGHT_JOIN;
			keywords = "RIGHT JOIN";
		}
	}

	/**
	 * Stores a new ON token as this join's next and returns it for chaining.
	 */
	public OnToken on() {
		OnToken on = new OnToken();
		this.setNext(on);
		return on;
	}



}
