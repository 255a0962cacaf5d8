/*
 * Sets up a request context and an in-memory H2 database, creates and fills the config table,
 * reads one value back through ChatBiConfig, and then parses a SQL string with three visitors and
 * prints what each one collected. The order matters: tenant, account and the "aidb" property are
 * all set, and the row is committed, before the first config lookup. The parse is a single pass,
 * and the visitors are filled during that pass. Their getters are therefore read only after parse
 * returns.
 */
package kd.ai.chatbi.example;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Scanner;

import kd.ai.chatbi.common.config.ChatBiConfig;
import kd.ai.chatbi.utils.sql.parse.SqlParse;
import kd.ai.chatbi.utils.sql.parse.token.HeadToken;
import kd.ai.chatbi.utils.sql.parse.visitor.ConditionVisitor;
import kd.ai.chatbi.utils.sql.parse.visitor.FieldVisitor;
import kd.ai.chatbi.utils.sql.parse.visitor.FormVisitor;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;
import kd.bos.context.RequestContext;

/**
 * 示例：先做宿主平台的那部分（请求上下文、aidb 数据源），再读取配置并解析一条 SQL。
 */
public class ChatBiExample {

    public static void main(String[] args) throws Exception {
        RequestContext.get().setTenantId("demo_tenant");
        RequestContext.get().setAccountId("100");

        String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        System.setProperty("aidb", url);
        try (Connection conn = DriverManager.getConnection(url);
             Statement st = conn.createStatement();
             InputStream ddl = ChatBiExample.class.getResourceAsStream("/db/t_cbi_config.sql")) {
            // The "\\A" delimiter makes the Scanner return the whole resource as one token, so the
            // DDL script is sent to the database as a single statement.
            st.execute(new Scanner(ddl, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            try (PreparedStatement ps = conn.prepareStatement("insert into t_cbi_config(fcode, fvalue, fenable) values(?, ?, ?)")) {
                ps.setString(1, "chatbi.model");
                ps.setString(2, "demo-model");
                // The flag is "1" because the config test shows that a row stored with "0" is read
                // back as null.
                ps.setString(3, "1");
                ps.executeUpdate();
            }
        }
        System.out.println("chatbi.model = " + ChatBiConfig.getConfigValue("chatbi.model"));

        // Arguments are joined with spaces, so a query typed unquoted across several arguments
        // still arrives as one string. With no arguments, a built-in sales query with a filter, an
        // IN list and a GROUP BY is parsed instead.
        String sql = args.length > 0 ? String.join(" ", args)
                : "select region, sum(amount) as total from t_sales s where s.year = 2024 and region in ('east','west') group by region";
        FieldVisitor fieldVisitor = new FieldVisitor();
        FormVisitor formVisitor = new FormVisitor();
        ConditionVisitor conditionVisitor = new ConditionVisitor();
        // All three visitors are handed to one parse call, and each one picks out its own kind of
        // item (fields, table names, conditions) from the same token stream.
        HeadToken head = new SqlParse().parse(sql, SqlParse.SqlFormat.FORMAT_UPPER,
                new TokenVisitor[]{fieldVisitor, formVisitor, conditionVisitor});
        System.out.println(head);
        System.out.println("fields:     " + fieldVisitor.getFields());
        System.out.println("tables:     " + formVisitor.getTableNames());
        System.out.println("conditions: " + conditionVisitor.getConditions());
    }
}
