/*
 * Holds the read position over one SQL text for a concrete lexer. nextChar and nextEffChar advance
 * readIndex and leave the character at readIndex - 1 in ch, while charAt(readIndex) and
 * peekNextEffChar look ahead without moving. Whitespace skipping counts newlines into line, and
 * mark and markReset let a reader try a reading and roll it back. Punctuation and operators are
 * shared static tokens, StringBuf collects the current word, and keyword lookups go to the Tokens
 * table.
 */
package kd.ai.chatbi.utils.sql.parse.lexer;

import kd.ai.chatbi.utils.sql.parse.token.KeywordsNoStateToken;
import kd.ai.chatbi.utils.sql.parse.token.OperToken;
import kd.ai.chatbi.utils.sql.parse.token.SignToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.tokens.Tokens;

/**
 *  <h3>sql语法词法解析抽象类</h3>
 *
 */
public abstract class Lexer implements TokenIterator {
    /** 解析的语句 */
    String text;
    /** 读取下标 */
    int readIndex;
    /** 一次准备解析的下标 */
    int markIndex;
    /** 读取到的行数 */
    int line = 1;
    /** 是否是词组， 在很多表达式中， 字符串是否是关键字的一部分，需要此值判断 */
    boolean isHalf;
    /** 当前字符 */
    char ch;
    /**
     *  文件结束标记
     */
    static final byte EOF = 26;
    /**
     * While this is FROM, SqlLexer also starts an identifier on a digit and allows '-' inside
     * names.
     */
    TokenType parentType;
    /**
     * One buffer reused for every word; each scan restarts it with setLength(0), so its text is
     * only valid until the next scan.
     */
    StringBuf buf = new StringBuf();

    /**
     * Shared instances: the lexer returns the same object each time the symbol occurs, and
     * SqlParse links statement ends to sqlEnd.
     */
    public static Token comma = new SignToken(TokenType.COMMA,",");
    public static Token point = new SignToken(TokenType.POINT,".");
    public static Token columns = new SignToken(TokenType.STAR,"*");
    public static Token leftBracket = new SignToken(TokenType.BracketTokenLeft,"(");
    public static Token rightBracket = new SignToken(TokenType.BracketTokenRight,")");

    public static Token colon = new OperToken(TokenType.COLON,":");
    public static Token doubColon = new OperToken(TokenType.COUNT,"::");
    public static Token add = new OperToken(TokenType.COUNT,"+");
    public static Token sub = new OperToken(TokenType.COUNT,"-");
    /**
     * mul and columns both stand for '*'; SqlLexer picks columns (STAR) or mul (COUNT) from the
     * last buffered word.
     */
    public static Token mul = new OperToken(TokenType.COUNT,"*");
    public static Token division = new OperToken(TokenType.COUNT,"/");
    public static Token mod = new OperToken(TokenType.COUNT,"%");
    public static Token quest = new OperToken(TokenType.COUNT,"?");
    public static Token wave = new OperToken(TokenType.COUNT,"~");
    public static Token singleOr = new OperToken(TokenType.LOGIC,"|");
    public static Token not = new OperToken(TokenType.LOGIC,"!");
    public static Token or = new OperToken(TokenType.LOGIC,"||");
    public static Token singleAnd = new OperToken(TokenType.LOGIC,"&");
    public static Token and = new KeywordsNoStateToken(TokenType.AND,"&&");
    public static Token more = new OperToken(TokenType.COMPARE,">");
    public static Token less = new OperToken(TokenType.COMPARE,"<");
    public static Token eq = new OperToken(TokenType.COMPARE,"=");
    public static Token moreOrEq = new OperToken(TokenType.COMPARE,">=");
    public static Token lessOrEq = new OperToken(TokenType.COMPARE,"<=");
    public static Token notEq = new OperToken(TokenType.COMPARE,"!=");
    public static Token notEqOra = new OperToken(TokenType.COMPARE,"<>");
    public static Token sqlEnd = new SignToken(TokenType.SQL_END,";");

    Tokens tokens;


    public Lexer(String text , Tokens tokens){
        this.text = text;
        this.tokens = tokens;
    }


    /**
     *  <h3>取语句中指定下标的字符</h3>
     *  超出长度时返回EOF
     * @param index 下标
     * @return 字符
     */
    public char charAt(int index){
        // Past the end EOF is returned instead of throwing, so lookahead such as charAt(readIndex)
        // may run off the text; a negative index still reaches String.charAt and throws.
        if(index < text.length()){
            return text.charAt(index);
        }
        return EOF;
    }

    /**
     *  <h3>获取下一个字符</h3>
     *  如果到头了，ch 置为EOF，将readerIndex下标增加一
     */
    public void nextChar(){
        ch = charAt(readIndex);
        readIndex ++ ;
    }

