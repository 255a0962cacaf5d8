/*
 * Typed PREPARE_PARAM; sqlParam drops the first two characters and the last, so the text needs at
 * least three.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class PrepareParamToken extends ParamToken {
	
	public String sqlParam;

	public PrepareParamToken(String param) {
		super(param);
		this.type = TokenType.PREPARE_PARAM;
		sqlParam = param.substring(2, param.length()-1);
	}

	public String getSqlParam() {
		return sqlParam;
	}

	public void setSqlParam(String sqlParam) {
		this.sqlParam = sqlParam;
	}
	
}
