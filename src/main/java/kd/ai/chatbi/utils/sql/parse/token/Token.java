/*
 * Base of the SQL token tree: each token has a type, a next chain with back links that orders
 * clauses and items, a parent and optional children. Subclasses implement parse to consume tokens
 * from the lexer, out0 to write themselves and deepCopy0 to make the bare copy that deepCopy fills
 * with copied children and chain. out goes through an optional TokenOutHandler, and accept walks
 * children, the token itself and the chain for visitors.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenAccept;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenOut;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenOutHandler;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public abstract class Token implements TokenOut, TokenAccept {
	
	TokenType type;
	private Token next;
	private Token pre;
	/**
	 * Set by addChild and setParent; getLevel counts the parents above a token to find its indent.
	 */
	Token parent;
	TokenOutHandler outHandler;
	List<Token> children;
	
	public Token(TokenType type) {
		this.type = type;
	}
	
	public TokenType getType() {
		return type;
	}

	public void setType(TokenType type) {
		this.type = type;
	}

	public abstract Token parse(Lexer lexer);
	
	public void setOutHandler(TokenOutHandler outHandler) {
		this.outHandler = outHandler;
	}
	
	/**
	 * Sets the back link too, so getPreUntil can walk back from any chained token.
	 */
	public void setNext(Token next) {
		if(next != null)
			next.pre = this;
		this.next = next;
	}
	
	/**
	 * Propagates along the next chain, so every token after this one gets the same parent.
	 */
	public void setParent(Token parent) {
		this.parent = parent;
		if(next != null)
			next.setParent(parent);
	}
	
	public Token getParent() {
		return parent;
	}
	
	public Token getNext() {
		return next;
	}
	
	public Token getPre() {
		return pre;
	}
	
	/**
	 * Follows next to the end of the chain; SelectToken overrides this to stop at a union.
	 */
	public Token getLast() {
		if(next != null)
			return next.getLast();
		return this;
	}
	
	public Token getPreUntil(TokenType type) {
		if(pre != null) {
			if(pre.getType() == type)
				return pre;
			return pre.getPreUntil(type);
		}
			
		return null;
	}
	
	public Token getNextUntil(TokenType type) {
		if(next != null) {
			if(next.getType() == type)
				return next;
			return next.getNextUntil(type);
		}
		return null;
	}
	
	public abstract void out0(StringBuf builder, OutContext context);
	
	/**
	 * A top-level token is level 0 and a child of a child is level 2, which blankSpace turns into
	 * two tabs.
	 */
	public int getLevel() {
		if(parent != null)
			return 1 + parent.getLevel();
		return 0;
	}
	
	/**
	 * Trimmed so a leading space from out0, as in FieldToken, does not reach callers such as the
	 * number-prefix join.
	 */
	public String getTokenStr() {
		return toString().trim();
	}
	
	public String toString() {
		StringBuf builder = new StringBuf();
		out(builder);
		return builder.toString();
	}
	
	public void blankSpace(StringBuf builder) {
		for(int i = 0; i < getLevel(); i++) {
			builder.append("\t");
		}
	}

	/**
	 * The visited set of each walk in progress on this thread, keyed by its visitors array.
	 */
	private static final ThreadLocal<Map<TokenVisitor[], Set<Token>>> WALKS = ThreadLocal.withInitial(IdentityHashMap::new);

	/**
	 * Starts a walk, or joins the one in progress for the same visitors, so that the overrides of
	 * this method share its visited set.
	 */
	@Override
	public void accept(TokenVisitor[] visitors, Lexer lexer) {
		Map<TokenVisitor[], Set<Token>> walks = WALKS.get();
		Set<Token> visited = walks.get(visitors);
		if (visited != null) {
			accept(visitors, lexer, visited);
			return;
		}
		visited = new HashSet<>();
		// Removed in finally so a later walk with the same array, even after an exception, starts
		// with an empty set.
		walks.put(visitors, visited);
		try {
			accept(visitors, lexer, visited);
		} finally {
			walks.remove(visitors);
		}
	}
	
	/**
	 * The visited set keeps a token reached twice from being visited again. Children are visited
	 * first, then this token, then the next chain, each through accept(visitors, lexer) so that
	 * subclass overrides run; with no visitors nothing is visited.
	 */
	public void accept(TokenVisitor[] visitors, Lexer lexer, Set<Token> visited) {
		if (!visited.add(this)) {
			return;
		}
		if (visitors != null && visitors.length > 0) {
			if (children != null && children.size() > 0) {
				for (Token child : children) {
					child.accept(visitors, lexer);
				}
			}
			for (TokenVisitor visitor : visitors) {
				if (visitor.isVisit(this))
					visitor.visit(this, lexer);
			}
			if(next != null)
				next.accept(visitors, lexer);
		}
	}
	
	public void addChild(Token token) {
		if (children == null)
			children = new ArrayList<Token>();
		token.setParent(this);
		children.add(token);
	}
	
	/**
	 * An empty expression adds nothing and a one-token expression adds that token, so "10" stays a
	 * bare child rather than an expression with one child.
	 */
	public void addExprChild(ExprToken expr) {
		if(expr.children != null && expr.children.size() > 0) {
			if(expr.children.size() == 1)
				addChild(expr.childAt(0));
			else
				addChild(expr);
		}
		
	}
	
	public boolean removeChild(Token token) {
		if (children == null || children.size() == 0)
			return false;
		return children.remove(token);
	}
	
	public List<Token> getChildren() {
		return children;
	}
	
	public void setChildren(List<Token> children) {
		this.children = children;
	}
	
	public boolean hasChild() {
		return children != null && children.size() > 0;
	}
	
	public Token childAt(int index) {
		return children.get(index);
	}
	
	/**
	 * A handler set by setOutHandler takes the place of out0 for this token.
	 */
	public void out(StringBuf buf, OutContext context) {
		if(outHandler != null) {
			outHandler.out(buf, this, context);
		}
		else {
			out0(buf, context);
		}
	}
	
	public String out(OutContext context) {
		StringBuf buf = new StringBuf();
		out(buf, context);
		// keys starting with '$' only live for a single output run
		for(String key : context.keySet()) {
			if(key.charAt(0) == '$')
				context.remove(key);
		}
		return buf.toString();
	}
	
	/**
	 * Same as out(buf, context) with a null context; toString relies on it.
	 */
	public void out(StringBuf buf) {
		if(outHandler != null) {
			outHandler.out(buf, this, null);
		}
		else {
			out0(buf, null);
		}
	}
	
	
	/**
	 * deepCopy0 gives a bare copy, then the chain and children are copied recursively and attached
	 * through setNext and addChild, which set the copies' pre and parent links.
	 */
	public Token deepCopy() {
		Token token = deepCopy0();
		if(next != null)
			token.setNext(next.deepCopy());
		if(children != null)
			for(Token child : children)
				token.addChild(child.deepCopy());
		return token;
	}
	
	public abstract Token deepCopy0();

}
