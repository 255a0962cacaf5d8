// Stand-in for the host platform's database access: plain JDBC. The system property named after
// the route key (e.g. "aidb") holds the JDBC URL; "<key>.user" and "<key>.password" the login.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DB {
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        String key = route.getRouteKey();
        try (Connection conn = DriverManager.getConnection(System.getProperty(key),
                System.getProperty(key + ".user", ""), System.getProperty(key + ".password", ""));
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("query failed on route " + key + ": " + e.getMessage(), e);
        }
    }
}
