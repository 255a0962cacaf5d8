/*
 * Parses an #IF ... #ELSE ... #END chain into an ordered list of branches, each a condition token
 * plus an ExprToken body. A null condition marks a plain #ELSE branch. parse reads the first
 * condition, then parseIf and parseElse call each other so that "#ELSE IF(...)" extends the same
 * chain. The single #END is consumed by whichever nested call reaches it. When printed, the first
 * branch whose condition holds is written; visitors walk every branch in order.
 */
package kd.ai.chatbi.utils.sql.parse.token.expr;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.FuncToken;
import kd.ai.chatbi.utils.sql.parse.token.KeywordsToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;
import kd.ai.chatbi.utils.sql.parse.visitor.WhereConditionVisitor;

/**
 * #IF(***)...#ELSE (*)....#END
 */
public class IfExprToken extends KeywordsToken {
    /**
     * Branches in source order; out0 relies on this order to pick the first match.
     */
    List<IfDo> ifDos;

    public IfExprToken() {
        super(TokenType.IF_EXPR);
    }

    @Override
    public Token parse(Lexer lexer) {
        ifDos = new ArrayList<>();
        // The token right after #IF, such as its parenthesised group, is the first branch's
        // condition.
        Token token = lexer.nextToken();
        parseIf(lexer, token);
        return null;
    }

    public void parseIf(Lexer lexer, Token token) {
        IfDo ifDo = new IfDo(token);
        ifDos.add(ifDo);
        Token t = lexer.nextToken();
        // Tokens go into the current branch until #END or #ELSE; on #ELSE, parsing passes to
        // parseElse and this loop stops, so the rest of the chain belongs to the nested call.
        while (t != null && t.getType() != TokenType.END_EXPR) {
            if (t.getType() == TokenType.ELSE_EXPR) {
                parseElse(lexer);
                break;
            }
            ifDo.addToken(t);
            t = lexer.nextToken();
        }
    }

    public Token parseElse(Lexer lexer) {
        Token token = lexer.nextToken();
        IfDo ifDo = null;
        while (token != null && token.getType() != TokenType.END_EXPR) {
            // A FUNC token named IF directly after #ELSE starts an else-if: its first child
            // becomes the next condition, and the IF token itself is not kept.
            if (token.getType() == TokenType.FUNC && TokenType.IF.getKeywords().equals(((FuncToken) token).getFuncName().getTokenStr())) {
                parseIf(lexer, token.childAt(0));
                break;
            }
            // The plain else branch is created only when a body token arrives, so "#ELSE #END"
            // with nothing between adds no branch.
            if (ifDo == null) {
                ifDo = new IfDo(null);
                ifDos.add(ifDo);
            }
            ifDo.addToken(token);
            token = lexer.nextToken();
        }
        return null;
    }

    /**
     * One branch: a condition, or null for plain #ELSE, and the tokens printed when it is chosen.
     */
    public static class IfDo {
        Token cond;
        ExprToken doToken;

        IfDo(Token cond) {
            this.cond = cond;
            doToken = new ExprToken();
        }

        public void addToken(Token token) {
            doToken.addChild(token);
        }

        public Token getCond() {
            return cond;
        }

        public void setCond(Token cond) {
            this.cond = cond;
        }

        public ExprToken getDoToken() {
            return doToken;
        }

        public void setDoToken(ExprToken doToken) {
            this.doToken = doToken;
        }

        public void accept(TokenVisitor[] visitors, Lexer lexer) {
            // The condition is null for a plain #ELSE branch, so it is skipped.
            if (cond != null) {
                cond.accept(visitors, lexer);
            }
            if (doToken != null) {
                doToken.accept(visitors, lexer);
            }
        }
    }

    /**
     * Prints the first branch whose condition holds, or the plain #ELSE branch, or nothing. A
     * condition holds when every #{param} in it has a non-null value in the context, the rule
     * WhereConditionVisitor uses; with no context the first branch is printed.
     */
    @Override
    public void out0(StringBuf builder, OutContext context) {
        // Example: "#IF(#{a}) X #ELSE IF(#{b}) Y #ELSE Z #END" with only b set prints Y; with
        // neither set it prints Z, because the null-condition branch always passes.
        for (IfDo ifDo : ifDos) {
            if (context == null || ifDo.cond == null || WhereConditionVisitor.hasAllParams(ifDo.cond, context)) {
                ifDo.doToken.out(builder, context);
                return;
            }
        }
    }

    @Override
    public Token deepCopy0() {
        IfExprToken token = new IfExprToken();
        token.ifDos = new ArrayList<>();
        for (IfDo ifDo : ifDos) {
            // The null condition of an else branch is kept as null rather than copied.
            IfDo copy = new IfDo(ifDo.cond == null ? null : ifDo.cond.deepCopy());
            copy.doToken = (ExprToken) ifDo.doToken.deepCopy();
            token.ifDos.add(copy);
        }
        return token;
    }

    public List<IfDo> getIfDos() {
        return ifDos;
    }

    public void setIfDos(List<IfDo> ifDos) {
        this.ifDos = ifDos;
    }

    @Override
    public void accept(TokenVisitor[] visitors, Lexer lexer) {
        // Each branch's condition is visited before its body, and branches in source order.
        for (IfDo ifDo : ifDos) {
            ifDo.accept(visitors, lexer);
        }
        super.accept(visitors, lexer);
    }
}
