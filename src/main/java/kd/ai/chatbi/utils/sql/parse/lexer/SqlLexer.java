/*
 * Turns SQL text into tokens one call at a time: nextToken skips whitespace and picks a reader by
 * the first character, for identifiers and keywords, backtick names, strings, numbers, #{ } and ${
 * } parameters, # directives, comments and operators. Keyword, bracket and function tokens call
 * parse(this) and keep reading from this same lexer, so all readers share one position and buffer.
 * Identifier letters are uppercased while read so keyword lookup sees uppercase text, and
 * parentType and isHalf change how identifiers are scanned and looked up.
 */
package kd.ai.chatbi.utils.sql.parse.lexer;

import kd.ai.chatbi.utils.sql.parse.SqlParse;
import kd.ai.chatbi.utils.sql.parse.token.BracketToken;
import kd.ai.chatbi.utils.sql.parse.token.ExtendToken;
import kd.ai.chatbi.utils.sql.parse.token.FuncToken;
import kd.ai.chatbi.utils.sql.parse.token.HalfToken;
import kd.ai.chatbi.utils.sql.parse.token.MySqlParamToken;
import kd.ai.chatbi.utils.sql.parse.token.NumToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.PrepareParamToken;
import kd.ai.chatbi.utils.sql.parse.token.SignToken;
import kd.ai.chatbi.utils.sql.parse.token.SqlParamToken;
import kd.ai.chatbi.utils.sql.parse.token.StrToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.tokens.SqlTokens;
import kd.ai.chatbi.utils.sql.parse.tokens.Tokens;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

/**
 * <h2>sql 词法解析类</h2>
 *
 */
public class SqlLexer extends Lexer {

    /**
     * Decides how plain identifiers and backtick names are rendered; quoted strings and #{ } or ${
     * } parameters always come from the source text.
     */
    SqlParse.SqlFormat format;

    public SqlLexer(String text , Tokens tokens){
        this(text , tokens , SqlParse.SqlFormat.FORMAT_UPPER, null);
    }

    public SqlLexer(String text , Tokens tokens , SqlParse.SqlFormat format,TokenVisitor[] visitors){
        super(text , tokens);
        this.format = format;
    }

    @Override
    public Token nextToken(){
        Token token = null;
        nextEffChar();
        if(ch == EOF){
            return null;
        }

        if(ch >= 'a' && ch <= 'z'){
            // ASCII lowercase minus 32 is uppercase, e.g. 'a' (97) becomes 'A' (65); getStringBuf
            // does the same for the letters that follow.
            ch -= 32;
            token = paramToken();
        }else if ( ch >= 'A'  && ch <= 'Z'){
            token = paramToken();
        }else if(ch >= '\u4e00' && ch <= '\u9fa5' || ch == '（' || ch == '）' || (parentType == TokenType.FROM && ch >= '0' && ch <= '9')){
            // Under FROM, a name may start with a digit, e.g. "FROM 2024_sales".
            token = paramToken();
        }else if( ch == '`'){
            token = paramMysqlToken();
        }else if( ch == '\''){
            token = strToken();
        }else if ( ch >= '0' && ch <= '9'){
            // Digits reach this branch only outside FROM, because the FROM case above is tested
            // first.
            token = numberToken();
        }else if (',' == ch) {
            return comma;
        } else if ('.' == ch) {
            return point;
        } else if ('(' == ch) {
            token = new BracketToken();
            token.parse(this);
            tokenTranFuncToken(token);
        }else if(')' == ch){
            return rightBracket;
        }else if(';' == ch){
            //sql结束
            return null;
        }else if(':' == ch){
            // '::' is checked before ':' by looking at charAt(readIndex), the character after ch,
            // and consumed with nextChar.
            if(charAt(readIndex) == ':'){
                nextChar();
                return doubColon;
            }
            return colon;
        }else if(ch == '#'){
            if(charAt(readIndex) == '{'){
                return sqlParamToken(true);
            }
            return expressToken();
        }else if(ch == '$' && charAt(readIndex) == '{'){
            return sqlParamToken(false);
        }else if (ch == '_') {
            token = paramToken();
        } else {
            token = operatorToken();
            if(token == null){
                //返回运算符之外的字符,如~
                return new SignToken(TokenType.COUNT, String.valueOf(ch));
            }
        }
        return token;
    }






