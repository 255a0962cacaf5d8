/*
 * Parses a GROUP BY list into one child per comma-separated expression and prints it as " a, b".
 * parse stops at a right bracket, at ASC or DESC, at a statement keyword or at the end of input,
 * and adds the current expression as a child each time.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class GroupBy extends KeywordsToken{
	
	public GroupBy() {
		super(TokenType.GROUP_BY, "GROUP BY");
	}

	@Override
	public Token parse(Lexer lexer) {
		lexer.setParent(type);
		children = new ArrayList();
		ExprToken expr = new ExprToken();
		Token next = lexer.nextToken();
		do{
			if(next.type==TokenType.COMMA) {
				addExprChild(expr);
				expr = new ExprToken();
			}else if(null==expr.getChildren() ||
					expr.getChildren().size()!=1||
					!(expr.getChildren().get(0).type==TokenType.NUM&&next.type==TokenType.PARAM)){
				// The last expression is added, and then the bracket is stepped back so that the
				// enclosing bracket parser reads it.
				if(next.type == TokenType.BracketTokenRight) {
					addExprChild(expr);
					lexer.backChar();
					return null;
				}
				// ASC or DESC ends the list. The token after it becomes next, so the ASC or DESC
				// token itself is not kept.
				if(next.getType()==TokenType.DESC || next.getType() == TokenType.ASC) {
					addExprChild(expr);
					this.setNext(lexer.nextToken());
					return null;
				}
				if(next.getType().getValue()==TokenType.STATE_KEYWORDS.getValue()) {
					addExprChild(expr);
					this.setNext(next);
					return null;
				}
				expr.addChild(next);
			}else {//处理数据类型
				String start = expr.getChildren().get(0).getTokenStr();
				ParamToken pt = (ParamToken)next;
				pt.setParamName(start+pt.paramName);
				expr = new ExprToken();
				expr.addChild(pt);
			}
			next = lexer.nextToken();
		}while(next!=null);
		addExprChild(expr);
		return null;
	}
	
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
	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		// Returns an empty GroupBy; the children are not copied.
		return new GroupBy();
	}
}
