/*
 * Tests the visitors passed to SqlParse.parse. Each visitor either collects clause data into maps
 * of strings or changes the tree so that it prints differently. Helpers parse with visitors,
 * flatten printed SQL to single spaces so that layout does not matter, and build maps to compare
 * with the collected entries. Several tests print one tree through out with different OutContext
 * values: the parameters present in the context decide which conditions and #IF branches print,
 * while toString still prints the full tree. One test builds a query in code through SelectToken's
 * chained calls instead of parsing it.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.chatbi.utils.sql.parse.SqlParse;
import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.Condition;
import kd.ai.chatbi.utils.sql.parse.token.HeadToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.SelectToken;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.token.expr.IfExprToken;
import kd.ai.chatbi.utils.sql.parse.tokens.OracleTokens;

class VisitorTest {

    /**
     * Callers read a visitor's collected results only after parse returns.
     */
    private static HeadToken parse(String sql, TokenVisitor... visitors) {
        return new SqlParse().parse(sql, visitors);
    }

    /**
     * Turns every run of spaces, tabs or newlines into one space, so "SELECT a\n\tFROM t" becomes
     * "SELECT a FROM t" and expectations fit on one line.
     */
    private static String flat(Object sql) {
        return sql.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * Takes alternating keys and values, so kv must have an even length, or kv[i + 1] throws.
     * Comparing with a visitor's map uses Map.equals, which ignores entry order and the map class.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new java.util.TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void eachVisitorReadsItsClause() {
        // All nine visitors run on one parse of a statement that holds every clause they read.
        FieldVisitor fields = new FieldVisitor();
        TableVisitor tables = new TableVisitor();
        FormVisitor forms = new FormVisitor();
        ConditionVisitor conds = new ConditionVisitor();
        OnVisitor ons = new OnVisitor();
        GroupByVisitor groups = new GroupByVisitor();
        HavingVisitor havings = new HavingVisitor();
        OrderByVisitor orders = new OrderByVisitor();
        SelectVisitor select = new SelectVisitor();
        parse("select distinct a.x as k, count(b.y) as c from t1 a join t2 b on a.id = b.id"
                        + " left join t3 c on c.id = a.id where a.x in (1,2,3) and b.s in ('u','v')"
                        + " and (a.z = 1 or a.w between 2 and 5) and a.n is null and a.m is not null and a.k in (a.p, #{q})"
                        + " group by date_format(a.d, '%Y-%m') having count(distinct a.u) > 3"
                        + " order by c desc, sum(b.y)",
                fields, tables, forms, conds, ons, groups, havings, orders, select);

        // Field maps hold strings only; distinct is the text "false" even though the select is
        // DISTINCT.
        assertEquals(map("distinct", "false", "field_alias", "k", "field_name", "a.x"), fields.getFields().get(0));
        // An aggregate field adds agg and func_field, which holds the whole call as JSON array
        // text.
        assertEquals(map("agg", "count", "distinct", "false", "field_alias", "c", "field_name", "b.y",
                "func_field", "[\"count(b.y)\"]"), fields.getFields().get(1));
        // The statement's DISTINCT is reported by SelectVisitor, not in the field maps.
        assertTrue(select.isDistinct());

        // TableVisitor lists every table with its alias but no join kind.
        assertEquals(Arrays.asList(map("table_name", "t1", "table_alias", "a"), map("table_name", "t2", "table_alias", "b"),
                map("table_name", "t3", "table_alias", "c")), tables.getTableNames());
        // FormVisitor adds "connect" with the join keyword as written in upper case.
        assertEquals(map("table_name", "t2", "table_alias", "b", "connect", "JOIN"), forms.getTableNames().get(1));
        assertEquals(map("table_name", "t3", "table_alias", "c", "connect", "LEFT JOIN"), forms.getTableNames().get(2));
        // The first table also has an entry, though its fields are not checked here.
        assertEquals(3, forms.getTableNames().size());

        // IN values are joined by commas without spaces.
        assertEquals("1,2,3", conds.getConditions().get(0).get("field_value"));
        // The quotes around 'u' and 'v' are dropped. A condition after the first one carries its
        // connector.
        assertEquals(map("connect", "AND", "field_name", "b.s", "field_value", "u,v", "op", "IN"), conds.getConditions().get(1));
        // A bracketed group becomes one entry whose inner_field is JSON of its own conditions. The
        // first inner condition has no connect key, and the BETWEEN bounds 2 and 5 become "2,5".
        assertEquals("[{\"field_name\":\"a.z\",\"field_value\":\"1\",\"op\":\"=\"},"
                        + "{\"connect\":\"OR\",\"field_name\":\"a.w\",\"field_value\":\"2,5\",\"op\":\"BETWEEN\"}]",
                conds.getConditions().get(2).get("inner_field"));
        assertEquals("IS NULL", conds.getConditions().get(3).get("op"));
        assertEquals("IS NOT NULL", conds.getConditions().get(4).get("op"));
        // An IN list that mixes a column with #{q} keeps both as written.
        assertEquals("a.p,#{q}", conds.getConditions().get(5).get("field_value"));

        // getOnConditions gives one list per join, so get(1).get(0) is the first condition of the
        // LEFT JOIN's ON. Null values are removed before comparing.
        assertEquals(map("field_name", "c.id", "field_value", "a.id", "op", "="), withoutNulls(ons.getOnConditions().get(1).get(0)));
        // For a function in GROUP BY, the function name goes in agg, the first argument in
        // field_name, and the remaining arguments in param as JSON text that keeps their quotes.
        assertEquals("date_format", groups.getGroupBys().get(0).get("agg"));
        assertEquals("[\"'%Y-%m'\"]", String.valueOf(groups.getGroupBys().get(0).get("param")));
        assertEquals("a.d", groups.getGroupBys().get(0).get("field_name"));
        // count(distinct a.u) in HAVING sets distinct to "true", and the compared value and
        // operator go into field_value and op.
        assertEquals(map("agg", "count", "distinct", "true", "field_name", "a.u", "field_value", "3", "op", ">"),
                withoutNulls(havings.getHavings().get(0)));
        assertEquals("DESC", orders.getOrderBys().get(0).get("op"));
        assertEquals("sum", orders.getOrderBys().get(1).get("agg"));
    }

    /**
     * Removes entries with null values from the visitor's own map in place, so the expectation
     * lists only keys that have values.
     */
    private static Map<String, String> withoutNulls(Map<String, String> m) {
        m.values().removeIf(v -> v == null);
        return m;
    }

    @Test
    void limitPutsOffsetFirst() {
        // Both "limit 10, 20" and "limit 20 offset 10" give the offset first and then the row
        // count: ["10", "20"].
        LimitVisitor comma = new LimitVisitor();
        parse("select a from t limit 10, 20", comma);
        LimitVisitor offset = new LimitVisitor();
        parse("select a from t limit 20 offset 10", offset);
        assertEquals(Arrays.asList("10", "20"), comma.getLimit());
        assertEquals(Arrays.asList("10", "20"), offset.getLimit());
    }

    @Test
    void preparedParamsPrintAsQuestionMarks() {
        // Every #{...} prints as ?, in the select list as well as in WHERE, and a non-ASCII name
        // is handled the same way.
        assertEquals("SELECT ? AS x FROM t WHERE a = ? AND b = ?",
                flat(parse("select #{p0} as x from t where a = #{p1} and b = #{名称}", new PrepareParamVisitor())));
        // Only the parameter turns into ?; the literal 1 stays.
        assertEquals("INSERT INTO t(a, b) VALUES (?, 1)", flat(parse("insert into t(a,b) values(#{a}, 1)", new PrepareParamVisitor())));
        assertEquals("UPDATE t SET a = ? WHERE b = ?", flat(parse("update t set a = #{x} where b = #{y}", new PrepareParamVisitor())));
    }

    @Test
    void whereKeepsConditionsWithParamsInContext() {
        // With WhereConditionVisitor, out(context) keeps only those WHERE conditions whose
        // parameter is present in the context.
        HeadToken head = parse("select x from t where a = #{a} and b = #{名称} and c = #{c}",
                new PrepareParamVisitor(), new WhereConditionVisitor());
        OutContext context = new OutContext();
        context.put("名称", 1);
        context.put("c", 2);
        // "a" is not in the context, so "a = ?" is dropped together with the AND that joined it to
        // b.
        assertEquals("SELECT x FROM t WHERE b = ? AND c = ?", flat(head.out(context)));
        // The names of the kept parameters are stored under "#result" in the order they print,
        // matching the ? marks.
        assertEquals(Arrays.asList("名称", "c"), context.get("#result"));
        // An empty context drops every condition and the WHERE keyword itself.
        assertEquals("SELECT x FROM t", flat(head.out(new OutContext())));
        // toString ignores any context and prints all the conditions.
        assertEquals("SELECT x FROM t WHERE a = ? AND b = ? AND c = ?", flat(head));
    }

    @Test
    void startWithBecomesWithRecursive() {
        // Under OracleTokens, StartWithVisitor rewrites START WITH / CONNECT BY as WITH RECURSIVE
        // tab1. The first half is the query with the START WITH condition added to its WHERE. The
        // second half joins tab1 to the query without that condition, aliased tab2, using an ON
        // built from CONNECT BY in which the PRIOR column belongs to tab1.
        SqlParse oracle = new SqlParse(new OracleTokens());
        assertEquals("WITH RECURSIVE tab1 AS ( SELECT * FROM t1 WHERE state = 'NY' UNION ALL SELECT tab2.* FROM tab1"
                        + " JOIN ( SELECT * FROM t1 ) tab2 ON tab1.state = tab2.parent_state ) SELECT * FROM tab1",
                flat(oracle.parse("SELECT * FROM t1 START WITH state='NY' CONNECT BY PRIOR state = parent_state",
                        new TokenVisitor[]{new StartWithVisitor()})));
        // PRIOR on the right side gives the same ON, tab1.id = tab2.parent_id, and the ORDER BY
        // moves to the outer SELECT.
        assertEquals("WITH RECURSIVE tab1 AS ( SELECT id FROM t WHERE a = 1 AND parent_id = 0 UNION ALL SELECT tab2.*"
                        + " FROM tab1 JOIN ( SELECT id FROM t WHERE a = 1 ) tab2 ON tab1.id = tab2.parent_id )"
                        + " SELECT * FROM tab1 ORDER BY id",
                flat(oracle.parse("select id from t where a = 1 start with parent_id = 0 connect by parent_id = prior id order by id",
                        new TokenVisitor[]{new StartWithVisitor()})));
        // The joins and the BETWEEN condition are kept in both copies of the query.
        assertEquals("WITH RECURSIVE tab1 AS ( SELECT o.id FROM org o LEFT JOIN area r ON r.id = o.area_id"
                        + " WHERE lvl BETWEEN 1 AND 5 AND parent_id = 0 UNION ALL SELECT tab2.* FROM tab1 JOIN ( SELECT o.id"
                        + " FROM org o LEFT JOIN area r ON r.id = o.area_id WHERE lvl BETWEEN 1 AND 5 ) tab2"
                        + " ON tab1.id = tab2.parent_id ) SELECT * FROM tab1",
                flat(oracle.parse("select o.id from org o left join area r on r.id = o.area_id where lvl between 1 and 5"
                        + " start with parent_id = 0 connect by prior id = parent_id", new TokenVisitor[]{new StartWithVisitor()})));
        // An extra CONNECT BY condition, status = 1, goes only into the WHERE of the tab2
        // subquery, not into the first half.
        assertEquals("WITH RECURSIVE tab1 AS ( SELECT id FROM t WHERE parent_id = 0 UNION ALL SELECT tab2.* FROM tab1"
                        + " JOIN ( SELECT id FROM t WHERE status = 1 ) tab2 ON tab1.id = tab2.parent_id ) SELECT * FROM tab1",
                flat(oracle.parse("select id from t start with parent_id = 0 connect by prior id = parent_id and status = 1",
                        new TokenVisitor[]{new StartWithVisitor()})));
    }

    @Test
    void queryBuiltInCode() {
        // The condition is built by hand from two ParamTokens around Lexer.eq; both constructor
        // arguments are null.
        Condition cond = new Condition(null, null);
        cond.addToken(new ParamToken("a.id"));
        cond.addToken(Lexer.eq);
        cond.addToken(new ParamToken("b.aid"));
        // field with a second argument prints that argument as the alias, and from, join, on and
        // cond chain into one statement.
        SelectToken select = new SelectToken().field("a.id").field("b.name", "n");
        select.from("t_a").join("t_b", "b").on().cond(cond);
        assertEquals("SELECT a.id, b.name AS n FROM t_a JOIN t_b b ON a.id = b.aid", flat(select));
    }

    @Test
    void ifBranchChosenByContext() {
        // #IF, #ELSE IF, #ELSE and #END pick a branch by whether the named parameter is present in
        // the context given to out.
        HeadToken head = parse("select x from t where k = 1 #IF(#{b}) and b = #{b} #ELSE IF(#{c}) and c = #{c}"
                + " #ELSE and d = 0 #END and e = 2", new PrepareParamVisitor());
        OutContext b = new OutContext();
        b.put("b", 1);
        OutContext c = new OutContext();
        c.put("c", 1);
        // With b present, the first branch prints.
        assertEquals("SELECT x FROM t WHERE k = 1 AND b = ? AND e = 2", flat(head.out(b)));
        // With only c present, the #ELSE IF branch prints.
        assertEquals("SELECT x FROM t WHERE k = 1 AND c = ? AND e = 2", flat(head.out(c)));
        // With neither present, the #ELSE branch prints.
        assertEquals("SELECT x FROM t WHERE k = 1 AND d = 0 AND e = 2", flat(head.out(new OutContext())));
        // toString prints the first branch.
        assertEquals("SELECT x FROM t WHERE k = 1 AND b = ? AND e = 2", flat(head));
        // An #IF without #ELSE adds nothing when its parameter is missing.
        assertEquals("SELECT x FROM t WHERE a = 1", flat(parse("select x from t where a = 1 #IF(#{b}) and b = #{b} #END")
                .out(new OutContext())));
        // a copy of the #IF token has its own branches
        HeadToken single = parse("select x from t where a = 1 #IF(#{b}) and b = #{b} #END");
        // The first child under WHERE is a Condition, and child 1 of its right side is the #IF
        // token.
        Condition cond = (Condition) single.childAt(0).getNextUntil(TokenType.WHERE).childAt(0);
        ((IfExprToken) cond.getRight().childAt(1).deepCopy()).getIfDos().clear();
        // Clearing the copy's branches leaves the original's branch in place. Without
        // PrepareParamVisitor, the parameter prints as "#{b}".
        assertEquals("SELECT x FROM t WHERE a = 1 AND b = #{b}", flat(single));
    }
}
