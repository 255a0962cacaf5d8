/*
 * Contract for applying an array of visitors to a token, given a lexer.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;

/**
 * Token的访问者模式接口
 *
 */
public interface TokenAccept {
	void accept(TokenVisitor[] v, Lexer lexer);
}
