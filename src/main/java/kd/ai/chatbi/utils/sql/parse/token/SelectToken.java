/*
 * Parses the SELECT clause into one FieldToken child per comma-separated column and writes them
 * back, with any EXTEND token and DISTINCT first. The list ends at a statement keyword, which
 * becomes the chained next token, or at a closing bracket pushed back to the lexer. field and from
 * build a select in code, and getLast finds the end of this select before any union.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.Oper;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public class SelectToken extends KeywordsToken implements Oper {
	boolean hasDistinct;
	Token extend;

	public SelectToken() {
		super(TokenType.SELECT, "SELECT");
	}

	@Override
	public Token parse(Lexer lexer) {
		// A parse failure is passed on to the caller, so no partly built select is returned.
		try {
			lexer.setParent(type);
			children = new ArrayList<>();
			parseFieldExpr(lexer);
		} catch (Exception ex) {
			throw new RuntimeException("wrong select token!", ex);
		}
		return this;
	}

	@Override
	public void childrenOut(StringBuf builder, OutContext context) {
		if (extend != null) {
			builder.append(" ");
			extend.out(builder, context);
		}
		if (hasDistinct) {
			builder.append(" DISTINCT");
		}
		if (children != null && children.size() > 0) {
			children.get(0).out(builder, context);
			for (int i = 1; i < children.size(); i++) {
				builder.append(",");
				children.get(i).out(builder, context);
			}
		}
	}

	/**
	 * Reads one column's tokens into a new FieldToken and recurses at each comma, so n columns
	 * nest n calls. Each call checks for DISTINCT and then EXTEND first, so either is lifted from
	 * the start of any column, not only the first.
	 */
	public void parseFieldExpr(Lexer lexer) {
		Token token = lexer.nextToken();
		if (token.getType() == TokenType.DISTINCT) {
			hasDistinct = true;
			token = lexer.nextToken();
		}
		if (token.getType() == TokenType.EXTEND) {
			extend = token;
			token = lexer.nextToken();
		}
		FieldToken field = new FieldToken();
		children.add(field);
		field.addToken(token);
		// Tokens are parented to the select, not to the FieldToken holding them.
		token.setParent(this);
		Token next = lexer.nextToken();
		while (next != null) {
			if (next.getType() == TokenType.COMMA) {
				parseFieldExpr(lexer);
				return;
			} else if (next.getType().value == TokenType.STATE_KEYWORDS.value) {
				setNext(next);
				return;
			} else if (next.getType() == TokenType.BracketTokenRight) {
				// The bracket is pushed back for the enclosing bracket, as in the other clauses.
				lexer.backChar();
				return;
			} else {
				field.addToken(next);
				next.setParent(this);
			}

			next = lexer.nextToken();
		}
	}

	/**
	 * Chains a new FromToken as next and returns it so calls go on with the FROM clause; the
	 * two-argument form returns this select instead.
	 */
	public FromToken from(String tableName) {
		FromToken fromToken = new FromToken().table(tableName);
		setNext(fromToken);
		return fromToken;
	}

	public SelectToken from(String tableName, String alias) {
		setNext(new FromToken().table(tableName, alias));
		return this;
	}

	public SelectToken field(String field) {
		this.addChild(new FieldToken().name(field));
		return this;
	}

	public SelectToken field(String field, String alias) {
		FieldToken fieldToken = new FieldToken().name(field);
		if (alias != null && alias.trim().length() > 0) {
			fieldToken.alias(alias);
		}
		this.addChild(fieldToken);
		return this;
	}

	/**
	 * Unlike Token.getLast, stops before UNION or UNION ALL and returns the last token of this
	 * select only, or this select when there is no next token or the next one is a union.
	 */
	public Token getLast() {
		Token next = getNext();
		Token cur = this;
		while (next != null) {
			if(next.getType() == TokenType.UNION_ALL
					|| next.getType() == TokenType.UNION) {
				break;
			}
			cur = next;
			next = next.getNext();
		}
		return cur;
	}

	public boolean isHasDistinct() {
		return hasDistinct;
	}

	public void setHasDistinct(boolean hasDistinct) {
		this.hasDistinct = hasDistinct;
	}
	
	/**
	 * One select column: its name or expression, an optional alias and whether AS appeared, filled
	 * in token by token through addToken while parsing.
	 */
	public static class FieldToken extends KeywordsNoStateToken {
		Token name;
		Token alias;
		boolean hasAs;
		
		public FieldToken() {
			super(TokenType.SELECT_FIELD, "");
		}
		
		public FieldToken name(String name) {
			this.name = new ParamToken(name);
			return this;
		}
		
		public FieldToken alias(Token name) {
			this.alias = name;
			hasAs = true;
			return this;
		}
		
		public FieldToken alias(String name) {
			this.alias = new ParamToken(name);
			hasAs = true;
			return this;
		}
		
		public FieldToken name(Token name) {
			this.name = name;
			return this;
		}

		/**
		 * The first token becomes the name, and once an alias is set any further token throws.
		 * Later tokens are taken in order as a PARAM after a NUM name (renamed with the number in
		 * front), an AS (which only sets hasAs), the alias after AS, or a COUNT, STAR or POINT
		 * (appended to an expression built from the name). Anything else is the alias unless the
		 * expression ends in COUNT or POINT. For "t . * x", the name becomes an expression of t,
		 * the point and the star, and x becomes the alias.
		 */
		public void addToken(Token token) {
			if(alias != null)
				throw new RuntimeException("wrong select field token!");
			if(name == null)
				name = token;
			else if(name.type == TokenType.NUM && token.type == TokenType.PARAM) {
				String start = name.getTokenStr();
				ParamToken pt = (ParamToken) token;
				pt.setParamName(start + pt.paramName);
				name = token;
			}
			else if (TokenType.AS == token.getType())
				hasAs = true;
			else if(hasAs) 
				alias = token;
			else {
				if(token.getType() == TokenType.COUNT
						|| token.getType() == TokenType.STAR
						|| token.getType() == TokenType.POINT) {
					if(name.type == TokenType.EXPR) {
						((ExprToken) name).addToken(token);
					}
					else {
						ExprToken exprToken = new ExprToken();
						exprToken.addToken(name);
						exprToken.addToken(token);
						name = exprToken;
					}
				}
				else    //select a.sss sssss
				{
					if(name.type == TokenType.EXPR) {
						ExprToken exprToken = (ExprToken) name;
						TokenType lastType = exprToken
								.getChildren()
								.get(exprToken.getChildren().size()-1)
								.getType();
						if(lastType == TokenType.COUNT 
								|| lastType == TokenType.POINT) 
						{
							exprToken.addToken(token);
						}
						else
							alias = token;
					}
					else
						alias = token;
				}
			}
		}

		@Override
		public void out0(StringBuf builder, OutContext context) {
			builder.append(" ");
			name.out(builder, context);
			if (hasAs)
				builder.append(" AS");
			if (alias != null) {
				builder.append(" ");
				alias.out(builder, context);
			}
		}

		public Token getName() {
			return name;
		}

		public void setName(Token name) {
			this.name = name;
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
			name.accept(visitors, lexer);
			if (alias != null) {
				alias.accept(visitors, lexer);
			}
			super.accept(visitors, lexer);
		}
		
	}
	
	@Override
	public SelectToken deepCopy0() {
		SelectToken select = new SelectToken();
		select.hasDistinct = hasDistinct;
		if(extend != null)
			select.extend = extend.deepCopy();
		return select;
	}

}
