/*
 * Describes each selected column of a SELECT token as a string map: the column names it
 * references, alias, function name, literal string arguments, and distinct and count flags.
 * buildFieldMap walks a column's token tree recursively and keeps list-valued entries as JSON
 * array text, so results from nested calls and expressions can be parsed and appended at each
 * level. visit then adds the alias and count marker, defaults distinct to "false", and converts
 * the field-name JSON array into a comma-separated string. The field list is rebuilt on every
 * visit and is null before the first.
 */
package kd.ai.chatbi.utils.sql.parse.visitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.token.BracketToken;
import kd.ai.chatbi.utils.sql.parse.token.CaseWhenToken;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.FuncToken;
import kd.ai.chatbi.utils.sql.parse.token.KeywordsNoStateToken;
import kd.ai.chatbi.utils.sql.parse.token.NumToken;
import kd.ai.chatbi.utils.sql.parse.token.OperToken;
import kd.ai.chatbi.utils.sql.parse.token.ParamToken;
import kd.ai.chatbi.utils.sql.parse.token.SelectToken;
import kd.ai.chatbi.utils.sql.parse.token.SignToken;
import kd.ai.chatbi.utils.sql.parse.token.StrToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.bos.util.CollectionUtils;

/**
 * 字段解析器
 *
 */
public class FieldVisitor implements TokenVisitor {

    /**
     * Keys of the per-column map; PARAM, FIELD_NAME and FUNC_FIELD hold JSON array text while
     * buildFieldMap runs.
     */
    private static final String DISTINCT = "distinct";
    private static final String PARAM = "param";
    private static final String FIELD_ALIAS = "field_alias";
    private static final String AGG = "agg";
    private static final String FIELD_NAME = "field_name";
    private static final String FULL_INFO = "full_info";

    private static final String COUNT = "count";
    private static final String FUNC_FIELD = "func_field";

    private List<Map<String, String>> fields;

    @Override
    public boolean isVisit(Token token) {
        return token.getType() == TokenType.SELECT;
    }

    @Override
    public void visit(Token token, Lexer lexer) {
        this.fields = new ArrayList<>();
        for (Token child : token.getChildren()) {
            // Only FieldToken children describe columns; other children of the SELECT token are
            // ignored.
            if (child instanceof SelectToken.FieldToken) {
                SelectToken.FieldToken f = (SelectToken.FieldToken) child;
                Map<String, String> field = buildFieldMap(f.getName());
                //是否存在别名
                if (f.isHasAs()) {
                    field.put(FIELD_ALIAS, f.getAlias().getTokenStr());
                }
                //标记字段表达式中是否使用了count
                if (CollectionUtils.isNotEmpty(f.getName().getChildren()) && !(f.getName() instanceof CaseWhenToken)) {
                    for (Token nameChildToken : f.getName().getChildren()) {
                        if (!(nameChildToken instanceof OperToken) || nameChildToken.getType() != TokenType.COUNT) {
                            continue;
                        }
                        field.put(COUNT, "true");
                        field.put(FULL_INFO, f.getName().getTokenStr());
                        break;
                    }
                }

                // Columns with no DISTINCT keyword get an explicit "false", so every map carries
                // the key.
                field.put(DISTINCT, Optional.ofNullable(field.get(DISTINCT)).orElse("false"));
                // FIELD_NAME arrives as JSON array text and leaves as plain names joined by
                // commas, e.g. ["a","b"] becomes "a,b"; the key is stored with a null value when
                // nothing named a column.
                field.put(FIELD_NAME, Optional.ofNullable(field.get(FIELD_NAME)).map(JSON::parseArray)
                        .map(array -> array.toJavaList(String.class))
                        .map(names -> String.join(",", names))
                        .orElse(null));
                this.fields.add(field);
            }
        }
    }

