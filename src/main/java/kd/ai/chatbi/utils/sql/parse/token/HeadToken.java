/*
 * Root of a parsed script: it holds the top-level statements as children and prints them separated
 * by blank lines. It also carries the visitors and the lexer that belong to the tree. Calling
 * parse on it throws.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public class HeadToken extends Token{
	
	TokenVisitor[] visitors;
	Lexer lexer;
	
	public HeadToken() {
		super(TokenType.HEAD);
	}


	@Override
	public Token parse(Lexer lexer) {
		throw new RuntimeException("head Token can not parse");
	}

	/**
	 * 输出当前Token
	 */
	@Override
	public void out0(StringBuf buf,OutContext context) {
		// Two newlines between statements leave one blank line; with no children, nothing is
		// printed.
		if(children!=null&&children.size()>0) {
			childAt(0).out(buf,context);
			for(int i = 1;i < children.size();i++) {
				buf.append("\n\n");
				childAt(i).out(buf,context);
			}
		}
	}
	@Override
	public int getLevel() {
		return -1;
	}
	/**
	 * 深度复制
	 */

	@Override
	public Token deepCopy0() {
		// The copy shares the same visitors array and lexer object; children are not copied here.
		HeadToken token = new HeadToken();
		token.visitors = visitors;
		token.lexer = lexer;
		return token;
	}


	public TokenVisitor[] getVisitors() {
		return visitors;
	}


	public void setVisitors(TokenVisitor[] visitors) {
		this.visitors = visitors;
	}


	public Lexer getLexer() {
		return lexer;
	}


	public void setLexer(Lexer lexer) {
		this.lexer = lexer;
	}
	
	
}
