/*
 * Collects table references into a list of maps, one per visited TABLE token whose name token is
 * of type PARAM. Each map holds table_name and, when an alias exists, table_alias.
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

public class TableVisitor implements TokenVisitor {
    private static final String TABLE_ALIAS = "table_alias";
    private static final String TABLE_NAME = "table_name";
    
	/**
	 * Accumulates across visits and is never cleared here; setTableNames swaps in a list that
	 * later visits append to.
	 */
	List<Map<String, String>> tableNames = new ArrayList<>();

	@Override
	public boolean isVisit(Token token) {
		return token.getType() == TokenType.TABLE;
	}

	@Override
	public void visit(Token token, Lexer lexer) {
		FromToken.Table table = (FromToken.Table)token;
		// Tables whose name token has any other type are skipped and leave no entry.
		if(table.getTableName().getType() == TokenType.PARAM) {
			Map<String, String> tableMap = new HashMap<>(2);
			tableMap.put(TABLE_NAME, table.getTableName().getTokenStr());
			// Without an alias the map holds only table_name.
			if(null != table.getAlias()) {
				tableMap.put(TABLE_ALIAS, table.getAlias().getTokenStr());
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
