/*
 * Makes a WHERE clause print only the conditions whose prepared parameters all have values in the
 * output context. visit installs an output handler on the WHERE token. At output time the handler
 * filters conditions with hasAllParams and writes WHERE plus the kept conditions, one per line. It
 * then stores the kept conditions' parameter names under #result in the context and writes the
 * following token itself.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.token.Condition;
import kd.ai.chatbi.utils.sql.parse.token.PrepareParamToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.token.WhereToken;

public class WhereConditionVisitor implements TokenVisitor {
	@Override
	public boolean isVisit(Token token) {
		return token.getType() == TokenType.WHERE;
	}

	@Override
	public void visit(Token token, Lexer lexer) {
		WhereToken whereToken = (WhereToken)token;
		whereToken.setOutHandler(new TokenOutHandler() {
			public void out(StringBuf builder, Token token, OutContext context) {
				// Without a context nothing can be checked, so output falls back to out0.
				if(context != null) {
					List<Condition> conds = new ArrayList<Condition>(4);
					for(Token child : whereToken.getChildren()) {
						// A condition with no prepared parameters passes the check and is kept.
						if(hasAllParams(child, context)) {
							conds.add((Condition)child);
						}
					}
					if(conds != null && conds.size() > 0) {
						// If no condition survives, the WHERE keyword is not written and #result
						// is left unset.
						token.blankSpace(builder);
						builder.append("WHERE");
						List<String> prepareKeys = new ArrayList<>();
						for(int i=0; i<conds.size(); i++) {
							Condition cond = conds.get(i);
							cond.accept(new TokenVisitor[]{new TokenVisitor(){
								@Override
								public boolean isVisit(Token preparamToken) {
									return preparamToken.getType() == TokenType.PREPARE_PARAM;
								}
								@Override
								public void visit(Token preparamToken, Lexer lexer) {
									prepareKeys.add(((PrepareParamToken)preparamToken).getSqlParam());
								}
							}}, lexer);
							// The first condition is written with outFirst; each later one starts
							// on a new line.
							if(i == 0) cond.outFirst(builder, context);
							else {
								builder.append("\n");
								cond.blankSpace(builder);
								cond.out(builder);
							}
						}
						// Names follow the order of the written conditions, one per PREPARE_PARAM
						// token seen, with repeats included.
						context.put("#result", prepareKeys);
					}
					// The next token is written from here, preceded by a newline unless it is
					// SQL_END.
					if(token.getNext() != null) {
						if(token.getNext().getType() != TokenType.SQL_END) builder.append("\n");
						token.getNext().out(builder, context);
					}
				} else {
					token.out0(builder, context);
				}
			}
		});
	}

	/**
	 * True when every prepared parameter in the token has a non-null value in the context.
	 */
	public static boolean hasAllParams(Token token, OutContext context) {
		// A one-element array lets the anonymous visitor clear the flag; one missing or null value
		// is enough to make the result false.
		boolean[] hasAll = {true};
		token.accept(new TokenVisitor[]{new TokenVisitor() {
			@Override
			public boolean isVisit(Token preparamToken) {
				return preparamToken.getType() == TokenType.PREPARE_PARAM;
			}
			@Override
			public void visit(Token preparamToken, Lexer lexer) {
				if(context.get(((PrepareParamToken)preparamToken).getSqlParam()) == null) {
					hasAll[0] = false;
				}
			}
		}}, null);
		return hasAll[0];
	}
}
