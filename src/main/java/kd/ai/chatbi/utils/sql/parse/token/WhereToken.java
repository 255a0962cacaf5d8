/*
 * Parses the WHERE clause into a list of Condition children split at logic tokens, then prints
 * them one per line with indentation. Parsing stops at a first-level keyword, which becomes next,
 * at end of input, or before a closing bracket, which the lexer steps back over for the enclosing
 * parser.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.lexer.TokenIterator;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class WhereToken extends KeywordsToken {

    public WhereToken(){
        super(TokenType.WHERE,"WHERE");
    }

    @Override
    public Token parse(Lexer lexer) {
        lexer.setParent(type);
        parseConditionToken(lexer);
        return null;
    }

    public void parseConditionToken(TokenIterator ite) {
        // The first condition has no leading logic token; later ones start with the OR, AND or NOT
        // that split them.
        Condition condition = new Condition(null,this);
        Token next = ite.nextToken();
        while(next != null){
            if(next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()){
                if(condition.left!=null){
                    addChild(condition);
                }
                setNext(next);
                return;
            }else if(next.getType().getValue() == TokenType.LOGIC.getValue()){
                // An AND right after a BETWEEN is its upper bound, not a split: a BETWEEN 1 AND 2
                // OR b wraps the first condition in a BetweenCondition and starts a new one only
                // at OR.
                if (next.getType() == TokenType.AND && condition.compare != null && (condition.compare.getType() == TokenType.BETWEEN)) {
                    condition = new BetweenCondition(condition,this);
                } else {
                    addChild(condition);
                    condition = new Condition(next,this);
                }
            }else {
                condition.addToken(next);
            }
            next = ite.nextToken();
            if(next==null){
                break;
            }else if(next.getType() == TokenType.BracketTokenRight){
                ((Lexer)ite).backChar();
                break;
            }
        }
        if(condition.left!=null) {
            addChild(condition);
        }
    }

    @Override
    public void childrenOut(StringBuf builder, OutContext context) {
        if(children!=null && children.size()>0){
            children.get(0).out(builder,context);
            for(int i=1;i<children.size();i++) {
                builder.append("\n");
                children.get(i).blankSpace(builder);
                children.get(i).out(builder, context);
            }
        }
    }

    @Override
    public Token deepCopy0() {
        return new WhereToken();
    }

    /**
     * Appends a prebuilt condition and returns this so calls can chain.
     */
    public WhereToken cond(Condition condition){
        addChild(condition);
        return this;
    }
}
