/*
 * Tests JSONUtil's Jackson-based round trip of java.time fields in plain text formats. It also
 * covers error handling in strict and lenient read modes and the casting of a list's elements.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;

import kd.bos.exception.KDBizException;

class JSONUtilTest {

    public static class Report {
        public String name;
        public LocalDateTime createTime;
        public LocalDate day;
    }

    @Test
    void datesRoundTripInPlainFormats() {
        Report report = new Report();
        report.name = "销售";
        report.createTime = LocalDateTime.of(2024, 3, 5, 8, 9, 10, 500);
        report.day = LocalDate.of(2024, 3, 5);
        String json = JSONUtil.writeAsString(report);
        assertEquals("{\"name\":\"销售\",\"createTime\":\"2024-03-05 08:09:10\",\"day\":\"2024-03-05\"}", json);
        Report back = JSONUtil.readValue(json, new TypeReference<Report>() { });
        assertEquals(LocalDateTime.of(2024, 3, 5, 8, 9, 10), back.createTime);
        assertEquals(report.day, back.day);
    }

    @Test
    void badJsonThrowsOnlyInBizMode() {
        TypeReference<Report> type = new TypeReference<Report>() { };
        // The two-argument read throws KDBizException on bad JSON, while passing false returns
        // null instead.
        assertThrows(KDBizException.class, () -> JSONUtil.readValue("{bad", type));
        assertNull(JSONUtil.readValue("{bad", type, false));
        // An ISO-style "T" timestamp does not match the expected "yyyy-MM-dd HH:mm:ss" form, so
        // strict mode throws.
        assertThrows(KDBizException.class,
                () -> JSONUtil.readValue("{\"createTime\":\"2024-03-05T08:09:10\"}", type, true));
    }

    @Test
    void obj2ListCastsItems() {
        // Null elements are kept as they are. A non-collection argument throws KDBizException, and
        // an element of the wrong type throws ClassCastException during the call itself.
        List<String> list = JSONUtil.obj2List(Arrays.asList("a", null), String.class);
        assertEquals(Arrays.asList("a", null), list);
        assertThrows(KDBizException.class, () -> JSONUtil.obj2List("a", String.class));
        assertThrows(ClassCastException.class, () -> JSONUtil.obj2List(Arrays.asList(1), String.class));
    }
}
