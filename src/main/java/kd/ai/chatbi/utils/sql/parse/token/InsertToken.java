/*
 * Parses and prints INSERT INTO statements. A table followed by a column list arrives as a
 * function token, so its name becomes the table and its arguments become the columns. The first
 * VALUES row also arrives as a function token whose arguments are the values. Further rows after
 * commas arrive as bracket tokens and are split on commas into otherValueTokens. childrenOut
 * rebuilds the statement, accept visits every part, and deepCopy0 copies the lists.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.Oper;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

/**
 * INSERT INTO table_name (column1, column2, column3, ...)
 *        VALUES (value1, value2, value3, ...)，
 * () 其实就是function了,所以不处理
 */

public class InsertToken extends KeywordsToken implements Oper {

	/**
	 * The table name token; when columns were given, it is the name of the function token.
	 */
	Token tableToken;
	List<Token> fieldTokens;
	List<Token> valueTokens;
	/**
	 * One list per extra row after the first VALUES row; null until a bracket row is seen.
	 */
	List<List<Token>> otherValueTokens;

	public InsertToken() {
		super(TokenType.INSERT, "INSERT INTO");
	}

	public Token parse(Lexer lexer) {
		//tableName
		Token token = lexer.nextToken();
		if(token.getType()==TokenType.FUNC) {
			FuncToken fToken = (FuncToken)token;
			this.tableToken = fToken.getFuncName();
			this.fieldTokens = fToken.getChildren();
		}else {
			this.tableToken = token;
		}

		//VALUES ();
		token = lexer.nextToken();
		// A statement keyword straight after the table means there is no VALUES list; that keyword
		// becomes next.
		if(token.type.getValue()==TokenType.STATE_KEYWORDS.value) {
			this.setNext(token);
		}else if(token.getType()==TokenType.FUNC) {
			FuncToken fToken = (FuncToken)token;
			this.valueTokens = fToken.getChildren();
			parseBatchOtherValue(lexer);
		}
		// Returns null; any following statement is reached only through next.
		return null;
	}

	/**
	 * ([xxx,xxx,...]([xxx,xxx,...])*)*;
	 * @param lexer
	 */
	public void parseBatchOtherValue(Lexer lexer) {
		Token token = lexer.nextToken();
		if(null == token) {
			return;
		}else if(token.type.getValue()==TokenType.STATE_KEYWORDS.value) {
			this.setNext(token);
		}else if(token.type == TokenType.COMMA) {
			parseBatchOtherValue(lexer);
		}else if(token.type == TokenType.BracketTokenLeft) {
			if(null == otherValueTokens) {
				otherValueTokens = new ArrayList();
			}
			bracketToken2OtherValue((BracketToken)token);
			parseBatchOtherValue(lexer);
		}
	}

	/**
	 * Splits the bracket's tokens on commas in the same way FuncToken splits arguments. A
	 * one-token value is added directly and a longer value as an ExprToken. Adjacent commas add
	 * nothing, and a row with no values is not added.
	 */
	private void bracketToken2OtherValue(BracketToken token) {
		List<Token> values = new ArrayList();
		ExprToken expr = new ExprToken();
		for(Token next : token.getTokens()) {
			if(next.type==TokenType.COMMA) {
				if (expr.children.size() == 1) {
					values.add(expr.getTokens().get(0));
					expr.children.clear();
				} else if (expr.children.size() > 1) {
					values.add(expr);
					expr = new ExprToken();
				}
			}else {
				expr.addToken(next);
			}
		}
		if(expr.children.size()==1) {
			values.add(expr.getTokens().get(0));
		}else if(expr.children.size()>1) {
			values.add(expr);
		}
		if(values.size() > 0) {
			otherValueTokens.add(values);
		}
	}


	/**
	 * Prints " t(c1, c2) VALUES (v1, v2), (v3, v4)". Parts are printed with out(builder), without
	 * the context.
	 */
	public void childrenOut(StringBuf builder, OutContext context) {
		builder.append(" ");
		tableToken.out(builder);

		if (fieldTokens != null && fieldTokens.size() > 0) {
			builder.append("(");
			fieldTokens.get(0).out(builder);
			for (int i = 1; i < fieldTokens.size(); i++) {
				builder.append(", ");
				fieldTokens.get(i).out(builder);
			}
			builder.append(")");
		}

		if (valueTokens != null && valueTokens.size() > 0) {
			builder.append(" VALUES (");
			valueTokens.get(0).out(builder);
			for (int i = 1; i < valueTokens.size(); i++) {
				builder.append(", ");
				valueTokens.get(i).out(builder);
			}
			builder.append(")");
		}

		List<Token> otherTokens = null;
		if (otherValueTokens != null && otherValueTokens.size() > 0) {
			// Each extra row is preceded by ", ", so it continues the list that the first VALUES
			// row starts.
			for (int i = 0; i < otherValueTokens.size(); i++) {
				builder.append(", ");
				otherTokens = otherValueTokens.get(i);
				if (otherTokens != null && otherTokens.size() > 0) {
					builder.append("(");
					otherTokens.get(0).out(builder);
					for (int j = 1; j < otherTokens.size(); j++) {
						builder.append(", ");
						otherTokens.get(j).out(builder);
					}
					builder.append(")");
				}
			}
		}
	}

	/**
	 * Visits the table, the columns and each row of values, then this token and the next chain.
	 */
	@Override
	public void accept(TokenVisitor[] visitors, Lexer lexer) {
		// Gathers every part into one list, so the visit order is table, columns, first row, then
		// the extra rows in order. tableToken must be non-null.
		List<Token> parts = new ArrayList<>();
		parts.add(tableToken);
		if (fieldTokens != null) {
			parts.addAll(fieldTokens);
		}
		if (valueTokens != null) {
			parts.addAll(valueTokens);
		}
		if (otherValueTokens != null) {
			otherValueTokens.forEach(parts::addAll);
		}
		for (Token part : parts) {
			part.accept(visitors, lexer);
		}
		super.accept(visitors, lexer);
	}

	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		// The copy has its own lists and shares their tokens, as FromToken shares its tables.
		InsertToken token = new InsertToken();
		token.tableToken = tableToken;
		token.fieldTokens = fieldTokens == null ? null : new ArrayList<>(fieldTokens);
		token.valueTokens = valueTokens == null ? null : new ArrayList<>(valueTokens);
		if (otherValueTokens != null) {
			token.otherValueTokens = new ArrayList<>();
			// Each row list is copied as well, so adding a value to a row in the copy leaves this
			// token unchanged.
			otherValueTokens.forEach(row -> token.otherValueTokens.add(new ArrayList<>(row)));
		}
		return token;
	}
}
