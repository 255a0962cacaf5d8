/*
 * String-keyed map passed along during token output, with no added behavior.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.HashMap;

/**
 * Token输出时的上下文数据
 *
 */
public class OutContext extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

}
