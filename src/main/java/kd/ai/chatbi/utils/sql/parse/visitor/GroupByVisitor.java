/*
 * Lists GROUP BY entries as maps, rebuilt on each visit and null before the first. A plain column
 * token gives only a field name. A date_format call, matched ignoring case, gives its first
 * child's text as the field name, the function name as agg, and its second child's text inside a
 * JSONArray under param. Every other child, including other function calls, is dropped.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.FuncToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;

/**
 * 分组解析器
 *
 */
public class GroupByVisitor implements TokenVisitor {

    private static final String FIELD_NAME = "field_name";
    private static final String AGG = "agg";
    private static final String PARAM = "param";

    /**
     * Values are Object because param holds a JSONArray instead of JSON text, unlike the other
     * visitors.
     */
    private List<Map<String, Object>> groupBys;

    @Override
    public boolean isVisit(Token token) {
        return token.getType() == TokenType.GROUP_BY;
    }

    @Override
    public void visit(Token token, Lexer lexer) {
        groupBys = new ArrayList<>();
        for (Token child : token.getChildren()) {
            if (child instanceof ParamToken) {
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put(FIELD_NAME, child.getTokenStr());
                groupBys.add(fieldMap);
            } else if ((child instanceof FuncToken)) {
                FuncToken funcChild = (FuncToken) child;
                if (("date_format").equalsIgnoreCase(funcChild.getFuncName().getTokenStr())) {
                    Map<String, Object> fieldMap = new HashMap<>();
                    // Children are read by position, so the call must have at least two.
                    fieldMap.put(FIELD_NAME, funcChild.getChildren().get(0).getTokenStr());
                    fieldMap.put(AGG, funcChild.getFuncName().getTokenStr());
                    JSONArray params = new JSONArray();
                    params.add(funcChild.getChildren().get(1).getTokenStr());
                    fieldMap.put(PARAM, params);
                    groupBys.add(fieldMap);
                }
            }
        }
    }

    public List<Map<String, Object>> getGroupBys() {
        return groupBys;
    }
}
