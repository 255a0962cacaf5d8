/*
 * Typed SQL_PARAM; sqlParam drops the first two characters and the last.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class SqlParamToken extends ParamToken {
	
	public String sqlParam;

	public SqlParamToken(String param) {
		super(param);
		this.type = TokenType.SQL_PARAM;
		sqlParam = param.substring(2, param.length()-1);
	}

}
