/*
 * Parses and prints the SET clause of an UPDATE as comma-separated assignments. Tokens are read
 * one at a time into an UpdateField, which becomes a child at each comma; the clause stops at a
 * first-level keyword, at end of input, or before a closing bracket. Printing joins the children
 * with commas after a leading space, e.g. " a = 1,b = 2".
 */
package kd.ai.chatbi.utils.sql.parse.token;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.lexer.TokenIterator;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public class UpdateSetToken extends KeywordsToken {

    public UpdateSetToken(){
        super(TokenType.SET,"SET");
    }

    @Override
    public Token parse(Lexer lexer) {
        return parseToken(lexer);
    }

    /**
     * Returns the keyword that ended the clause, after storing it as next, or null when input ran
     * out or a closing bracket was reached; an assignment with no left side is dropped at those
     * ends, but a comma always adds the current one.
     */
    public Token parseToken(TokenIterator ite) {
        UpdateField field = new UpdateField();
        Token next = ite.nextToken();
        while(true){
            if(next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()){
                if(field.left!=null){
                    addChild(field);
                }
                setNext(next);
                return next;
            }else if(next.getType() == TokenType.COMMA){
                addChild(field);
                field = new UpdateField();
            }else {
                field.addToken(next);
            }
            next = ite.nextToken();
            if(next==null){
                break;
            }else if(next.getType() == TokenType.BracketTokenRight){
                ((Lexer)ite).backChar();
                break;
            }
        }
        if(field.left!=null) {
            addChild(field);
        }
        return null;
    }

    @Override
    public void childrenOut(StringBuf builder, OutContext context) {
        if(children!=null && children.size()>0){
            builder.append(" ");
            children.get(0).out(builder,context);
            for(int i=1;i<children.size();i++){
                builder.append(",");
                children.get(i).out(builder,context);
            }
        }
    }

    public static class UpdateField extends KeywordsNoStateToken{

        Token left;
        Token equals;
        Token right;

        public UpdateField() {
            super(TokenType.UPDATE_FIELD,"");
        }

        /**
         * Fills left, then an operator, then right; extra tokens on either side merge into an
         * ExprToken, and any type of value 10 counts as the operator. E.g. tokens x, COMPARE, y,
         * ADD, 1 give left x, equals the compare token, right ExprToken(y, ADD, 1).
         */
        public void addToken(Token token){
            if(left==null){
                left = token;
            }else if(equals==null){
                if(token.getType().getValue() == TokenType.COMPARE.getValue()){
                    equals = token;
                }else if(left instanceof ExprToken){
                    ExprToken expr = (ExprToken)left;
                    expr.addToken(token);
                }else {
                    ExprToken expr = new ExprToken();
                    expr.addToken(left);
                    expr.addToken(token);
                    left = expr;
                }
            }else if(right==null){
                right = token;
            }else if(right instanceof ExprToken){
                ExprToken expr = (ExprToken)right;
                expr.addToken(token);
            }else {
                ExprToken expr = new ExprToken();
                expr.addToken(right);
                expr.addToken(token);
                right = expr;
            }
        }

        @Override
        public void out0(StringBuf builder, OutContext context) {
            left.out(builder,context);
            builder.append(" ");
            equals.out(builder,context);
            builder.append(" ");
            right.out(builder,context);
        }

        @Override
        public void accept(TokenVisitor[] visitors,Lexer lexer) {
            left.accept(visitors,lexer);
            equals.accept(visitors,lexer);
            right.accept(visitors,lexer);
        }
    }

    @Override
    public Token deepCopy0() {
        return new UpdateSetToken();
    }
}
