/*
 * Holds only public static string constants for the ChatBI code: a source-code key, the MaaS scene
 * code and its request keys, three embedded scene codes, and a cache type key.
 */
package kd.ai.chatbi.common;

public class CbiCommonConstant {
	public final static String SOURCE_CODE = "sourceCode";

	// maas平台场景编码
	public final static String CHATBI_MAAS_CODE = "CHATBI";
	// maas平台场景，用于请求和标识
	public final static String CHATBI_MAAS_SCENE = "scene";
	public final static String CHATBI_MAAS_SCENE_SI = "sceneSessionId";
	// maas嵌入的场景编码-CHATBI_EMB
	public final static String CHATBI_MAAS_SCENE_EMB = "CHATBI_EMB";
	// maas嵌入的场景编码-CHATBI_EMBN
	public final static String CHATBI_MAAS_SCENE_EMBN = "CHATBI_EMBN";
	// maas嵌入的场景编码-CHATBI_CHAT
	public final static String CHATBI_MAAS_SCENE_CHAT = "CHATBI_CHAT";

	// maas平台场景cache type key
	public final static String CHATBI_MAAS_SCENE_SI_CACHE_TYPE = "maas_scene_key";
}
