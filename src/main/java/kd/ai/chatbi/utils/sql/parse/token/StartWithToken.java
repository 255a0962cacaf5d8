/*
 * Parses the START WITH condition list into Condition children split at logic tokens. It stops at
 * a statement keyword, which becomes the next token, or at a closing bracket, which is pushed back
 * to the lexer.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.lexer.TokenIterator;

public class StartWithToken extends KeywordsToken
{

	public StartWithToken()
	{
		super(TokenType.START_WITH, "START WITH");
	}

	@Override
	public Token parse(Lexer lexer)
	{
		parseConditionToken(lexer);
		return null;
	}
	
	public void parseConditionToken(TokenIterator ite) {
		// The first condition has no logic token; each later one is created with the logic token
		// that precedes it.
		Condition condition = new Condition(null, this);
		Token next = ite.nextToken();
		do {
			if (next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()) {
				if(condition.left != null)
					addChild(condition);
				setNext(next);
				return;
			} else if (next.getType().getValue() == TokenType.LOGIC.getValue()) {
				// the AND of a BETWEEN ... AND ... belongs to the same condition
				if(next.getType() == TokenType.AND
						&& condition.compare != null
						&& condition.compare.getType() == TokenType.BETWEEN) {
					condition = new BetweenCondition(condition, this);
				}
				else {
					addChild(condition);
					condition = new Condition(next, this);
				}
			} else {
				condition.addToken(next);
			}

			next = ite.nextToken();
			if(next == null)
				break;
			if (next.getType() == TokenType.BracketTokenRight) {
				((Lexer)ite).backChar();
				break;
			}
		} while (true);
		// A condition whose left side was never set is left out, here and at a statement keyword.
		if(condition.left != null)
			addChild(condition);
	}

	@Override
	public Token deepCopy0()
	{
		return new StartWithToken();
	}

}
