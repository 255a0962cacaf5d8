/*
 * Handles a keyword that may be the first word of a two-word keyword. getFullToken reads the next
 * word and looks up the joined text, first as a statement keyword and then as a non-statement
 * keyword. Subclasses override getRealTokenType to supply the type used when no pair matches.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;

public class HalfToken extends KeywordsNoStateToken{
	
	public HalfToken(String keywords) {
		super(TokenType.HALF,keywords);
	}

	@Override
	public Token parse(Lexer lexer) {
		return null;
	}

	/**
	 * If there is no match, markReset rewinds so that the word is read again later, and the mark
	 * is set to -1 in both cases. Returns the matched token, or this token retyped, or null when
	 * getRealTokenType gives null.
	 */
	public Token getFullToken(Lexer lexer) {
		Token next = null, token = null;
		String kw = keywords;
		lexer.mark();
		// Half mode is switched on only around this single nextToken call.
		lexer.setHalf(true);
		Token t = lexer.nextToken();
		lexer.setHalf(false);
		kw = kw + " " + t.getTokenStr();
		next = lexer.getStateKeywordsToken(kw);
		if (next == null) {
			next = lexer.getNoStateKeywordsToken(kw);
		}
		if (next != null) {
			token = next;
		} else {
			lexer.markReset();
		}
		lexer.setMark(-1);
		if(token==null) {
			TokenType rTokenType = getRealTokenType();
			if(rTokenType!=null) {
				type = rTokenType;
				return this;
			}
		}
		return token;
	}

	public TokenType getRealTokenType() {
		return null;
	}
	
}
