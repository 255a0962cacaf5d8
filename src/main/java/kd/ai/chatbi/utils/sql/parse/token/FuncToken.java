/*
 * Parses the bracketed argument list of a function call into child tokens and prints it as
 * name(arg1, arg2). parse reads tokens up to the closing bracket and gathers each comma-separated
 * argument in an ExprToken. An argument of one token is added directly rather than inside its
 * wrapper. out0 joins the children with ", ".
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class FuncToken extends Token{
	Token funcName;
	
	public FuncToken() {
		super(TokenType.FUNC);
	}
	public Token getFuncName() {
		return funcName;
	}

	public void setFuncName(Token funcName) {
		this.funcName = funcName;
	}

	/**
	 * Always returns null; the arguments become children. A NUM that is directly followed by a
	 * PARAM is merged into that ParamToken: for example, 2 followed by x yields one param named
	 * "2x".
	 */
	public Token parse(Lexer lexer) {
		this.children = new ArrayList();
		lexer.nextEffChar();
		ExprToken expr = new ExprToken();
		for(;;) {
			Token next = lexer.nextToken();
			if(next.getType() == TokenType.BracketTokenRight) {
				if (expr.getTokens() != null) {
					//超过一个才添加,如果是1个就直接添加子节点
					if (expr.getTokens().size() == 1) {
						addChild(expr.getTokens().get(0));//优化
					} else if (expr.getTokens().size() > 1) {
						addChild(expr);
					}
				}
				return null;
			}else if(null==expr.getChildren() ||
					expr.getChildren().size()!=1||
					!(expr.getChildren().get(0).type==TokenType.NUM&&next.type==TokenType.PARAM)){
				if(next.getType() == TokenType.COMMA) {
					// A one-token argument is added directly and the same ExprToken is cleared for
					// reuse. A longer argument keeps its ExprToken as the child, so a fresh one is
					// needed. An empty argument between two commas adds nothing.
					if (expr.getTokens().size() == 1) {
						addChild(expr.getTokens().get(0));//优化
						expr.getTokens().clear();
					} else if (expr.getTokens().size() > 1) {
						addChild(expr);
						expr = new ExprToken();
					}
				}else {
					expr.addToken(next);
				}
			}else {//处理数据类型
				String start = expr.getChildren().get(0).getTokenStr();
				ParamToken pt = (ParamToken)next;
				pt.setParamName(start+pt.paramName);
				// The merged param starts a fresh expression, and the number that was folded into
				// it is dropped.
				expr = new ExprToken();
				expr.addChild(pt);
			}
		}
	}
	
	public void out0(StringBuf builder, OutContext context) {

		builder.append(funcName).append("(");
		if (children != null && children.size() > 0) {
			children.get(0).out(builder, context);
			for (int i = 1; i < children.size(); i++) {
				builder.append(", ");
				children.get(i).out(builder, context);
			}
		}
		builder.append(")");
	}
	
	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		// Copies only funcName; the children are not carried into the copy.
		FuncToken token = new FuncToken();
		token.funcName = funcName;
		return token;
	}
}
