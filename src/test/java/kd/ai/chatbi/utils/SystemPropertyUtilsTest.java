/*
 * Tests SystemPropertyUtils' tenant-first property lookup and its integer parsing with a default.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class SystemPropertyUtilsTest {

    @Test
    void tenantValueWinsThenPlainKey() {
        System.setProperty("spu.k", "plain");
        RequestContext.get().setTenantId("ten");
        // With no "ten_spu.k" set, both lookups return the plain key's value. getProptyByTenant
        // takes the tenant id as an argument instead of reading it from RequestContext.
        assertEquals("plain", SystemPropertyUtils.getPropertyByTenant("spu.k"));
        assertEquals("plain", SystemPropertyUtils.getProptyByTenant("spu.k", "ten"));
        // Once "ten_" plus the key exists, it wins over the plain key. The default is used only
        // when neither key exists.
        System.setProperty("ten_spu.k", "tenant");
        assertEquals("tenant", SystemPropertyUtils.getPropertyByTenant("spu.k"));
        assertEquals("tenant", SystemPropertyUtils.getPropertyByTenant("spu.k", "def"));
        assertEquals("def", SystemPropertyUtils.getPropertyByTenant("spu.none", "def"));
    }

    @Test
    void integerKeepsDefaultForNonNumericText() {
        System.setProperty("spu.n", "42");
        assertEquals(42, SystemPropertyUtils.getInteger("x", "spu.n", 7));
        System.setProperty("spu.n", "abc");
        // Text that is not numeric, including an empty string, leaves the default 7 in place
        // instead of throwing.
        assertEquals(7, SystemPropertyUtils.getInteger("x", "spu.n", 7));
        System.setProperty("spu.n", "");
        assertEquals(7, SystemPropertyUtils.getInteger("x", "spu.n", 7));
    }
}
