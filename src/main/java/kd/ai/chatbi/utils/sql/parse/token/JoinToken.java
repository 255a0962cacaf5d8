/*
 * JOIN clause that reuses FromToken's table parsing and output. The LEFT and RIGHT subclasses
 * change only the type and the keyword, and on() chains an ON token after the join.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class JoinToken extends FromToken{
	public JoinToken() {
		type = TokenType.JOIN;
		keywords = "JOIN";
	}

	/**
	 * The implicit FromToken constructor leaves the type as FROM; only the printed keyword
	 * changes.
	 */
	public JoinToken(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		return copyTo(new JoinToken());
	}

	public static class LeftJoinToken extends JoinToken {
		public LeftJoinToken() {
			type = TokenType.LEFT_JOIN;
			keywords = "LEFT JOIN";
		}

		@Override
		public Token deepCopy0() {
			return copyTo(new LeftJoinToken());
		}
	}

	public static class RightJoinToken extends JoinToken {
		public RightJoinToken() {
			type = TokenType.RIGHT_JOIN;
			keywords = "RIGHT JOIN";
		}

		@Override
		public Token deepCopy0() {
			return copyTo(new RightJoinToken());
		}
	}

	/**
	 * The new OnToken becomes this join's next and is returned so that its condition can be built.
	 */
	public OnToken on() {
		OnToken on = new OnToken();
		this.setNext(on);
		return on;
	}



}
