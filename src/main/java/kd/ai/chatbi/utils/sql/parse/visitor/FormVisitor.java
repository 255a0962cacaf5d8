/*
 * Collects the tables named in FROM and JOIN tokens as maps of name, optional alias and, for
 * joins, the join keyword text. Only tables whose name token is a PARAM are recorded, so other
 * table sources are left out. The list is created with the visitor and appended to on each visit,
 * so one FROM and two joins give three maps in visit order; setTableNames replaces the list.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.FromToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

/**
 * from 子句表名解析
 *
 */
public class FormVisitor implements TokenVisitor {

    private static final String TABLE_ALIAS = "table_alias";
    private static final String TABLE_NAME = "table_name";
    private static final String CONNECT = "connect";

    List<Map<String, String>> tableNames = new ArrayList<>();
    @Override
    public boolean isVisit(Token token) {
        // JOIN, LEFT JOIN and RIGHT JOIN are FromTokens of their own types.
        TokenType type = token.getType();
        return type == TokenType.FROM || type == TokenType.JOIN || type == TokenType.LEFT_JOIN || type == TokenType.RIGHT_JOIN;
    }

    @Override
    public void visit(Token token, Lexer lexer) {
        FromToken.Table table = ((FromToken) token).getTable();
        //判断是否是普通表名
        if (table.getTableName().getType() == TokenType.PARAM) {
            Map<String,String> tableMap = new HashMap<>(2);
            tableMap.put(TABLE_NAME,table.getTableName().getTokenStr());
            if (null != table.getAlias()) {
                tableMap.put(TABLE_ALIAS,table.getAlias().getTokenStr());
            }
            String keywords = ((FromToken) token).getKeywords();
            // CONNECT is set only when the keyword text contains join in all lower or all upper
            // case, so a plain FROM table's map has no connect entry.
            if (keywords.contains("join") || keywords.contains("JOIN")) {
                tableMap.put(CONNECT,keywords);
            }
            tableNames.add(tableMap);
        }
    }

    public List<Map<String, String>> getTableNames() {
        return tableNames;
    }

    public void setTableNames(List<Map<String, String>> tableNames) {
        this.tableNames = tableNames;
    }
}
