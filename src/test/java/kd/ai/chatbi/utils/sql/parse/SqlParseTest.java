/*
 * Tests that SqlParse turns SQL text into a token tree whose toString prints a fixed layout:
 * keywords upper-cased, one clause per line, and subqueries indented by a tab and closed by ")" on
 * a line of their own. Most cases go through assertSql, which compares the whole printed tree with
 * the expected lines. Other cases cover the formats that change identifier case, several
 * statements split by semicolons, and deep copies that must print exactly like the tree they were
 * copied from. No test shares state with another; each builds its own SqlParse.
 */
package kd.ai.chatbi.utils.sql.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.ai.chatbi.utils.sql.parse.lexer.SqlLexer;
import kd.ai.chatbi.utils.sql.parse.token.Conditions;
import kd.ai.chatbi.utils.sql.parse.token.HeadToken;
import kd.ai.chatbi.utils.sql.parse.tokens.SqlTokens;

class SqlParseTest {

    /**
     * The expected lines are joined with "\n" into one string, so every line break, tab and space
     * must match, including the doubled spaces some clauses print.
     */
    private static void assertSql(String sql, String... expectedLines) {
        assertEquals(String.join("\n", expectedLines), new SqlParse().parse(sql).toString());
    }

    @Test
    void selectWithJoinsFunctionsAndDistinct() {
        // Each JOIN or LEFT JOIN takes its own line, and its ON condition goes on the next line.
        assertSql("select distinct a.x, sum(b.y) as total from t1 a join t2 b on a.id = b.id"
                        + " left join t3 c on c.id = a.id where a.x > 1 group by a.x",
                "SELECT DISTINCT a.x, sum(b.y) AS total",
                "FROM t1 a",
                "JOIN t2 b",
                "ON a.id = b.id",
                "LEFT JOIN t3 c",
                "ON c.id = a.id",
                "WHERE a.x > 1",
                "GROUP BY a.x");
        // count(distinct x) prints with a space after the opening bracket, and a table name that
        // begins with digits stays one name.
        assertSql("select count(distinct x) from 2024_sales", "SELECT count( DISTINCT x)", "FROM 2024_sales");
    }

    @Test
    void fromListsSubqueriesAndAlias() {
        // A comma-separated FROM list stays on one line.
        assertSql("select a from t1, t2", "SELECT a", "FROM t1, t2");
        // In a derived table, the inner lines are indented one tab and keep their own ORDER BY,
        // and the alias follows the closing ")".
        assertSql("select x.a from (select a from t order by b) x",
                "SELECT x.a", "FROM (", "\tSELECT a", "\tFROM t", "\tORDER BY b", ") x");
        assertSql("select a from t as x where b = 1", "SELECT a", "FROM t AS x", "WHERE b = 1");
        // "IN (" ends its line with the operator after two spaces, the subquery is indented one
        // tab, and the ")" starts at column zero. The AND that follows begins a tab-indented line
        // with a leading space.
        assertSql("select a from t where b in (select b from u) and c in (select 1)",
                "SELECT a", "FROM t", "WHERE b  IN (", "\tSELECT b", "\tFROM u", ")",
                "\t AND c  IN (", "\tSELECT 1", ")");
        // "2col" stays a single ORDER BY item.
        assertSql("select a from t order by a, 2col", "SELECT a", "FROM t", "ORDER BY a, 2col");
    }

    @Test
    void caseWhenAndUnionAll() {
        // CASE spreads over lines: "SELECT " keeps a trailing space, CASE and END are indented one
        // tab, and WHEN and ELSE get five more spaces. String literals keep their case, and UNION
        // ALL sits on its own line between the two selects.
        assertSql("select case when a > 1 then 'X' else 'y' end as k from t union all select b from u",
                "SELECT ", "\tCASE ", "\t     WHEN a > 1 THEN 'X'", "\t     ELSE 'y'", "\tEND AS k",
                "FROM t", "UNION ALL", "SELECT b", "FROM u");
        // With no alias, END stands alone, and the arithmetic in ELSE prints on one line.
        assertSql("select case when a > 1 then b else c + 1 end from t",
                "SELECT ", "\tCASE ", "\t     WHEN a > 1 THEN b", "\t     ELSE c + 1", "\tEND", "FROM t");
        // the WHEN condition list, read on its own: each condition once, the last one kept
        Conditions conds = new Conditions(null);
        // The Conditions has no parent and reads straight from a lexer, outside any statement.
        conds.parseToken2(new SqlLexer("a = 1 and b = 2 or c = 3", new SqlTokens()));
        // Read this way, identifiers come out upper-cased and each condition starts with a space,
        // with AND or OR leading its line.
        assertEquals(String.join("\n", " A = 1", " AND B = 2", " OR C = 3"), conds.toString());
    }

    @Test
    void unclosedOrMalformedInput() {
        // An unclosed subquery is still accepted, and the printed text supplies the missing ")".
        assertSql("select a from (select b from t", "SELECT a", "FROM (", "\tSELECT b", "\tFROM t", ")");
        // Three names in a row in the select list throw instead of being read as a name and an
        // alias.
        assertThrows(RuntimeException.class, () -> new SqlParse().parse("select a b c from t"));
    }

