/*
 * Parses and prints a WITH clause as a list of WithAs entries followed by the main statement.
 * Parsing reads entries separated by commas, one recursive call per entry, and links the
 * first-level keyword after the last entry as next. Printing writes the keyword, the entries
 * joined by commas, then a newline and the linked statement.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.Oper;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

public class WithToken extends HalfToken implements Oper {


    public WithToken(){
        super("WITH");
    }

    @Override
    public TokenType getRealTokenType() {
        return TokenType.WITH;
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        blankSpace(builder);
        builder.append(keywords);
        if(children!=null){
            for (Token withAs : children) {
                if (withAs != children.get(0)) {
                    builder.append(",");
                }
                withAs.out(builder, context);
            }
        }
        if(getNext()!=null){
            builder.append("\n");
            getNext().out(builder, context);
        }
    }

    @Override
    public Token parse(Lexer lexer) {
        // A fresh list is needed because parseWithAs adds each entry straight into children.
        children = new ArrayList<>();
        parseWithAs(lexer);
        return null;
    }

    @Override
    public Token deepCopy0() {
        WithToken token = new WithToken();
        token.type = type;
        return token;
    }

    public void parseWithAs(Lexer lexer){
        WithAs withAs = new WithAs();
        children.add(withAs);
        Token next = lexer.nextToken();
        // For a FUNC token, its name becomes the entry's table and its children the entry's column
        // list, printed in brackets by out0.
        if(next.type== TokenType.FUNC){
            FuncToken fToken = (FuncToken)next;
            withAs.tableToken = fToken.getFuncName();
            withAs.children = fToken.children;
        }else {
            withAs.addTableToken(next);
        }
        next = lexer.nextToken();
        // Anything but AS here, including end of input, fails with a RuntimeException.
        if(next==null || next.getType() != TokenType.AS){
            throw new RuntimeException("wrong sql [with as] grammar!!");
        }
        withAs.setAsToken(lexer.nextToken());
        next = lexer.nextToken();
        // A token that is neither a first-level keyword nor a comma, or no token at all, ends
        // parsing with no next set.
        if(next!=null){
            if(next.getType().getValue() == TokenType.STATE_KEYWORDS.getValue()){
                this.setNext(next);
            }else if(next.getType() == TokenType.COMMA){
                parseWithAs(lexer);
            }
        }
    }

    public static class WithAs extends KeywordsNoStateToken {

        Token tableToken;

        Token asToken;

        public WithAs() {
            super(TokenType.WITH_AS,"");
        }

        /**
         * Keeps the first token as is and merges later ones into an ExprToken, so a multi-token
         * name stays one table token.
         */
        public void addTableToken(Token token){
            if(tableToken==null){
                tableToken = token;
            }else if(tableToken instanceof ExprToken){
                ExprToken expr = (ExprToken)tableToken;
                expr.addToken(token);
            }else {
                ExprToken expr = new ExprToken();
                expr.addToken(tableToken);
                expr.addToken(token);
                tableToken = expr;
            }
        }

        /**
         * Prints e.g. " t(a,b) AS q": brackets appear whenever children is set, even if empty, and
         * the AS part only when asToken is set.
         */
        @Override
        public void out0(StringBuf builder, OutContext context) {
            builder.append(" ");
            tableToken.out(builder,context);
            if(children!=null){
                builder.append("(");
                if(children.size()>0) {
                    children.get(0).out(builder, context);
                    for(int i=1;i<children.size();i++){
                        builder.append(",");
                        children.get(i).out(builder, context);
                    }
                }
                builder.append(")");
            }
            if(asToken!=null){
                builder.append(" AS ");
                asToken.out(builder,context);
            }
        }

        @Override
        public void accept(TokenVisitor[] visitors,Lexer lexer){
            super.accept(visitors,lexer);
            tableToken.accept(visitors,lexer);
            if(children!=null){
                if(children.size()>0) {
                    for(int i=0;i<children.size();i++){
                        children.get(i).accept(visitors, lexer);
                    }
                }
            }
            if(asToken!=null){
                asToken.accept(visitors, lexer);
            }
        }

        @Override
        public Token deepCopy0() {
            WithAs token = new WithAs();
            // The table token is assigned by reference, while the AS token is deep-copied and
            // reparented through setAsToken.
            token.tableToken = tableToken;
            if(asToken!=null){
                token.setAsToken(asToken.deepCopy());
            }
            return token;
        }

        public Token getTableToken() {
            return tableToken;
        }

        public void setTableToken(Token tableToken) {
            this.tableToken = tableToken;
        }

        public Token getAsToken() {
            return asToken;
        }

        /**
         * Also sets this entry as the token's parent, so the argument must not be null.
         */
        public void setAsToken(Token asToken) {
            this.asToken = asToken;
            this.asToken.setParent(this);
        }
    }

}
