/*
 * Turns each child of a visited ORDER BY token into a map of attributes. The possible keys are
 * field_name, agg (function name), op (the ASC or DESC text) and distinct. buildFieldMap works
 * recursively. Plain leaves supply field_name, functions supply agg, and expressions or brackets
 * supply the keywords before merging their children's maps. visit fills the list that getOrderBys
 * returns.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.BracketToken;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.FuncToken;
import kd.ai.chatbi.utils.sql.parse.token.KeywordsNoStateToken;
import kd.ai.chatbi.utils.sql.parse.token.NumToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.SignToken;
import kd.ai.chatbi.utils.sql.parse.token.StrToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

public class OrderByVisitor implements TokenVisitor{
	private static final String DISTINCT = "distinct";
	private static final String OP = "op";
	private static final String AGG = "agg";
	private static final String FIELD_NAME = "field_name";
	/**
	 * Replaced on every visit, so it holds only the last ORDER BY visited; it is null until a
	 * visit happens.
	 */
	private List<Map<String, String>> orderBys;

	@Override
	public boolean isVisit(Token token) {
		return token.getType() == TokenType.ORDER_BY;
	}

	@Override
	public void visit(Token token, Lexer lexer) {
		orderBys = new ArrayList<>(4);
		for(Token child : token.getChildren()) {
			Map<String, String> field = buildFieldMap(child);
			// Guarantees every entry has a distinct key, set to "false" when no DISTINCT keyword
			// was found.
			field.put(DISTINCT, Optional.ofNullable(field.get(DISTINCT)).orElse("false"));
			orderBys.add(field);
		}
	}

	/**
	 * TreeMap keeps keys sorted. Child maps are merged with putAll, so a key from a later or
	 * deeper token overwrites an earlier one; for example, a function wrapping another function
	 * ends with the inner name in agg.
	 */
	private Map<String, String> buildFieldMap(Token token) {
		Map<String, String> field = new TreeMap<>();
		if(token instanceof SignToken && token.getType() == TokenType.STAR) {
			field.put(FIELD_NAME, token.getTokenStr());
		} else if(token instanceof NumToken) {
			field.put(FIELD_NAME, token.getTokenStr());
		} else if(token instanceof StrToken) {
			field.put(FIELD_NAME, token.getTokenStr());
		} else if(token instanceof ParamToken) {
			field.put(FIELD_NAME, token.getTokenStr());
		} else if(token instanceof FuncToken) {
			FuncToken funcToken = (FuncToken)token;
			String funcName = funcToken.getFuncName().getTokenStr();
			field.put(AGG, funcName);
			for(Token childToken : funcToken.getChildren()) {
				field.putAll(buildFieldMap(childToken));
			}
		} else if(token instanceof ExprToken || token instanceof BracketToken) {
			for(Token childToken : token.getChildren()) {
				// Keywords other than DISTINCT, ASC and DESC add nothing to the map.
				if(childToken instanceof KeywordsNoStateToken) {
					if(childToken.getType() == TokenType.DISTINCT) {
						field.put(DISTINCT, "true");
					} else if(childToken.getType() == TokenType.ASC || childToken.getType() == TokenType.DESC) {
						field.put(OP, childToken.getTokenStr());
					}
				}else if(childToken instanceof FuncToken) {
					FuncToken funcToken = (FuncToken)childToken;
					String funcName = funcToken.getFuncName().getTokenStr();
					field.put(AGG, funcName);
					// For date_format only the first argument's text becomes field_name, and the
					// remaining arguments are not examined; any other function has all its
					// arguments merged recursively.
					if("date_format".equalsIgnoreCase(funcName)) {
						field.put(FIELD_NAME, funcToken.getChildren().get(0).getTokenStr());
					} else {
						for(Token funcChildToken : funcToken.getChildren()) {
							field.putAll(buildFieldMap(funcChildToken));
						}
					}
				} else {
					field.putAll(buildFieldMap(childToken));
				}
			}
		}
		return field;
	}

	public List<Map<String, String>> getOrderBys() {
		return orderBys;
	}
}
