/*
 * Turns a nested map into JSON with fastjson after dropping sensitive entries, and leaves the
 * caller's map unchanged. Sensitive keys are dotted paths: "password" drops that key at the top
 * level, while "user.token" drops token inside the map stored under user.
 */
package kd.ai.chatbi.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogSanitizer {

    public static String toSafeJson(Map<String, Object> data, List<String> sensitiveKeys) {
        Map<String, Object> sanitized = deepCopyAndRemoveKeys(data, sensitiveKeys);
        return JSONObject.toJSONString(sanitized);
    }
    /**
     * 深拷贝并移除敏感字段
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> deepCopyAndRemoveKeys(Map<String, Object> source, List<String> sensitiveKeys) {
        Map<String, Object> result = new HashMap<>(16);
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // A value that is a Map is always kept and copied recursively, even if its own key is
            // listed; only non-map values are dropped. Lists and other values are copied by
            // reference and are not searched.
            if (value instanceof Map) {
                Map<String, Object> subMap = (Map<String, Object>) value;
                result.put(key, deepCopyAndRemoveKeys(subMap, getSubKeys(sensitiveKeys, key)));
            } else {
                if (!isSensitiveKey(sensitiveKeys, key)) {
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    /**
     * 判断是否是敏感字段
     */
    private static boolean isSensitiveKey(List<String> sensitiveKeys, String key) {
        return sensitiveKeys.stream().anyMatch(k -> !k.contains(".") && k.equals(key));
    }

    /**
     * 获取子层级的敏感字段
     */
    private static List<String> getSubKeys(List<String> keys, String prefix) {
        List<String> subKeys = new ArrayList<>();
        for (String k : keys) {
            // For prefix "user", "user.token" becomes "token", while "username.x" is skipped
            // because the dot right after the prefix is required.
            if (k.startsWith(prefix + ".")) {
                subKeys.add(k.substring(prefix.length() + 1));
            }
        }
        return subKeys;
    }


}
