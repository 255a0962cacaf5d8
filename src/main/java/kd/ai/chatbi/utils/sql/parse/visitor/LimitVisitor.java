/*
 * Collects the numbers of LIMIT clauses as strings, offset first when two are given. Values may be
 * direct NumToken children or sit inside an ExprToken, where an OFFSET word only marks the order
 * and a comma is skipped. The list is created once and appended to on every visit, so several
 * LIMIT clauses add their values one after another.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.NumToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

/**
 * 分页限制
 *
 */
public class LimitVisitor implements TokenVisitor {

    private List<String> limits;

    public LimitVisitor() {
        this.limits = new ArrayList<>();
    }

    @Override
    public boolean isVisit(Token token) {
        return token.getType() == TokenType.LIMIT;
    }

    /**
     * 解析
     * limit 3
     * limit 0,3
     */
    @Override
    public void visit(Token token, Lexer lexer) {
        boolean offset = false;
        // start marks where this clause's values begin, so the reversal below leaves values from
        // earlier clauses untouched.
        int start = this.limits.size();
        for (Token child : token.getChildren()) {
            if (child instanceof NumToken) {
                this.limits.add(child.getTokenStr());
            } else if (child instanceof ExprToken) {
                for (Token childToken : child.getChildren()) {
                    if (childToken instanceof NumToken) {
                        this.limits.add(childToken.getTokenStr());
                    } else if (childToken instanceof ParamToken) {
                        if ("offset".equalsIgnoreCase(childToken.getTokenStr())) {
                            offset = true;
                        } else if(!",".equalsIgnoreCase(childToken.getTokenStr())){
                            // Any other ParamToken text is kept as a value in its place.
                            this.limits.add(childToken.getTokenStr());
                        }
                    }
                }
            }
        }
        // limit 0,3 yields ["0","3"], while limit 3 offset 0 collects ["3","0"]. Reversing the
        // latter, this clause's values only, puts the offset first in both forms.
        if (offset) {
            Collections.reverse(this.limits.subList(start, this.limits.size()));
        }
    }

    public List<String> getLimit() {
        return limits;
    }
}
