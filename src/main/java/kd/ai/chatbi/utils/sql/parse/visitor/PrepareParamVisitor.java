/*
 * Records each prepared parameter's SQL parameter name in the order tokens are visited. It also
 * sets an output handler so that token prints as a ? placeholder.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.token.PrepareParamToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

public class PrepareParamVisitor implements TokenVisitor{
	
	/**
	 * Never cleared, so repeated or duplicate parameters each add another entry.
	 */
	List<String> paramCodes = new ArrayList<>();

	@Override
	public boolean isVisit(Token token) {
		return token.getType() == TokenType.PREPARE_PARAM;
	}

	@Override
	public void visit(Token token, Lexer lexer) {
		paramCodes.add(((PrepareParamToken)token).sqlParam);
		// The handler writes only ? and ignores the context.
		token.setOutHandler(new TokenOutHandler() {
			public void out(StringBuf builder, Token token, OutContext context) {
				builder.append("?");
			}
		});
	}
}
