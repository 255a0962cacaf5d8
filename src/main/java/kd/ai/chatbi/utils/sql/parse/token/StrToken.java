/*
 * value drops the first and last character; null or empty text leaves it null.
 */
package kd.ai.chatbi.utils.sql.parse.token;

public class StrToken extends ParamToken {
	
	String value;

	public StrToken(String param) {
		super(param);
		if(null != param && !param.isEmpty())
			value = param.substring(1, param.length()-1);
	}

	public String getValue() {
		return value;
	}	

}
