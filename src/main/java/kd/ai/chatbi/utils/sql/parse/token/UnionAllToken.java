/*
 * Represents the UNION ALL keyword; parsing just links the next token as its successor and returns
 * null.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;

public class UnionAllToken extends KeywordsToken {


    public UnionAllToken(){
        super(TokenType.UNION_ALL,"UNION ALL");
    }

    @Override
    public Token parse(Lexer lexer) {
        setNext(lexer.nextToken());
        return null;
    }

    @Override
    public Token deepCopy0() {
        return new UnionAllToken();
    }
}
