/*
 * Captures whether the visited SELECT token has DISTINCT. Each visit overwrites the flag, so only
 * the last SELECT counts, and it stays false if none is visited.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.SelectToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

public class SelectVisitor implements TokenVisitor{
	boolean distinct;
	@Override
	public boolean isVisit(Token token) {
		return token.getType() == TokenType.SELECT;
	}

	@Override
	public void visit(Token token, Lexer lexer) {
		SelectToken selectToken = (SelectToken)token;
		// select distinct
		distinct = selectToken.isHasDistinct();
	}

	public boolean isDistinct() {
		return distinct;
	}
}
