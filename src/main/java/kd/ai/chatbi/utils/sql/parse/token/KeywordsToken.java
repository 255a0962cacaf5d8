/*
 * Base class for clause keywords. parse collects the following tokens as children until a
 * statement keyword or a right bracket. out0 prints indentation, the keyword and the children,
 * then the next clause on a new line. Subclasses override parse or childrenOut to shape their own
 * clause.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public abstract class KeywordsToken extends Token{
	String keywords;

	public KeywordsToken(TokenType type) {
		this(type, type.keywords);
	}

	public KeywordsToken(TokenType type, String keywords) {
		super(type);
		this.keywords = keywords;
	}
	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	/**
	 * A statement keyword becomes next, and a right bracket is stepped back for the enclosing
	 * parser; either way the method returns null.
	 */
	public Token parse(Lexer lexer) {
		Token next = lexer.nextToken();
		while(next!=null) {
			if(next.getType().getValue()==TokenType.STATE_KEYWORDS.getValue()) {
				this.setNext(next);
				break;
			}
			if(next.getType()==TokenType.BracketTokenRight) {
				lexer.backChar();
				break;
			}
			addChild(next);
			next = lexer.nextToken();
		}
		return null;
	}

	/**
	 * The default layout puts each child after the first on its own line, indented by blankSpace.
	 */
	public void childrenOut(StringBuf builder, OutContext context) {
		if(children!=null&&children.size()>0) {
			children.get(0).out(builder, context);
			for(int i = 1;i < children.size();i++) {
				builder.append("\n");
				blankSpace(builder);
				children.get(i).out(builder, context);
			}
		}
	}
	
	/**
	 * Prints this token and the whole chain that follows it.
	 */
	public String toString() {
		StringBuf builder = new StringBuf();
		this.out(builder);
		return builder.toString();
	}
	public String getTokenStr() {
		return keywords;
	}
	public void out0(StringBuf builder, OutContext context) {
		blankSpace(builder);
		builder.append(keywords);
		childrenOut(builder, context);
		// A newline separates this clause from the next one unless the next is SQL_END, which
		// prints directly after it. Printing next in turn prints its own next, so one call outputs
		// the whole chain.
		if(this.getNext()!=null) {
			if(this.getNext().getType() != TokenType.SQL_END) {
				builder.append("\n");
			}
			this.getNext().out(builder, context);
		}
	}
	
}