    /**
     * Maps the current character to a shared operator token; a second character is looked at
     * through charAt(readIndex) and consumed only on a match, e.g. '<' then '>' gives notEqOra,
     * '<' then a space gives less. Unknown characters give null.
     */
    private Token operatorToken(){
        switch (ch){
            case '%' : return mod;
            case '&' :
                if( charAt(readIndex) == '&'){
                    nextChar();
                    return and;
                }
                return singleAnd;
            case '*':
                return mulToken();
            case '+':
                return add;
            case '-':
                return subToken();
            case '/':
                return extendToken();
            case '<':
                if( charAt(readIndex) == '='){
                    nextChar();
                    return lessOrEq;
                }
                if(charAt(readIndex) == '>'){
                    nextChar();
                    return notEqOra;
                }
                return less;
            case '=':
                return eq;
            case '>' :
                if(charAt(readIndex) == '='){
                    nextChar();
                    return moreOrEq;
                }
                return more;
            case '|':
                if( charAt(readIndex) == '|'){
                    nextChar();
                    return or;
                }
                return singleOr;
            case '!':
                if(charAt(readIndex) == '='){
                    nextChar();
                    return notEq;
                }
                return not;
            case '?' : return quest;
        }
        return null;
    }

    /**
     * Peeks without consuming; when the next non-blank character is '(', the token becomes the
     * name of a FuncToken whose parse continues from this lexer, otherwise it is returned
     * unchanged.
     */
    private Token tokenTranFuncToken(Token token){
        if( peekNextEffChar() == '('){
            FuncToken funcToken = new FuncToken();
            funcToken.setFuncName(token);
            funcToken.parse(this);
            return funcToken;
        }
        return token;
    }


    /**
     * <h3>解析字符串</h3>
     * @return 字符串token
     */
    private Token strToken(){
        buf.setLength(0);
        buf.append(ch);
        while (true){
            nextChar();
            if(ch == EOF){
                break;
            }
            buf.append(ch);
            // charAt(readIndex - 2) is the character before the quote just read, so in 'it\'s'
            // only the last quote ends the string; with no closing quote the string runs to EOF.
            if(ch == '\'' && charAt(readIndex - 2) != '\\'){
                break;
            }
        }

        // FORMAT_SOURCE returns the source slice including both quotes.
        return new StrToken(buf.toString(SqlParse.SqlFormat.FORMAT_SOURCE.getFormat()));
    }

    /**
     * <h3>解析数字，包括小数点</h3>
     * @return 数字token
     */
    private Token numberToken(){
        buf.setLength(0);
        buf.append(ch);
        char next;
        boolean hasPoint = false;
        while (true){
            nextChar();
            if( ch == EOF){
                break;
            }
            // A point joins the number only when a digit follows it, otherwise backChar leaves it
            // to be read as its own token: 12.a gives 12 and then a point. Each point is checked
            // alone, so 1.2.3 is read as one token.
            if( ch == '.'){
                next = charAt(readIndex);
                if(ch == EOF){
                    break;
                }
                if (next <= '9' && next >= '0'){
                    hasPoint = true;
                }else{
                    backChar();
                    break;
                }
            }else if(ch <= '9' && ch >= '0'){
                // 数字
            }else {
                // backChar makes the character after the number start the next token, e.g. 12abc
                // gives 12 and then the identifier ABC.
                backChar();
                break;
            }
            buf.append(ch);
        }

        return new NumToken(buf.toString(),hasPoint);
    }

    /**
     * Reads from '#' or '$' through the closing '}', or to the end of the text if there is none,
     * and returns the source slice, so #{id} stays #{id} whatever the format; '#{' gives a
     * PrepareParamToken and '${' a SqlParamToken.
     */
    private Token sqlParamToken( boolean isPrepare){
        buf.setLength(0);
        buf.append(ch);
        while (hasNext()){
            nextChar();
            buf.append(ch);
            if(ch == '}'){
                break;
            }
        }

        String param = buf.toString(SqlParse.SqlFormat.FORMAT_SOURCE.getFormat());
        return isPrepare ? new PrepareParamToken(param) : new SqlParamToken(param);
    }


    /** 解析 # 开头的表达式 */
    private Token expressToken(){
        // isHalf makes paramToken return the next word as a plain ParamToken with no keyword
        // lookup; nextToken skips blanks first, so '# if' reads like '#if'.
        isHalf = true;
        Token next = nextToken();
        isHalf = false;
        if(TokenType.END.getKeywords().equals(next.toString())){
            return SqlTokens.END_EXPR;
        }
        // The word is already uppercased, so "#if" looks up "#IF". #ELSE is a no-state keyword.
        // With no such keyword, the '#' is dropped and the word is returned alone.
        Token token = getStateKeywordsToken("#" + next.toString());
        if (token == null) {
            Token noState = getNoStateKeywordsToken("#" + next.toString());
            return noState != null ? noState : next;
        } else {
            token.parse(this);
            return token;
        }
    }



    /**
     * Extends the buffer over identifier characters: letters uppercased, digits, '_', '.', CJK
     * characters and full-width brackets, plus '-' under FROM. Since '.' is included, a.b is read
     * as one word A.B; the first other character is pushed back with backChar.
     */
    private StringBuf getStringBuf(){
        buf.setLength(0);
        buf.append(ch);
        while (true){
            nextChar();
            if(ch == EOF){
                break;
            }
            if(ch >= 'a' && ch <= 'z'){
                ch -= 32;
            }else if((ch >= '\u4e00' && ch <= '\u9fa5') || ch == '.' || ch == '（' || ch == '）'|| ch == '_' || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || (parentType == TokenType.FROM && ch == '-')){

            }else{
                backChar();
                break;
            }
            buf.append(ch);
        }
        return buf;
    }

