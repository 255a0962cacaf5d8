/*
 * Tests three small helpers: key removal in LogSanitizer's JSON output, grouping of JDBC type
 * codes by SqlTypeClassifierUtil, and deep copying by SerializationUtils.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

class SmallUtilsTest {

    @Test
    void toSafeJsonRemovesTopAndNestedKeys() {
        Map<String, Object> user = new HashMap<>();
        user.put("name", "n");
        user.put("password", "p");
        Map<String, Object> data = new HashMap<>();
        data.put("token", "t");
        data.put("user", user);
        data.put("id", 1);
        // "token" removes a top-level key, and the dotted "user.password" removes a key inside the
        // nested map.
        String json = LogSanitizer.toSafeJson(data, Arrays.asList("token", "user.password"));
        // The results are compared as parsed objects, because HashMap gives no fixed key order in
        // the JSON string.
        assertEquals(JSON.parseObject("{\"id\":1,\"user\":{\"name\":\"n\"}}"), JSON.parseObject(json));
        // The input maps still hold both removed keys, so the sanitizer leaves the caller's data
        // unchanged.
        assertEquals("p", user.get("password"));
        assertEquals("t", data.get("token"));
    }

    @Test
    void classifySqlTypes() {
        // JDBC type codes fall into the three labels NUM, DATE and TEXT, the same ones
        // DateFormatUtil takes as a column type.
        assertEquals("NUM", SqlTypeClassifierUtil.classify(Types.DECIMAL));
        assertEquals("DATE", SqlTypeClassifierUtil.classify(Types.TIMESTAMP));
        assertEquals("TEXT", SqlTypeClassifierUtil.classify(Types.VARCHAR));
    }

    @Test
    void cloneIsDeep() {
        ArrayList<ArrayList<String>> source = new ArrayList<>();
        source.add(new ArrayList<>(Arrays.asList("a")));
        ArrayList<ArrayList<String>> copy = SerializationUtils.clone(source);
        assertEquals(source, copy);
        // The inner list is a separate object, so adding "b" to the copy leaves the source at size
        // 1.
        assertNotSame(source.get(0), copy.get(0));
        copy.get(0).add("b");
        assertEquals(1, source.get(0).size());
    }
}
