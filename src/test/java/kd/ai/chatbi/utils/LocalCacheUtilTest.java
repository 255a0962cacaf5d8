/*
 * Tests that LocalCacheUtil keeps its entries per account id, taking the account from
 * RequestContext on each call.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class LocalCacheUtilTest {

    @Test
    void keysAreKeptPerAccount() {
        // The same type and key under account a2 does not see a1's entry, and a2 can store its own
        // value without overwriting a1's.
        RequestContext.get().setAccountId("a1");
        LocalCacheUtil.setCacheByKey("t", "k", "v1");
        LocalCacheUtil.setCacheByKey("t", "k2", "v2");
        assertEquals("v1", LocalCacheUtil.<String>getCacheByKey("t", "k"));
        assertTrue(LocalCacheUtil.checkIsInCache("t", "k"));

        RequestContext.get().setAccountId("a2");
        assertFalse(LocalCacheUtil.checkIsInCache("t", "k"));
        LocalCacheUtil.setCacheByKey("t", "k", "other");

        RequestContext.get().setAccountId("a1");
        assertEquals("v1", LocalCacheUtil.<String>getCacheByKey("t", "k"));
        // Removing one key leaves the other keys of the same type in place.
        LocalCacheUtil.removeCacheByKey("t", "k");
        assertNull(LocalCacheUtil.getCacheByKey("t", "k"));
        assertTrue(LocalCacheUtil.checkIsInCache("t", "k2"));
        LocalCacheUtil.clear("t");
        assertFalse(LocalCacheUtil.checkIsInCache("t", "k2"));

        RequestContext.get().setAccountId("a2");
        assertEquals("other", LocalCacheUtil.<String>getCacheByKey("t", "k"));
    }
}
