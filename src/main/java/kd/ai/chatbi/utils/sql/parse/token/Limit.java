/*
 * Parses the items after LIMIT into children split at commas and writes them back comma-separated
 * after the keyword. A closing bracket ends parsing and is pushed back to the lexer, while a
 * statement keyword ends it and becomes the next token.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class Limit extends KeywordsToken {

	public Limit() {
		super(TokenType.LIMIT, "LIMIT");
	}

	@Override
	public Token parse(Lexer lexer) {
		lexer.setParent(type);
		children = new ArrayList<>();
		ExprToken expr = new ExprToken();
		Token next = lexer.nextToken();
		do {
			if (next.type == TokenType.COMMA) {
				// addExprChild drops an empty expression and unwraps a one-token one, so "LIMIT 5,
				// 10" yields two plain children.
				addExprChild(expr);
				expr = new ExprToken();
			} else if (next.type == TokenType.BracketTokenRight) {
				addExprChild(expr);
				lexer.backChar();
				return null;
			} else if (next.getType().getValue() == TokenType.STATE_KEYWORDS.value) {
				addExprChild(expr);
				setNext(next);
				return null;
			} else {
				expr.addChild(next);
			}
			next = lexer.nextToken();
		} while (next != null);
		// Reached when the lexer runs dry, so the last item still gets added.
		addExprChild(expr);
		return null;
	}
	
	Token sc;

	public void childrenOut(StringBuf builder, OutContext context) {
		if (children != null && children.size() > 0) {
			builder.append(" ");
			children.get(0).out(builder, context);
			for (int i = 1; i < children.size(); i++) {
				builder.append(", ");
				children.get(i).out(builder, context);
			}
		}
	}

	@Override
	public Token deepCopy0() {
		Limit token = new Limit();
		token.sc = sc;
		return token;
	}

}
