/*
 * Parses the ORDER BY list into one expression child per comma-separated item, keeping ASC and
 * DESC inside their item, and writes the items back comma-separated. A closing bracket is pushed
 * back to the lexer and a statement keyword becomes the next token, ending the clause.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class OrderBy extends KeywordsToken {

	public OrderBy() {
		super(TokenType.ORDER_BY, "ORDER BY");
	}

	@Override
	public Token parse(Lexer lexer) {
		lexer.setParent(type);
		children = new ArrayList<>();
		ExprToken expr = new ExprToken();
		// Unlike Limit, each expression is added as soon as it is created, so an item with no
		// tokens stays as an empty child.
		children.add(expr);
		Token next = lexer.nextToken();
		do {
			if (next.type == TokenType.COMMA) {
				expr = new ExprToken();
				children.add(expr);
			} else if (null != expr.getChildren()
					&& 1 == expr.getChildren().size()
					&& expr.getChildren().get(0).type == TokenType.NUM
					&& next.type == TokenType.PARAM) {
				// a number directly followed by a name is joined into one name
				String start = expr.getChildren().get(0).getTokenStr();
				// The one-number expression is swapped out: for a NUM "1" then a PARAM "a", a new
				// expression holding the PARAM renamed "1a" takes its place.
				children.remove(expr);
				ParamToken pt = (ParamToken) next;
				pt.setParamName(start + pt.paramName);
				expr = new ExprToken();
				expr.addChild(pt);
				children.add(expr);
			} else if (next.type == TokenType.BracketTokenRight) {
				lexer.backChar();
				return null;
			} else if (next.getType() == TokenType.DESC
					|| next.getType() == TokenType.ASC) {
				expr.addChild(next);
			} else if (next.getType().getValue() == TokenType.STATE_KEYWORDS.value) {
				setNext(next);
				return null;
			} else {
				expr.addChild(next);
			}
			next = lexer.nextToken();
		} while (next != null);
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
		OrderBy token = new OrderBy();
		token.sc = sc;
		return token;
	}

}
