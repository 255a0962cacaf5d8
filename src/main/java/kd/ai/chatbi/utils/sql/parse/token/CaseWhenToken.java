/*
 * Parses a CASE expression from the Lexer: tokens between CASE and the first WHEN become caseExpr,
 * then each WHEN branch becomes a CaseWhen child whose condition is parsed by Conditions and whose
 * result collects the tokens after THEN. paseWhen and paseThen call each other, one round per
 * branch, until END or the end of input. out writes the whole expression on indented lines,
 * overriding out itself rather than out0.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class CaseWhenToken extends KeywordsToken {
    /**
     * Operand of a simple CASE such as CASE x WHEN ...; stays null when WHEN follows CASE
     * directly.
     */
    Token caseExpr;
    /**
     * ELSE result: one token, or an ExprToken when several follow ELSE.
     */
    Token elseToken;

    public CaseWhenToken() {
        super(TokenType.CASE_WHEN, "CASE");
    }

    @Override
    public Token parse(Lexer lexer) {
        children = new ArrayList<>();
        Token next = null;
        for (; ; ) {
            next = lexer.nextToken();
            if (next == null) {
                return null;
            }
            // CASE ... END with no WHEN ends here with no branches.
            if (next.getType() == TokenType.END) {
                return null;
            } else if (next.getType() == TokenType.WHEN) {
                break;
            }
            if (caseExpr == null) {
                caseExpr = new ExprToken();
            }
            caseExpr.addChild(next);

        }
        // The WHEN token that stopped the loop is consumed; paseWhen starts reading at the
        // condition.
        paseWhen(lexer);
        return null;
    }

    public void paseWhen(Lexer lexer) {
        Token next = null;
        CaseWhen caseWhen = new CaseWhen();
        addChild(caseWhen);
        caseWhen.setWhen(new Conditions(caseWhen));
        // Conditions.parse stops at a statement keyword and returns it; only THEN continues this
        // branch, and any other result ends CASE parsing with the branch holding no result.
        next = caseWhen.getWhen().parse(lexer);
        if (next != null && next.getType() == TokenType.THEN) {
            paseThen(lexer, caseWhen);
        }
    }

    /**
     * Collects THEN tokens until END, ELSE, or the next WHEN, which recurses into paseWhen. The
     * tokens after ELSE up to END form the ELSE result.
     */
    public void paseThen(Lexer lexer, CaseWhen caseWhen) {
        Token next = null;
        boolean isElse = false;
        for (; ; ) {
            next = lexer.nextToken();
            if (next == null) {
                return;
            }
            if (next.getType() == TokenType.END) {
                return;
            } else if (next.getType() == TokenType.WHEN) {
                break;
            } else if (next.getType() == TokenType.ELSE) {
                isElse = true;
            } else if (isElse) {
                // Result tokens are parented to this CaseWhenToken, not to the branch.
                next.setParent(this);
                if (elseToken == null) {
                    elseToken = next;
                } else {
                    // E.g. ELSE a + b: a becomes elseToken, + wraps it into an ExprToken [a, +],
                    // and b is appended.
                    if (elseToken.getType() == TokenType.EXPR) {
                        ((ExprToken) elseToken).addToken(next);
                    } else {
                        ExprToken expr = new ExprToken();
                        expr.addToken(elseToken);
                        expr.addToken(next);
                        elseToken = expr;
                    }
                }
            } else {
                next.setParent(this);
                caseWhen.addThen(next);
            }
        }
        // Reached only through a WHEN, which starts the next branch; this happens even after ELSE.
        paseWhen(lexer);
    }


    @Override
    public void out(StringBuf builder, OutContext context) {
        builder.append("\n");
        blankSpace(builder);
        builder.append("CASE ");
        if (caseExpr != null) {
            // caseExpr is printed through its toString by StringBuf.append(Object), not through
            // out, so the OutContext is not passed to it.
            builder.append(" ").append(caseExpr).append(" ");
        }
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                builder.append("\n");
                blankSpace(builder);
                // Each branch is indented five spaces past the CASE column, matching the ELSE line
                // below.
                builder.append("     ");
                children.get(i).out(builder, context);
            }
        }
        if (elseToken != null) {
            builder.append("\n");
            blankSpace(builder);
            builder.append("     ELSE ");
            elseToken.out(builder, context);
        }
        builder.append("\n");
        blankSpace(builder);
        builder.append("END");
    }

    /**
     * One WHEN ... THEN ... branch: when holds the condition list, and then holds the result,
     * merged into an ExprToken when several tokens follow THEN.
     */
    public static class CaseWhen extends KeywordsNoStateToken {
        Conditions when;
        Token then;

        public CaseWhen() {
            super(TokenType.WHEN, "WHEN");
        }

        public Conditions getWhen() {
            return when;
        }

        public void setWhen(Conditions when) {
            this.when = when;
        }

        public void addThen(Token token) {
            if (then == null) {
                then = token;
            } else {
                if (then.getType() == TokenType.EXPR) {
                    ((ExprToken) then).addToken(token);
                } else {
                    ExprToken expr = new ExprToken();
                    expr.addToken(then);
                    expr.addToken(token);
                    then = expr;
                }
            }
        }

        @Override
        public void out0(StringBuf builder, OutContext context) {
            // No space is written after WHEN because the first Condition prints a space before its
            // left operand.
            builder.append("WHEN");
            when.out(builder, context);
            builder.append(" THEN ");
            then.out(builder, context);
        }
    }

    @Override
    public Token deepCopy0() {
        // Only caseExpr and elseToken are copied through deepCopy; null ones stay null.
        CaseWhenToken token = new CaseWhenToken();
        if (caseExpr != null) {
            token.caseExpr = caseExpr.deepCopy();
        }
        if (elseToken != null) {
            token.elseToken = elseToken.deepCopy();
        }
        return token;
    }

}
