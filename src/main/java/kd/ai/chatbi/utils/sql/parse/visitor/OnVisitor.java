/*
 * Parses each ON token with the inherited WHERE condition builder and keeps one condition list per
 * ON clause in visit order, so the n-th list belongs to the n-th ON clause visited. The inherited
 * conditions field is not filled.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

/**
 * on, 只支持多表时解析
 *
 */
public class OnVisitor extends ConditionVisitor {

    private List<List<Map<String, String>>> onConditions;
    public OnVisitor() {
        this.onConditions = new ArrayList<>();
    }

    @Override
    public boolean isVisit(Token token) {
        return token.getType() == TokenType.ON;
    }

    @Override
    public void visit(Token token, Lexer lexer) {
        this.onConditions.add(new ArrayList<>(buildConditions(token)));
    }

    public List<List<Map<String, String>>> getOnConditions() {
        return onConditions;
    }

}
