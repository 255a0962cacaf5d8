// Stand-in for the host platform's URL service: the image server address comes from the system
// property "imageserver".
package kd.bos.url;

public class UrlService {
    public static String getImageFullUrl(String path) {
        String server = System.getProperty("imageserver", "");
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + (path.startsWith("/") ? path : "/" + path);
    }
}
