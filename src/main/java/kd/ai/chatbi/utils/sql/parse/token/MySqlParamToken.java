/*
 * Stores the parameter text without its first and last character in sqlParam.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class MySqlParamToken extends ParamToken {
	
	public String sqlParam;

	public MySqlParamToken(String param) {
		super(param);
		sqlParam = param.substring(1, param.length()-1);
	}

}