    /**
     * 字段map
     * field_alias
     */
    private Map<String, String> buildFieldMap(Token token) {
        // Returns a map whose list entries are JSON array strings; a number literal and any token
        // type not matched below give an empty map, so they add nothing to the parent.
        Map<String, String> field = new TreeMap<>();
        JSONArray fieldNames = new JSONArray();
        //星号字段
        if (token instanceof SignToken && token.getType() == TokenType.STAR) {
            // The star itself is recorded as a column name, so a star argument to a call reports
            // "*".
            fieldNames.add(token.getTokenStr());
            field.put(FIELD_NAME, fieldNames.toJSONString());
        } else if (token instanceof NumToken) {
            //数字
        } else if (token instanceof StrToken) {
            // A string literal is an argument, not a column, so its unquoted value goes to PARAM.
            JSONArray params = new JSONArray();
            params.add(((StrToken) token).getValue());
            field.put(PARAM, params.toJSONString());
        } else if (token instanceof ParamToken) {
            fieldNames.add(token.getTokenStr());
            field.put(FIELD_NAME, fieldNames.toJSONString());
        } else if (token instanceof FuncToken) {
            FuncToken funcToken = (FuncToken) token;
            String funcName = funcToken.getFuncName().getTokenStr();
            // AGG is set for any function, while only the five standard aggregates, matched
            // ignoring case, also record their whole call text in FUNC_FIELD; because putAll below
            // copies child entries over this map, a nested function's name replaces this one in
            // AGG.
            field.put(AGG, funcName);
            if (funcName.equalsIgnoreCase("count") || funcName.equalsIgnoreCase("sum")
                    || funcName.equalsIgnoreCase("min") || funcName.equalsIgnoreCase("max")
                    || funcName.equalsIgnoreCase("avg")) {
                JSONArray funcField = new JSONArray();
                funcField.add(funcToken.getTokenStr());
                field.put(FUNC_FIELD, funcField.toJSONString());
            }
            // Each argument is built recursively and its list entries are appended to what this
            // call already holds before putAll copies them over, so lists grow rather than being
            // replaced; e.g. a call on a and b ends with field_name ["a","b"].
            for (Token childToken : funcToken.getChildren()) {
                Map<String, String> newField = buildFieldMap(childToken);
                //递归解析参数
                JSONArray newParam = Optional.ofNullable(newField.get(PARAM)).map(JSON::parseArray).orElse(null);
                // When this map has no PARAM yet, the child's array is kept as it is and copied by
                // putAll.
                if (null != newParam) {
                    JSONArray param = Optional.ofNullable(field.get(PARAM)).map(JSON::parseArray).orElse(null);
                    if (null != param) {
                        param.addAll(newParam);
                        newField.put(PARAM, param.toJSONString());
                    }
                }
                JSONArray newFieldName = Optional.ofNullable(newField.get(FIELD_NAME)).map(JSON::parseArray).orElse(null);
                if (null != newFieldName) {
                    JSONArray param = Optional.ofNullable(field.get(FIELD_NAME)).map(JSON::parseArray).orElse(null);
                    if (null != param) {
                        param.addAll(newFieldName);
                        newField.put(FIELD_NAME, param.toJSONString());
                    }
                }
                // A nested aggregate's call text is appended after the outer call's own, which was
                // stored first.
                JSONArray newFuncField = Optional.ofNullable(newField.get(FUNC_FIELD)).map(JSON::parseArray).orElse(null);
                if (null != newFuncField) {
                    JSONArray param = Optional.ofNullable(field.get(FUNC_FIELD)).map(JSON::parseArray).orElse(null);
                    if (null != param) {
                        param.addAll(newFuncField);
                        newField.put(FUNC_FIELD, param.toJSONString());
                    }
                }
                field.putAll(newField);
            }
        } else if (token instanceof ExprToken || token instanceof BracketToken) {
            for (Token childToken : token.getChildren()) {
                //distinct标识
                if (childToken instanceof KeywordsNoStateToken && childToken.getType() == TokenType.DISTINCT) {
                    field.put(DISTINCT, "true");
                    continue;
                }
                //参数
                Map<String, String> newField = buildFieldMap(childToken);
                JSONArray newFieldName = Optional.ofNullable(newField.get(FIELD_NAME)).map(JSON::parseArray).orElse(null);
                if (null != newFieldName) {
                    JSONArray param = Optional.ofNullable(field.get(FIELD_NAME)).map(JSON::parseArray).orElse(null);
                    if (null != param) {
                        param.addAll(newFieldName);
                        newField.put(FIELD_NAME, param.toJSONString());
                    }
                }
                JSONArray newFuncField = Optional.ofNullable(newField.get(FUNC_FIELD)).map(JSON::parseArray).orElse(null);
                if (null != newFuncField) {
                    JSONArray param = Optional.ofNullable(field.get(FUNC_FIELD)).map(JSON::parseArray).orElse(null);
                    if (null != param) {
                        param.addAll(newFuncField);
                        newField.put(FUNC_FIELD, param.toJSONString());
                    }
                }
                field.putAll(newField);
            }
        }
        return field;
    }

    public List<Map<String, String>> getFields() {
        return fields;
    }

}