    @Test
    void insertUpdateAndDelete() {
        // All VALUES rows stay on one line, with a space after each comma.
        assertSql("insert into t(a,b) values(1,'x'),(2,'y')", "INSERT INTO t(a, b) VALUES (1, 'x'), (2, 'y')");
        // For INSERT ... SELECT, the select clauses follow on their own lines.
        assertSql("insert into t(a,b) select a, b from u where c = 1",
                "INSERT INTO t(a, b)", "SELECT a, b", "FROM u", "WHERE c = 1");
        // SET assignments are joined by "," with no space.
        assertSql("update t set a = 1, b = 'X' where c = 2", "UPDATE t", "SET a = 1,b = 'X'", "WHERE c = 2");
        assertSql("delete from t where a = 1", "DELETE", "FROM t", "WHERE a = 1");
    }

    @Test
    void withDefinitions() {
        // Each WITH definition closes with ")", and the next one starts on that same line as ", y
        // AS (".
        assertSql("with x as (select a from t), y as (select b from u) select * from x, y",
                "WITH x AS (", "\tSELECT a", "\tFROM t", "), y AS (", "\tSELECT b", "\tFROM u", ")",
                "SELECT *", "FROM x, y");
        assertSql("with recursive x as (select 1 from t) select * from x",
                "WITH RECURSIVE x AS (", "\tSELECT 1", "\tFROM t", ")", "SELECT *", "FROM x");
    }

    @Test
    void existsAndNullChecks() {
        assertSql("select a from t where exists (select 1 from u) or not exists (select 2)",
                "SELECT a", "FROM t", "WHERE EXISTS (", "\t\tSELECT 1", "\t\tFROM u", "\t)",
                "\t OR NOT EXISTS (", "\t\tSELECT 2", "\t)");
        // "null" keeps the source case while IS and NOT are upper-cased.
        assertSql("select a from t where b is null and c is not null",
                "SELECT a", "FROM t", "WHERE b  IS null", "\t AND c  IS NOT null");
    }

    @Test
    void commentsAndHints() {
        // Line and block comments are left out of the printed SQL.
        assertSql("select a, -- first\n b /* second */ from t", "SELECT a, b", "FROM t");
        assertSql("select /*+ INDEX(t i) */ a from t", "SELECT /*+INDEX(t i)*/ a", "FROM t");
    }

    @Test
    void severalStatements() {
        // Statements are separated by a blank line, and each keeps its own semicolon.
        assertSql("select 1; select 2", "SELECT 1;", "", "SELECT 2");
        // A trailing semicolon and newline give no empty second statement.
        assertSql("select a from t;\n", "SELECT a", "FROM t;");
        assertSql("select a from t where b = 1;\n select c from u;\n",
                "SELECT a", "FROM t", "WHERE b = 1;", "", "SELECT c", "FROM u;");
    }

    @Test
    void formatsChangeIdentifiersOnly() {
        // One mixed-case statement is printed in all three formats. The literal 'Ab%' and keywords
        // such as SELECT, AS and LIKE come out the same every time.
        String sql = "Select Left(Name,3) As N from Tab where not A = 1 and B like 'Ab%'";
        // Upper-case printing changes identifiers and function names, and also this NOT.
        assertEquals(String.join("\n", "SELECT LEFT(NAME, 3) AS N", "FROM TAB", "WHERE NOT A = 1", "\t AND B  LIKE 'Ab%'"),
                new SqlParse().parse(sql, SqlParse.SqlFormat.FORMAT_UPPER).toString());
        assertEquals(String.join("\n", "SELECT left(name, 3) AS n", "FROM tab", "WHERE not a = 1", "\t AND b  LIKE 'Ab%'"),
                new SqlParse().parse(sql, SqlParse.SqlFormat.FORMAT_LOWER).toString());
        // Source format keeps Left, Name and Tab as written. "not" stays lower case here and in
        // the lower-case format, so NOT follows the identifier casing.
        assertEquals(String.join("\n", "SELECT Left(Name, 3) AS N", "FROM Tab", "WHERE not A = 1", "\t AND B  LIKE 'Ab%'"),
                new SqlParse().parse(sql, SqlParse.SqlFormat.FORMAT_SOURCE).toString());
    }

    @Test
    void deepCopiesPrintTheSame() {
        // Each statement mixes token kinds that a copy must reproduce: functions, CASE, HAVING,
        // LIMIT, WITH and its column list, a hint, UPDATE, joins, BETWEEN and LIKE.
        String[] sqls = {
                "select upper(a), count(*) from t group by upper(a), case b when 1 then 0 end having count(*) > 1"
                        + " order by upper(a) desc limit 10",
                "with a as (select x from t1) select * from a",
                "with recursive a(x) as (select x from t1) select * from a",
                "select /*+ INDEX(t i) */ a from t",
                "update emp set age=31 where id=7",
                "select o.id from orders o left join c on o.cid = c.id right join d on d.k = o.k",
                "select * from t where a between 1 and 5 and b like 'x%'"};
        for (String sql : sqls) {
            HeadToken head = new SqlParse().parse(sql);
            // A copy of the first statement alone must print the same as that statement.
            assertEquals(head.childAt(0).toString(), head.childAt(0).deepCopy().toString(), sql);
            assertEquals(head.toString(), head.deepCopy().toString(), sql);
        }
        HeadToken two = new SqlParse().parse("select a from t; select b from u");
        // With two statements, the copy's last token of the first statement must be a new object,
        // not the source's.
        assertNotSame(two.childAt(0).getLast(), two.childAt(0).deepCopy().getLast());
    }
}
