/*
 * Parses and prints a FROM clause as one main Table plus an optional list of further
 * comma-separated tables, and also builds such clauses from code. parse reads the first table
 * name. doNext then walks the following tokens recursively, filling the owner prefix, name and
 * alias of the current Table until a statement keyword or a right bracket ends the clause.
 * childrenOut prints the tables separated by commas, and accept visits each table before this
 * token. The table, relat and join builders set the same fields, or chain JOIN tokens after this
 * one, for queries built in code.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public class FromToken extends KeywordsToken{
	/**
	 * The first table after FROM; tables that follow a comma go to unionTables instead.
	 */
	Table table;
	List<Table> unionTables;
	public FromToken() {
		super(TokenType.FROM, "FROM");
	}

	@Override
	public Token parse(Lexer lexer) {
		lexer.setParent(type);
		// Recreated on every parse, so a reused token does not keep tables from an earlier parse.
		unionTables = new ArrayList(4);
		this.table = new Table(lexer.nextToken(), null);
		table.setParent(this);
		this.doNext(lexer, lexer.nextToken(), table);
		// Returns whatever doNext stored with setNext, which is the statement keyword that ended
		// the clause if there was one; the other keyword tokens in this package return null here.
		return this.getNext();
	}

	/**
	 * Each recursive call handles one table, taking one alias or one comma at a time. Token types
	 * not listed below end the clause without being kept. Trace for "FROM s.t1 AS a, t2 b WHERE":
	 * name s, then POINT makes user s and name t1; AS sets hasAs and alias a; COMMA starts Table
	 * t2; PARAM b becomes its alias; WHERE becomes next.
	 */
	private void doNext(final Lexer lexer, Token next, final Table table) {
		if (next == null) {
			return;
		}

		//a.tableName的处理
		if (next.getType() == TokenType.POINT) {
			table.user = table.tableName;
			table.tableName = lexer.nextToken();
			next = lexer.nextToken();
		}

		// Compares numeric values rather than the types themselves, so any type whose value equals
		// that of STATE_KEYWORDS ends the clause and becomes the next token in the chain.
		if (next.getType().value == TokenType.STATE_KEYWORDS.value) {
			setNext(next);
		} else if (next.getType() == TokenType.AS) {
			table.hasAs = true;
			table.alias = lexer.nextToken();
			doNext(lexer, lexer.nextToken(), table);
		} else if (next.getType() == TokenType.PARAM) {
			table.alias = next;
			doNext(lexer, lexer.nextToken(), table);
		} else if (next.getType() == TokenType.COMMA) {
			Table curTable = new Table(lexer.nextToken(), null);
			curTable.setParent(this);
			unionTables.add(curTable);
			doNext(lexer, lexer.nextToken(), curTable);
		} else if (next.getType() == TokenType.BracketTokenRight) {
			// The bracket is not kept here; backChar steps the lexer back so that the parser of
			// the enclosing bracket meets it instead.
			lexer.backChar();
		}
	}

	/**
	 * Output is, for example, " t1 a, s.t2 AS b": each Table writes its own leading space, so only
	 * a comma is added between tables.
	 */
	public void childrenOut(StringBuf builder, OutContext context) {
		if (table != null) {
			table.out(builder);
		}
		if (unionTables != null && unionTables.size() > 0) {
			for (Table ut : unionTables) {
				builder.append(",");
				ut.out(builder);
			}
		}
	}
	
	@Override
	public void accept(TokenVisitor[] visitors, Lexer lexer) {
		table.accept(visitors, lexer);
		if(unionTables!=null && unionTables.size() >0) {
			for(Table tab : unionTables) {
				tab.accept(visitors, lexer);
			}
		}
		super.accept(visitors, lexer);
	}

	/**
	 * One table reference: an optional owner prefix (user), the table name, an optional alias, and
	 * whether AS was written.
	 */
	public static class Table extends KeywordsNoStateToken {
		Token user; // xx.t1
		Token tableName;
		Token alias;
		boolean hasAs = false; // 如果用户写了AS，后面的要输出AS

		Table() {
			this(null, null);
		}

		Table(Token tableName, Token alias) {
			super(TokenType.TABLE, "");
			this.tableName = tableName;
			this.alias = alias;
		}

		/**
		 * Prints " user.name AS alias". AS appears only when an alias exists and hasAs is true,
		 * and tableName must be non-null.
		 */
		public void out(StringBuf builder) {
			builder.append(" ");
			if (user != null) {
				user.out(builder);
				builder.append(".");
			}
			tableName.out(builder);
			if (this.alias != null) {
				if (hasAs) {
					builder.append(" AS");
				}
				builder.append(" ");
				alias.out(builder);
			}
		}

		public Table name(String name) {
			this.tableName = new ParamToken(name);
			return this;
		}
		/**
		 * A SELECT token is wrapped in a new BracketToken whose parent is this table, so a
		 * subquery sits inside a bracket node; any other token is stored as given.
		 */
		public Table name(Token name) {
			if(name.getType()==TokenType.SELECT) {
				BracketToken bToken = new BracketToken(true);
				bToken.setParent(this);
				bToken.addChild(name);
				tableName = bToken;
			}else {
				tableName = name;
			}
			return this;
		}

		public Table alias(String alias) {
			this.alias = new ParamToken(alias);
			return this;
		}

		public Token getUser() {
			return user;
		}

		public void setUser(Token user) {
			this.user = user;
		}

		public Token getTableName() {
			return tableName;
		}

		public void setTableName(Token tableName) {
			this.tableName = tableName;
		}

		public Token getAlias() {
			return alias;
		}

		public void setAlias(Token alias) {
			this.alias = alias;
		}

		public boolean isHasAs() {
			return hasAs;
		}

		public void setHasAs(boolean hasAs) {
			this.hasAs = hasAs;
		}
		
		@Override
		public void accept(TokenVisitor[] visitors, Lexer lexer) {
			if(user!=null) {
				user.accept(visitors, lexer);
			}
			tableName.accept(visitors, lexer);
			if(alias!=null) {
				alias.accept(visitors, lexer);
			}
			super.accept(visitors, lexer);
		}
	}

	/**
	 * 深度复制
	 */
	@Override
	public Token deepCopy0() {
		return copyTo(new FromToken());
	}

	/**
	 * The copy takes this token's type and keyword and points to the same Table objects. Only the
	 * list holding the extra tables is new.
	 */
	FromToken copyTo(FromToken token) {
		token.type = type;
		token.keywords = keywords;
		token.table = table;
		// An empty or null list is not copied, so the copy's unionTables stays null.
		if (unionTables != null && unionTables.size() > 0) {
			token.unionTables = new ArrayList(4);
			token.unionTables.addAll(unionTables);
		}
		return token;
	}
	
	/**
	 * Replaces the main table. Each of the three table overloads makes this token the new table's
	 * parent.
	 */
	public FromToken table(String tableName) {
		table = new Table().name(tableName);
		table.setParent(this);
		return this;
	}

	public FromToken table(String tableName, String alias) {
		table = new Table().name(tableName).alias(alias);
		table.setParent(this);
		return this;
	}
	public FromToken table(Token token, String alias) {
		table = new Table().name(token).alias(alias);
		table.setParent(this);
		return this;
	}

	/**
	 * Appends a further comma-separated table. The list is created on first use because it is null
	 * until parse or relat sets it.
	 */
	public FromToken relat(String tableName) {
		if(unionTables == null) {
			unionTables = new ArrayList(4);
		}
		unionTables.add(new Table().name(tableName));
		return this;
	}

	public FromToken relat(String tableName, String alias) {
		if(unionTables == null) {
			unionTables = new ArrayList(4);
		}
		Table tab = new Table().name(tableName).alias(alias);
		tab.setParent(this);
		unionTables.add(tab);
		return this;
	}

	/**
	 * Builds a JoinToken for the given table, gives it this FROM token as parent and makes it this
	 * token's next, so it prints after the clause. The join is returned so that on() or further
	 * calls can chain from it.
	 */
	public JoinToken join(String tableName, String alias) {
		JoinToken joinToken = new JoinToken();
		joinToken.table(tableName, alias).setParent(this);
		this.setNext(joinToken);
		return joinToken;
	}

	/**
	 * Same as join, but uses a LeftJoinToken, which prints LEFT JOIN.
	 */
	public JoinToken leftJoin(String tableName, String alias) {
		JoinToken joinToken = new JoinToken.LeftJoinToken();
		joinToken.table(tableName, alias).setParent(this);
		this.setNext(joinToken);
		return joinToken;
	}

	/**
	 * Same as join, but uses a RightJoinToken, which prints RIGHT JOIN.
	 */
	public JoinToken rightJoin(String tableName, String alias) {
		JoinToken joinToken = new JoinToken.RightJoinToken();
		joinToken.table(tableName, alias).setParent(this);
		this.setNext(joinToken);
		return joinToken;
	}
	
	/**
	 * The Token overloads pass through Table.name(Token), so a SELECT given here is joined as a
	 * bracketed subquery.
	 */
	public JoinToken join(Token token, String alias) {
		JoinToken joinToken = new JoinToken();
		joinToken.table(token, alias).setParent(this);
		this.setNext(joinToken);
		return joinToken;
	}

	public JoinToken leftJoin(Token token, String alias) {
		JoinToken joinToken = new JoinToken.LeftJoinToken();
		joinToken.table(token, alias).setParent(this);
		this.setNext(joinToken);
		return joinToken;
	}

	public JoinToken rightJoin(Token token, String alias) {
		JoinToken joinToken = new JoinToken.RightJoinToken();
		joinToken.table(token, alias).setParent(this);
		this.setNext(joinToken);
		return joinToken;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * Returns the live list itself, which stays null until parse or relat creates it.
	 */
	public List<Table> getUnionTables() {
		return unionTables;
	}
	
}
