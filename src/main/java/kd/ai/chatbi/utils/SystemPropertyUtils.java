/*
 * Reads JVM system properties with a per-tenant override. The name tenantId + "_" + key is tried
 * first, and the plain key is used when that value is empty.
 */
package kd.ai.chatbi.utils;

import kd.bos.context.RequestContext;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

public class SystemPropertyUtils {

    /**
     * 获取Integer类型的系统参数
     *
     * @param tenantId     租户id
     * @param key          系统参数key
     * @param defaultValue 默认值
     * @return Integer 系统参数
     */
    @SdkInternal
    public static Integer getInteger(String tenantId, String key, Integer defaultValue) {
        Integer returnValue = defaultValue;
        String keyValue = getProptyByTenant(key, tenantId);
        // A value that is empty or fails the numeric-string check leaves defaultValue, which may
        // itself be null.
        if (StringUtils.isNotEmpty(keyValue) && StringUtils.isNumericString(keyValue)) {
            returnValue = Integer.parseInt(keyValue);
        }
        return returnValue;
    }

    /**
     * 从系统参数获取
     *
     * @param key     系统参数key
     * @param tenantId 租户id
     * @return String 系统参数
     */
    @SdkInternal
    public static String getProptyByTenant(String key, String tenantId) {
        // With tenant "t1" and key "k", "t1_k" is read first, then "k" if that is null or empty;
        // an empty tenant id reads "k" directly.
        if (StringUtils.isNotEmpty(tenantId)) {
            String pValue = System.getProperty(tenantId + "_" + key);
            if (StringUtils.isEmpty(pValue)) {
                pValue = System.getProperty(key);
            }
            return pValue;
        } else {
            return System.getProperty(key);
        }
    }

    /**
     * 从系统参数获取配置值
     *
     * @param key 系统参数key
     * @return String 系统参数
     */
    @SdkInternal
    public static String getPropertyByTenant(String key) {
        String tenantId = RequestContext.get().getTenantId();

        // The tenant id is not checked here, so a null id looks up "null_" + key before falling
        // back to key.
        String pValue = System.getProperty(tenantId + "_" + key);
        if (StringUtils.isEmpty(pValue)) {
            pValue = System.getProperty(key);
        }
        return pValue;
    }

    @SdkInternal
    public static String getPropertyByTenant(String key, String defaultValue) {
        String returnValue = defaultValue;
        // Any exception, for example from a missing request context, is swallowed and defaultValue
        // is returned; an empty lookup result also keeps the default.
        try {
            String tenantId = RequestContext.get().getTenantId();
            String keyValue = getProptyByTenant(key, tenantId);
            if (StringUtils.isNotEmpty(keyValue)) {
                returnValue = keyValue;
            }
        } catch (Exception e) {
            // do nothing
        }
        return returnValue;


    }
}
