/*
 * Tests ChatBiConfig against a named in-memory H2 database that is shared by every test in the
 * class. Class setup publishes the URL as the "aidb" property, creates the table from the same DDL
 * script the example uses, sets tenant "t1" and account "acc1", and seeds one enabled row and one
 * disabled row. The tests then cover three things: reads that return only enabled rows and fall
 * back to a default, cached values that stay stale until they are refreshed or removed, and the
 * JSON system environment lookup that tries the tenant-prefixed property first.
 */
package kd.ai.chatbi.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Scanner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class ChatBiConfigTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the data alive for the whole class, even while no statement is
     * running.
     */
    private static final String URL = "jdbc:h2:mem:cbiconfig;DB_CLOSE_DELAY=-1";
    /**
     * This single connection is opened in setup and reused by every update call, including the
     * ones inside individual tests.
     */
    private static Connection conn;

    @BeforeAll
    static void createTable() throws Exception {
        System.setProperty("aidb", URL);
        conn = DriverManager.getConnection(URL);
        try (InputStream ddl = ChatBiConfig.class.getResourceAsStream("/db/t_cbi_config.sql")) {
            conn.createStatement().execute(new Scanner(ddl, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
        // The tenant id "t1" matters later, because the system environment test sets
        // "t1_ai.chatbi.default" to exercise the tenant-prefixed lookup.
        RequestContext.get().setAccountId("acc1");
        RequestContext.get().setTenantId("t1");
        update("insert into t_cbi_config(fcode, fvalue, fenable) values(?, ?, ?)", "on", "v1", "1");
        update("insert into t_cbi_config(fcode, fvalue, fenable) values(?, ?, ?)", "off", "v2", "0");
    }

    /**
     * Binds every parameter as a string in order, starting at JDBC index 1, and runs the statement
     * on the shared connection.
     */
    private static void update(String sql, String... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    @Test
    void readsOnlyEnabledRowsAndFallsBackToDefault() {
        assertEquals("v1", ChatBiConfig.getConfigValue("on"));
        assertNull(ChatBiConfig.getConfigValue("off"));
        assertNull(ChatBiConfig.getConfigValue("missing"));
        assertEquals("def", ChatBiConfig.getConfigValue("missing2", "def"));
        assertEquals("v1", ChatBiConfig.getConfigValue("on", "def"));
    }

    @Test
    void refreshAndRemoveReloadTheRow() throws SQLException {
        // The test uses its own code "chg", so cache entries left by other tests cannot affect
        // what it sees.
        update("insert into t_cbi_config(fcode, fvalue, fenable) values(?, ?, ?)", "chg", "old", "1");
        assertEquals("old", ChatBiConfig.getConfigValue("chg"));
        update("update t_cbi_config set fvalue = ? where fcode = ?", "new", "chg");
        // The database now holds "new", but the first read already cached "old", and that cached
        // value is still returned.
        assertEquals("old", ChatBiConfig.getConfigValue("chg"));
        ChatBiConfig.refreshConfigValueCache("chg");
        assertEquals("new", ChatBiConfig.getConfigValue("chg"));
        update("update t_cbi_config set fvalue = ? where fcode = ?", "newer", "chg");
        // Removing the entry, rather than refreshing it, also makes the next read go back to the
        // table, which is why "newer" appears.
        ChatBiConfig.removeConfigValueCache("chg");
        assertEquals("newer", ChatBiConfig.getConfigValue("chg"));
    }

    @Test
    void sysEnvReadsTenantPropertyFirst() {
        System.setProperty("ai.chatbi.default", "{\"llm\":{\"model\":\"plain\"}}");
        assertEquals("plain", ChatBiConfig.getChatBISysEnv("llm").getString("model"));
        System.setProperty("t1_ai.chatbi.default", "{\"llm\":{\"model\":\"tenant\"}}");
        assertEquals("tenant", ChatBiConfig.getChatBISysEnv("llm").getString("model"));
        // The plain key still holds valid JSON at this point, yet the result is null. A malformed
        // tenant value is therefore not replaced by the plain key's value.
        System.setProperty("t1_ai.chatbi.default", "{bad json");
        assertNull(ChatBiConfig.getChatBISysEnv("llm"));
        // Both properties are cleared so that later tests in the same JVM do not see them.
        System.clearProperty("t1_ai.chatbi.default");
        System.clearProperty("ai.chatbi.default");
    }
}
