/*
 * Looks up configuration values by code in t_cbi_config on the aidb route, caching the stored
 * encrypted text locally under one cache type and decoding it on each read. The two-argument
 * lookup adds a default on top of the cached lookup, and refresh drops an entry and then reloads
 * it. Tenant JSON settings come separately, from a system property.
 */
package kd.ai.chatbi.common.config;

import com.alibaba.fastjson.JSONObject;

import kd.ai.chatbi.utils.LocalCacheUtil;
import kd.ai.chatbi.utils.SystemPropertyUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class ChatBiConfig {
	private static final Log log = LogFactory.getLog(ChatBiConfig.class);
	private static final String CACHE_TYPE = "ChatBi_config";
	private final static String CBI_DB_KEY= "aidb";
	private final static DBRoute dbRoute = DBRoute.of(CBI_DB_KEY);


	/**
	 * An empty result is replaced by def, which is also cached under the code; any exception
	 * returns def.
	 */
	public static String getConfigValue(String code, String def) {
		try {
			String ret = getConfigValue(code);
			if (StringUtils.isEmpty(ret) && !StringUtils.isEmpty(def)) {
				ret = def;
				LocalCacheUtil.setCacheByKey(CACHE_TYPE, code, ret);
			}
			return ret;
		} catch (Exception ignored) {
		}

		return def;
	}

	public static String getConfigValue(String code) {
		if (code == null || code.isEmpty()) {
			return null;
		}

		// 缓存中存放的是加密值，读取时解密
		String value = LocalCacheUtil.getCacheByKey(CACHE_TYPE, code);
		if (value != null) {
			return Encrypters.decode(value);
		}

		final String sql = "select fvalue from t_cbi_config where fenable = '1' and fcode = ?";
		// Only enabled rows count; with several rows the last one read wins, and nothing is cached
		// when none match.
		value = DB.query(dbRoute, sql, new Object[]{code}, resultSet -> {
			String valuetemp = null;
			while (resultSet.next()) {
				valuetemp = resultSet.getString(1);
			}
			if (valuetemp == null) {
				return null;
			} else {
				LocalCacheUtil.setCacheByKey(CACHE_TYPE, code, valuetemp);
				valuetemp = Encrypters.decode(valuetemp);
				return valuetemp;
			}
		});
		return value;
	}

	public static void refreshConfigValueCache(String code) {
		removeConfigValueCache(code);
		getConfigValue(code);
	}

	public static void removeConfigValueCache(String code) {
		if (StringUtils.isEmpty(code)) {
			return;
		}
		LocalCacheUtil.removeCacheByKey(CACHE_TYPE, code);
	}

	/**
	 * Returns the object under key from the tenant's ai.chatbi.default JSON, or null when the
	 * property is empty or cannot be parsed.
	 */
	public static JSONObject getChatBISysEnv(String key) {
		String chatbiSysEnv = SystemPropertyUtils.getPropertyByTenant("ai.chatbi.default");
		if (StringUtils.isNotEmpty(chatbiSysEnv)) {
			try {
				JSONObject json = JSONObject.parseObject(chatbiSysEnv);
				return json.getJSONObject(key);
			} catch (Exception e) {
				log.error("ai.chatbi.default env is error", e);
				return null;
			}
		}
		return null;
	}
}
