/*
 * Stores and reads values in per-account local memory caches. Each cache comes from the platform's
 * common cache factory under the region "cbi" plus the account id, with cacheType as the cache
 * name. Each entry key also gets the account id and cache type as a prefix through getNewCacheKey.
 * Every accessor without an explicit account reads it from the current RequestContext, so these
 * methods must run where a request context exists.
 */
package kd.ai.chatbi.utils;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;

/**
 * 本地缓存
 */
public class LocalCacheUtil {

    private static final String APPID_KEY = "_chatbi_";

    public static final String CHATBI = "cbi";

    // 缓存时间
    private static final int CACHE_TIME_OUT = 60*10;
    // 缓存最大条目
    private static final int CACHE_MAX_ITEM_SIZE = 50000;
    //最大内存
    private static final int CACHE_MAX_MEM_SIZE = 150;

    /**
     * 获取缓存
     *
     * @param cacheType 缓存空间
     * @return 缓存
     */
    public static LocalMemoryCache getLocalMemoryCache(String cacheType, String accountId) {
        // The public overloads take an explicit account id and return the raw cache, so keys put
        // directly on it do not get the prefix that setCacheByKey and getCacheByKey add.
        return getLocalMemoryCache(cacheType, CACHE_TIME_OUT, accountId);
    }

    /**
     * 获取缓存
     *
     * @param cacheType 缓存空间
     * @return 缓存
     */
    private static LocalMemoryCache getLocalMemoryCache(String cacheType) {
        String accountId = getCurrAccountId();
        return getLocalMemoryCache(cacheType, accountId);
    }


    /**
     * 获取缓存
     *
     * @param cacheType      缓存空间
     * @param timeOutSeconds 缓存超时时间 秒
     * @return 缓存
     */
    private static LocalMemoryCache getLocalMemoryCache(String cacheType, int timeOutSeconds) {
        String accountId = getCurrAccountId();
        return getLocalMemoryCache(cacheType, timeOutSeconds, accountId);
    }

    /**
     * 获取缓存
     *
     * @param cacheType      cacheKey
     * @param timeOutSeconds 缓存时间
     * @param accountId      账户id
     * @return 缓存
     */
    public static LocalMemoryCache getLocalMemoryCache(String cacheType, int timeOutSeconds, String accountId) {
        // A null account id maps to the shared region named just "cbi".
        if (accountId == null) {
            accountId = "";
        }
        CacheConfigInfo info = new CacheConfigInfo();
        // The timeout is in seconds and is 600 by default, taken from CACHE_TIME_OUT.
        info.setTimeout(timeOutSeconds);
        info.setTimeToLive(true);
        info.setMaxItemSize(CACHE_MAX_ITEM_SIZE);
        info.setMaxMemSize(CACHE_MAX_MEM_SIZE);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CHATBI.concat(accountId), cacheType, info);
    }


    public static void setCacheByKey(String cacheType, String key, Object value) {
        key = getNewCacheKey(cacheType, key);
        getLocalMemoryCache(cacheType).put(key, value);
    }


    public static void setCacheByKey(String cacheType, String key, Object value, int cacheTime) {
        key = getNewCacheKey(cacheType, key);
        getLocalMemoryCache(cacheType, cacheTime).put(key, value);
    }


    public static void removeCacheByKey(String cacheType, String key) {
        key = getNewCacheKey(cacheType, key);
        getLocalMemoryCache(cacheType).remove(key);
    }

    /**
     * Empties the whole cache for this type and the current account, not just one key.
     */
    public static void clear(String cacheType) {
        getLocalMemoryCache(cacheType).clear();
    }


    /**
     * A missing key and a stored null both report false, since only a null result from get is
     * tested.
     */
    public static boolean checkIsInCache(String cacheType, String key) {
        key = getNewCacheKey(cacheType, key);
        Object object = getLocalMemoryCache(cacheType).get(key);
        if (object == null) {
            return false;
        }
        return true;
    }


    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
     * assigns the result; an absent key returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCacheByKey(String cacheType, String key) {
        key = getNewCacheKey(cacheType, key);
        T result = (T) getLocalMemoryCache(cacheType).get(key);
        return result;

    }


    private static String getNewCacheKey(String cacheType, String key) {
        String accountId = getCurrAccountId();
        key = getNewCacheKey(accountId, cacheType, key);
        return key;
    }

    /**
     * For account "100", type "q" and key "k", the composed key is "100_chatbi_q_k"; a missing
     * account gives "_chatbi_q_k".
     */
    private static String getNewCacheKey(String accountId, String cacheType, String key) {
        key = accountId + APPID_KEY + cacheType + "_" + key;
        return key;
    }

    //获取当前账户id
    private static String getCurrAccountId() {
        String accountId = RequestContext.get().getAccountId();
        if (accountId == null) {
            accountId = "";
        }
        return accountId;
    }

}
