/*
 * Parses NOT EXISTS, and through the nested EXISTS subclass, as a keyword followed by one child,
 * the next lexer token. It writes the keyword, the child and then the chained next token on a new
 * line.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class NotExistsToken extends KeywordsToken {

	public NotExistsToken() {
		super(TokenType.NOT_EXISTS, "NOT EXISTS");
	}

	@Override
	public Token parse(Lexer lexer) {
		addChild(lexer.nextToken());
		return null;
	}
	
	@Override
	public void out0(StringBuf builder, OutContext context) {
		builder.append(keywords).append(" ");
		childrenOut(builder, context);
		if (getNext() != null) {
			builder.append("\n");
			getNext().out(builder, context);
		}
	}
	
	public static class ExistsToken extends NotExistsToken {
		
		public ExistsToken() {
			super();
			// Overrides the type and keyword set by the parent constructor, so parse, out0 and the
			// output layout are shared.
			type = TokenType.EXISTS;
			keywords = "EXISTS";
		}
		
		@Override
		public Token deepCopy0() {
			return new NotExistsToken.ExistsToken();
		}
		
	}

	@Override
	public Token deepCopy0() {
		return new NotExistsToken();
	}
}
