/*
 * Builds image URLs, either through the platform UrlService or by joining a path onto the
 * fileserver system property.
 */
package kd.ai.chatbi.utils;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;

public class PathUtil {

    private static final Log log = LogFactory.getLog(PathUtil.class);


    /**
     * 完整的url
     *
     * @param path 图片路径
     * @return 图片完全路径
     */
    public static String getImageFullUrl(String path) {
        // A blank path or any failure from UrlService gives an empty string, and failures are
        // logged.
        try {
            if (StringUtils.isBlank(path)) {
                return "";
            }
            return UrlService.getImageFullUrl(path);
        } catch (Exception e) {
            log.error("获取图片地址失败", e);
            return "";
        }

    }

    public static String getImageUrl(String imgUrl) {
        if (imgUrl == null || imgUrl.length() == 0) {
            return null;
        }
        // Anything starting with "http", including https, is treated as already absolute and
        // returned unchanged.
        if (imgUrl.startsWith("http")) {
            return imgUrl;
        }
        final String fileServerPrefix = System.getProperty("fileserver");
        String url;
        if (!fileServerPrefix.endsWith("/")) {
            url = fileServerPrefix + "/";
        } else {
            url = fileServerPrefix;
        }
        if (imgUrl.startsWith("/")) {
            imgUrl = imgUrl.substring(1);
        }
        url += imgUrl;
        return url;
    }

}
