/*
 * Defines the token kinds of the SQL parser, each carrying a group number and, for some, a fixed
 * keyword text. Parsers test group membership by comparing getValue() with a group constant such
 * as STATE_KEYWORDS, LOGIC or COMPARE, so these constants act both as kinds and as group markers.
 * The keywords field stays null for constants built with the one-argument constructor.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public enum TokenType {

    /**
     * 结构化逻辑
     * 0 头结点
     * 1 一级状态关键字：主要决定语句结构
     * 2 二级状态关键字：语句从属于一级状态关键字，常见于一级状态关键字跨度长时候二级逻辑
     * 3 半词：只是包含关键字的一个半词
     * 4 解析关键字：不作为SQL语句存在，主要服务解析
     *
     * 条件逻辑
     * 9 标识后面紧跟着的是条件逻辑
     * 10 具体条件逻辑实现，所有属于Condition的节点都有这个value
     * 11 标识后面紧跟着表达式，表达式内逻辑参考Expr
     * 12 标识后面紧跟着逻辑节点
     * 表达式逻辑：以条件逻辑为起始，后续一直处理为表达式，直至命中终止关键字
     *
     * 符号
     * 15 符号
     *
     * 参数节点
     * 20 参数
     *
     * **/
    HEAD(0),
    /**
     * Group marker for first-level keywords; the constants below copy its number, which works
     * because it is declared above them, and parsers end a clause when a token of this number
     * arrives.
     */
    STATE_KEYWORDS(1)  ,
    SELECT(STATE_KEYWORDS.getValue()),
    FROM(STATE_KEYWORDS.getValue()),
    WHERE(STATE_KEYWORDS.getValue()),
    GROUP_BY(STATE_KEYWORDS.getValue())  ,
    HAVING(STATE_KEYWORDS.getValue())   ,
    ORDER_BY(STATE_KEYWORDS.getValue()) ,
    LIMIT(STATE_KEYWORDS.getValue())    ,
    JOIN(STATE_KEYWORDS.getValue())    ,
    LEFT_JOIN(STATE_KEYWORDS.getValue())    ,
    RIGHT_JOIN(STATE_KEYWORDS.getValue())    ,
    ON(STATE_KEYWORDS.getValue())    ,
    WHEN(STATE_KEYWORDS.getValue())    ,
    THEN(STATE_KEYWORDS.getValue())    ,
    ELSE(STATE_KEYWORDS.getValue())    ,
    INSERT(STATE_KEYWORDS.getValue()),
    UPDATE(STATE_KEYWORDS.getValue()),
    SET(STATE_KEYWORDS.getValue()),
    DELETE(STATE_KEYWORDS.getValue()),
    UNION_ALL(STATE_KEYWORDS.getValue()),
    UNION(STATE_KEYWORDS.getValue()),
    WITH(STATE_KEYWORDS.getValue()),
    WITH_RECURSIVE(STATE_KEYWORDS.getValue()),
    START_WITH(STATE_KEYWORDS.getValue()),
    CONNECT_BY(STATE_KEYWORDS.getValue(),"CONNECT BY"),
    IF(STATE_KEYWORDS.getValue(),"IF"),
    FOR(STATE_KEYWORDS.getValue(),"FOR"),
    /**
     * Group marker for second-level keywords such as TABLE, AS and DISTINCT, which belong to a
     * first-level clause and do not end it.
     */
    NO_STATE_KEYWORDS(2),
    TABLE(NO_STATE_KEYWORDS.getValue()),
    SELECT_FIELD(NO_STATE_KEYWORDS.getValue()),
    UPDATE_FIELD(NO_STATE_KEYWORDS.getValue()),
    AS(NO_STATE_KEYWORDS.getValue()),
    BY(NO_STATE_KEYWORDS.getValue()),
    DISTINCT(NO_STATE_KEYWORDS.getValue()),
    ASC(NO_STATE_KEYWORDS.getValue()),
    DESC(NO_STATE_KEYWORDS.getValue()),
    WITH_AS(NO_STATE_KEYWORDS.getValue()),
    BEGIN(NO_STATE_KEYWORDS.getValue()),
    END(NO_STATE_KEYWORDS.getValue(),"END"),
    NOCYCLE(NO_STATE_KEYWORDS.getValue()),
    PRIOR(NO_STATE_KEYWORDS.getValue()),
    HALF(3),
    IF_EXPR(4,"#IF"),
    ELSE_EXPR(4,"#ELSE"),
    FOR_EXPR(4,"#FOREACH"),
    END_EXPR(4,"#END"),
    CONDITION(9),
    CONDITIONS(9),
    BRACKET_CONDITION(CONDITION.getValue()),
    LIKE(10),
    NOT_LIKE(10),
    BETWEEN(10),
    BETWEEN_AND(10),
    IN(10),
    /**
     * COMPARE shares value 10 with LIKE, IN, BETWEEN and the rest, so a value test against
     * COMPARE, as UpdateField does for its operator, accepts any of them.
     */
    COMPARE(10),
    NOT_IN(10),
    IS_NOT(10),
    CASE_WHEN(10),
    /**
     * EXISTS and NOT_EXISTS, like BRACKET_CONDITION, take the value 9 of CONDITION rather than 10.
     */
    EXISTS(CONDITION.getValue()),
    NOT_EXISTS(CONDITION.getValue()),
    COUNT(11),
    ADD(11),
    STAR(11),
    DIVISION(11),
    OR(12),
    AND(12),
    NOT(12),
    /**
     * LOGIC shares 12 with OR, AND and NOT; WhereToken splits conditions on any token of this
     * value.
     */
    LOGIC(12),
    COMMA(15),
    POINT(15),
    COLON(15),
    DOUB_COLON(15),
    BracketTokenLeft(15),
    BracketTokenRight(15),
    SQL_END(15,";"),
    PARAM(20),
    SQL_PARAM(20),
    PREPARE_PARAM(20),
    EXPR(20),
    EXTEND(20),
    FUNC(20),
    NUM(20),
    STR(20),
    ;

    int value;
    String keywords;

    TokenType(int value){
        this.value = value;
    }

    TokenType(int value,String keywords){
        this.value = value;
        this.keywords = keywords;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so a change here is seen by every parser using
     * the constant and also alters group tests built on getValue().
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