    /**
     * <h3> 解析标识符 </h3>
     * 标识符 ,字段名 ,参数名 ,表名等解析
     * @return 返回参数类型或者 各种类型
     */
    private Token paramToken(){
        StringBuf paramBuf = getStringBuf();
        if(isHalf){
            return new ParamToken(paramBuf.toString());
        }
        String param = paramBuf.toString();
        // Keywords are matched on the uppercased buffer. Only plain identifiers are re-rendered
        // lowercase or in source case; FORMAT_UPPER keeps the buffer. The text is taken here,
        // before a half-keyword look-ahead reuses the buffer.
        String paramText = format.getFormat() > 0 ? paramBuf.toString(format.getFormat()) : param;
        /**
         * 状态关键字
         */
        Token token = getStateKeywordsToken(param);
        if( token != null){
            // IF followed by '(' is the IF function, so it is built as a FuncToken instead of the
            // state keyword.
            if("IF".equals(param) && peekNextEffChar() == '('){
                return tokenTranFuncToken(new ParamToken(param));
            }
            // WITH is also the first word of WITH RECURSIVE.
            if(token instanceof HalfToken){
                token = ((HalfToken) token).getFullToken(this);
            }
            token.parse(this);
            return token;
        }
        /**
         * 无状态关键字
         */
        token = getNoStateKeywordsToken(param);
        if( token != null){
            // A no-state half keyword whose getFullToken returns null is dropped, and the word
            // falls through to the identifier path below.
            if(token instanceof HalfToken){

                token = ((HalfToken) token).getFullToken(this);
                if(token != null){
                    token.parse(this);
                    return token;
                }
            }else {
                token.parse(this);
                return token;
            }
        }

        // A word that is not a keyword is rendered by format: written Amount, it gives AMOUNT
        // under FORMAT_UPPER, amount under FORMAT_LOWER and Amount under FORMAT_SOURCE.
        ParamToken paramToken = new ParamToken(paramText);
        return tokenTranFuncToken(paramToken);
    }


    /**
     *  <h3>解析注释</h3>
     *  /`comment`/ 注释, 以及 /`+ hint`/ 扩展
     * @return 注释之后的token,没有括号
     */
    private Token extendToken(){
        // mark saves the position just after '/', so a slash that opens no comment can be undone
        // by markReset.
        mark();
        nextEffChar();
        // nextEffChar skips blanks, so '/ *' also opens a comment and '/ * +' a hint.
        if(ch == '*' ){
            nextEffChar();
            if(ch == '+'){
                // /*+ 形式的扩展
                ExtendToken token = new ExtendToken();
                token.parse(this);
                return token;
            }
            else{
                while (ch != EOF){
                    if( ch == '*' ){
                        nextEffChar();
                        if(ch == '/'){
                            return nextToken();
                        }
                    }
                    nextChar();
                }
                return null;
            }
        }else{
            /** 如果不是常规注释，将读取下标重置到'/'后继续解析 */
            markReset();
            return division;
        }
    }

    /**
     * <h3>处理 -- 注释</h3>
     * --注释
     * @return 注释后的下一个token,没有括号
     */
    private Token subToken(){
        // A second '-' makes a line comment: characters are consumed up to and including the
        // newline or EOF, then the next token is returned.
        if(charAt(readIndex) == '-'){
            do {
                nextChar();
            }while (ch != '\n' && ch != EOF);
            return nextToken();
        }
        return sub;
    }

    /**
     * <h3>处理 select *</h3>
     * @return 列通配符或乘号
     */
    private Token mulToken() {
        // buf still holds the last word any reader buffered; if that text names a TokenType
        // constant, '*' is the column wildcard. Otherwise valueOf throws IllegalArgumentException,
        // caught below: in 2 * 3 the buffer holds 2, which no enum constant can be named.
        TokenType bufTokenType = null;
        try {
            // 上一个读取的词是关键字时，*号视为列通配符
            bufTokenType = TokenType.valueOf(buf.toString());
        } catch (Exception exception) {

        }
        if (null != bufTokenType) {
            return columns;
        }
        return mul;
    }

    /**
     * 处理`表名`
     */
    private Token paramMysqlToken() {
        // Reads from the opening backtick through the closing one or to the end of the text. These
        // characters are not uppercased, so FORMAT_UPPER (code 0) keeps `Order` as written while
        // FORMAT_LOWER gives `order`.
        buf.setLength(0);
        buf.append(ch);
        while (hasNext()){
            nextChar();
            buf.append(ch);
            if(ch == '`'){
                break;
            }
        }

        return new MySqlParamToken(buf.toString(format.getFormat()));
    }


}
