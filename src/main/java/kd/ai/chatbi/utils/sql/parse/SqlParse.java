/*
 * Splits a SQL text into statements. A SqlLexer walks the text, and each top-level token it
 * returns is added as a child of a HeadToken. Statements are separated by linking the last token
 * of each chain to the shared Lexer.sqlEnd token. Optional visitors then walk the result, and the
 * head keeps the lexer and visitors for later use.
 */
package kd.ai.chatbi.utils.sql.parse;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.lexer.SqlLexer;
import kd.ai.chatbi.utils.sql.parse.token.HeadToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.tokens.SqlTokens;
import kd.ai.chatbi.utils.sql.parse.tokens.Tokens;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

/**
 * <h2>Sql解析</h2>
 */
public class SqlParse {
    /**
     * Keyword table handed to every lexer this parser creates; the no-argument constructor uses
     * SqlTokens.
     */
    private Tokens tokens ;

    /**
     * <h4>格式类型</h4>
     */
    public enum SqlFormat {
        // 格式化成大写
        FORMAT_UPPER(0),
        // 格式化成小写
        FORMAT_LOWER(1),
        // 不做格式化
        FORMAT_SOURCE(2);

        /**
         * Code read by Lexer.StringBuf.toString(int): 1 lowercases the buffer, 2 takes the
         * untouched source slice, and 0 keeps the buffer as the lexer built it.
         */
        int format;

        SqlFormat(int format){
            this.format = format;
        }

        public int getFormat() {
            return format;
        }
    }


    public SqlParse(){
        this(new SqlTokens());
    }

    public SqlParse(Tokens tokens){
        this.tokens = tokens;
    }

    /**
     * The shorter overloads default to FORMAT_SOURCE and to no visitors.
     */
    public HeadToken parse(String sql){
        return parse(sql,SqlFormat.FORMAT_SOURCE, null);
    }

    public HeadToken parse(String sql , SqlFormat format){
        return parse(sql,format, null);
    }

    public HeadToken parse(String sql , TokenVisitor[] visitors){
        return parse(sql,SqlFormat.FORMAT_SOURCE, visitors);
    }

    /**
     *  <h3>sql语句转为token列表</h3>
     * @param sql sql语句
     * @param format  参数的格式化方式
     * @param visitors 解析完成后遍历token的访问器
     * @return token链表的头
     */
    public HeadToken parse(String sql , SqlFormat format , TokenVisitor[] visitors){
        HeadToken head = new HeadToken();
        Lexer lexer = new SqlLexer(sql , tokens ,format, visitors);
        Token token = lexer.nextToken();
        head.addChild(token);
        // hasNext only compares readIndex with the text length, so the loop runs while unread
        // characters remain after the previous statement.
        while (lexer.hasNext()){
            /**
             * 在多sql的情况下加上Lexer.sqlEnd对象
             */
            token.getLast().setNext(Lexer.sqlEnd);
            Token nextSql = lexer.nextToken();
            // Only blanks or comments were left after the last ';'.
            if(nextSql == null){
                break;
            }
            token = nextSql;
            head.addChild(token);
        }

        /**
         * 以;号结尾时在末尾加上Lexer.sqlEnd对象
         */
        if(lexer.getCur() == ';'){
            token.getLast().setNext(Lexer.sqlEnd);
        }

        // Visitors run only when at least one is given.
        if( visitors != null && visitors.length > 0 ){
            head.accept(visitors , lexer);
        }
        head.setLexer(lexer);
        head.setVisitors(visitors);
        return head;
    }

}
