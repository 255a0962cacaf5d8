/*
 * isVisit tests whether a token matches; visit acts on that token, given the lexer.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.Token;

public interface TokenVisitor {
	boolean isVisit(Token token);
	void visit(Token token, Lexer lexer);
}
