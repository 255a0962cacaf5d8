package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.BracketToken;
import kd.ai.chatbi.utils.sql.parse.token.Condition;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.OnToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.SelectToken;
import kd.ai.chatbi.utils.sql.parse.token.SignToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.token.UnionAllToken;
import kd.ai.chatbi.utils.sql.parse.token.WhereToken;
import kd.ai.chatbi.utils.sql.parse.token.WithRecursiveToken;
import kd.ai.chatbi.utils.sql.parse.token.WithToken;

/**
 * Rewrites START WITH ... CONNECT BY as WITH RECURSIVE alias1 AS (select UNION ALL join), followed
 * by SELECT * FROM alias1. alias1 names the recursive table and alias2 the copied select joined to
 * it.
 */
public class StartWithVisitor implements TokenVisitor{
	String alias1, alias2;
	public StartWithVisitor() {
		this("tab1","tab2");
	}
	public StartWithVisitor(String alias1, String alias2) {
		this.alias1 = alias1;
		this.alias2 = alias2;
	}
	@Override
	public boolean isVisit(Token token) {
		return token.getType() == TokenType.START_WITH;
	}

	//SELECT * FROM t1 START WITH state='NY' CONNECT BY PRIOR state = parent_state
	//改写为 WITH RECURSIVE 递归查询：初始查询 UNION ALL 与自身按prior条件关联的查询
	@Override
	public void visit(Token dest, Lexer lexer) {
		SelectToken select = (SelectToken)dest.getPreUntil(TokenType.SELECT);
		// dest.getNext() is the CONNECT BY clause. Whatever follows it is saved here and
		// reattached after the final select.
		Token next = dest.getNext().getNext();
		dest.getParent().removeChild(dest);
		dest.getPre().setNext(null);
		
		// The copy is taken before the START WITH condition is added, so the recursive half does
		// not get that condition.
		SelectToken selectCopy = (SelectToken) select.deepCopy();
		selectAddCondition(select, dest, lexer,false);//START WITH条件加入原查询
		List<Condition> priorCond = selectAddCondition(selectCopy, dest.getNext(), lexer,true);//第二个条件，留下，有prior的放到左边，其余放右边
		
		UnionAllToken unionAll = new UnionAllToken();
		SelectToken joinSelect = new SelectToken();
		OnToken onToken = joinSelect.field(alias2+".*").from(alias1).join(selectCopy, alias2).on();
		// Throws if no CONNECT BY condition had PRIOR with differing fields. The first ON
		// condition must not print a leading AND or OR.
		priorCond.get(0).setUnionType(null);
		for(Condition cond:priorCond) onToken.cond(cond);
		
		unionAll.setNext(joinSelect);
		unionAll.setParent(select.getParent());
		select.getLast().setNext(unionAll);
		
		// 使用with as
		WithToken withToken = new WithRecursiveToken();
		WithToken.WithAs withAs = new WithToken.WithAs();
		withToken.addChild(withAs);
		
		if(select.getPre()!=null) select.getPre().setNext(withToken);
		withToken.setParent(select.getParent());
		// The WITH token takes the select's place only if the select was actually a child of that
		// parent.
		if(select.getParent().removeChild(select)) select.getParent().addChild(withToken);
		
		BracketToken bToken = new BracketToken(true);
		bToken.addChild(select);
		withAs.setAsToken(bToken);
		withAs.setTableToken(new ParamToken(alias1));
		SelectToken withSelect = new SelectToken();
		withToken.setNext(withSelect);
		withSelect.field("*").from(alias1);
		withSelect.setParent(withToken.getParent());
		withSelect.getLast().setNext(next);
	}
	
	/**
	 * Appends the token's conditions to the select's WHERE, creating a WHERE after
	 * select.getLast() if there is none and unlinking it again if nothing went into it. With isGet
	 * false everything goes into WHERE and null is returned. With isGet true, PRIOR conditions are
	 * rewritten and returned, and the rest go into WHERE.
	 */
	public List<Condition> selectAddCondition(SelectToken select, Token token, Lexer lexer, boolean isGet) {
		WhereToken where = (WhereToken)select.getNextUntil(TokenType.WHERE);
		if(where == null) {
			where = new WhereToken();
			Token last = select.getLast();
			Token next = last.getNext();
			last.setNext(where);
			where.setNext(next);
		}
		List<Condition> conds = null;
		if(isGet) conds = new ArrayList<>();
		// An existing WHERE needs AND before the first appended condition.
		if(where.hasChild()) {
			((Condition)token.childAt(0)).setUnionType(lexer.getNoStateKeywordsToken("AND"));
		}
		for(Token child:token.getChildren()) {
			if(isGet) {
				if(!addPriorCondition(conds, (Condition)child)) where.addChild(child);
			} else where.addChild(child);
		}
		// A WHERE made here is unlinked again when no condition went into it. Otherwise its first
		// condition prints no leading AND or OR.
		if(!where.hasChild()) {
			where.getPre().setNext(where.getNext());
		} else ((Condition)where.childAt(0)).setUnionType(null);
		return conds;
	}
	
	/**
	 * Non-short-circuit | makes sure both sides are always processed. That strips PRIOR and
	 * NOCYCLE from both sides and fills in both sides of the new condition. A condition counts
	 * only if it had PRIOR and the fields of the two rewritten sides differ.
	 */
	private boolean addPriorCondition(List<Condition> conds, Condition cond) {
		Condition condition = new Condition(cond.getUnionType(), cond.getParent());
		//含有prior且两边的字段不同
		if((hasPriorToken(cond.getLeft(), condition, true) 
				| hasPriorToken(cond.getRight(), condition, false)) && !condition.getLeft().childAt(2).toString().equals(condition.getRight().childAt(2).toString()) ) {
			condition.setCompare(cond.getCompare());
			conds.add(condition);
			return true;
		}
		return false;
	}
	
	/**
	 * Removes NOCYCLE and PRIOR. The PRIOR side becomes alias1.<last child> and the other side
	 * becomes alias2.<last child>. For example, PRIOR state = parent_state becomes tab1.state =
	 * tab2.parent_state. A side without children is itself that field.
	 */
	private boolean hasPriorToken(Token token, Condition cond, boolean isLeft) {
		boolean hasPrior = false;
		Token field = token;
		if(token.getChildren()!=null) {
			for(int i=0; i<token.getChildren().size(); i++) {
				Token child = token.childAt(i);
				if(child.getType() == TokenType.NOCYCLE) {
					token.removeChild(child);
					// Steps back so that removing a child does not skip the next one.
					i--;
				}
				if(child.getType() == TokenType.PRIOR) {
					hasPrior = true;
					token.removeChild(child);
					i--;
				}
			}
			field = token.childAt(token.getChildren().size()-1);
		}
		if(hasPrior) {
			if(cond.getLeft() != null) {
				cond.setRight(cond.getLeft());
				((ParamToken)cond.getRight().childAt(0)).setParamName(alias2);
			}
			cond.setLeft(qualified(alias1, field));
		} else {
			cond.setRight(qualified(alias2, field));
		}
		return hasPrior;
	}

	/**
	 * alias . field
	 */
	private static ExprToken qualified(String alias, Token field) {
		ExprToken expr = new ExprToken();
		expr.addChild(new ParamToken(alias));
		expr.addChild(new SignToken(TokenType.POINT, "."));
		expr.addChild(field);
		return expr;
	}
}