    public int getReadIndex() {
        return readIndex;
    }

    public void backChar(){
        // Only the index moves back; ch keeps the character that the next read will return again.
        readIndex--;
    }



    /**
     *  <h3>获取下一个有效字符</h3>
     *  解析表达式， 空格啥的需要忽略掉。
     *  并将 readerIndex下标移动到下一个有效字符的后一位
     *  并吧 ch 置为此字符
     */
    public void nextEffChar(){
        ch =  charAt(readIndex);
        while (isNotEffChar(ch)){
            ch = charAt( ++ readIndex );
        }
        readIndex ++ ;
    }

    /**
     *  <h3>获取下一个有效字符</h3>
     *  解析表达式， 空格啥的需要忽略掉。
     *  readerIndex  is  unchanged
     * @return 下一个有效字符
     */
    public char peekNextEffChar(){
        // readIndex and line stay put; the advancing read counts the newlines passed over here.
        int i = readIndex;
        int peekLine = line;
        char dest = charAt(i);
        while (isNotEffChar(dest)){
            dest = charAt(++ i);
        }
        line = peekLine;
        return dest;
    }

    /**
     *  <h3>判断是否是非有效字符</h3>
     * @param ch 目标字符
     * @return 是否为空白字符
     */
    public boolean isNotEffChar(char ch){
        // A newline is counted here, so any skip through this method updates line, including peeks
        // that then restore it.
        if( '\n' == ch){
            line ++;
            return true;
        }
        return  ' ' == ch || '\t' == ch || '\b' == ch || '\r' == ch ;
    }

    public String getText() {
        return text;
    }

    public char getCur(){
        return ch;
    }

    /** 一次准备读取 */
    public int mark(){
        this.markIndex = readIndex;
        return markIndex;
    }

    /** 准备读取后， 再次重置 */
    public void markReset(){
        // -1 means no pending mark, so a second reset without a new mark or setMark leaves
        // readIndex alone; ch is not restored.
        if(this.markIndex != -1){
            this.readIndex = markIndex;
            this.markIndex = -1;
        }
    }

    public void setMark(int mark){
        this.markIndex = mark;
    }

    public boolean hasNext(){
        return readIndex < text.length();
    }

    /**
     * <h3> 解析状态关键字</h3>
     * @param keywords 关键字
     * @return 对应的token
     */
    public Token getStateKeywordsToken(String keywords) {
        return tokens.getStateKeywordsToken(keywords);
    }


    /**
     * <h3> 解析无状态关键字</h3>
     * @param keywords 关键字
     * @return 对应的token
     */
    public Token getNoStateKeywordsToken(String keywords) {
        return tokens.getNoStateKeywordsToken(keywords);
    }

    public void setHalf(boolean isHalf){
        this.isHalf = isHalf;
    }


    public TokenType getParentType(){
        return parentType;
    }

    public void setParent(TokenType tokenType){
        parentType = tokenType;
    }


    /**
     * <h3>用于字符串拼接</h3>
     * 减少空间的无效拷贝.
     */
    public class StringBuf {
        /**
         * Source index of the first buffered character, taken by setLength from readIndex - 1,
         * where the current ch was read.
         */
        int start ;
        int len;
        char[] value = new char[128];

        public void setLength(int len){
            // setLength(0) is called with the first character already in ch, so start is its
            // position and toString(2) can cut the same span out of text.
            start = Lexer.this.readIndex - 1;
            this.len = len;
        }

        public void append(char ch){
            resize();
            value[len] = ch;
            len ++ ;
        }


        public void resize(){
            // Checked before every append, the array grows one slot early: with 128 slots it
            // doubles to 256 when len reaches 127, so len never reaches value.length.
            if(len == value.length - 1){
                char[] newValue = new char[value.length * 2];
                System.arraycopy(value, 0 , newValue , 0 , value.length);
                value = newValue;
            }
        }

        @Override
        public String toString(){
            return new String(value,0,len);
        }

        public boolean guess(){
            // The sum of the character codes is a cheap key for tokens.keywordsGuess; the same
            // letters in any order give the same sum, e.g. AS and SA both give 148.
            int sum = 0;
            for(int i=0;i<len;i++){
                sum += value[i];
            }
            return tokens.keywordsGuess(sum);
        }

        public String toString(int format){
            switch (format){
                case 1 :
                    return new String(value,0,len).toLowerCase();
                case 2 :
                    // Source slice of the same length, so the characters keep the case they were
                    // written in even when the buffer holds them uppercased; source select gives
                    // select although the buffer holds SELECT.
                    return Lexer.this.text.substring(start , start + len);
            }
            return new String(value,0,len);
        }

    }

}
