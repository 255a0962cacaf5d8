/*
 * Tests PathUtil's building of image URLs from the "fileserver" and "imageserver" system
 * properties.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PathUtilTest {

    @Test
    void imageUrlJoinsWithOneSlash() {
        System.setProperty("fileserver", "http://fs");
        // The base and path are joined with exactly one slash, whichever side carries it. An
        // absolute https URL is returned unchanged, and an empty path gives null.
        assertEquals("http://fs/img/a.png", PathUtil.getImageUrl("/img/a.png"));
        System.setProperty("fileserver", "http://fs/");
        assertEquals("http://fs/img/a.png", PathUtil.getImageUrl("img/a.png"));
        assertEquals("https://cdn/a.png", PathUtil.getImageUrl("https://cdn/a.png"));
        assertNull(PathUtil.getImageUrl(""));
    }

    @Test
    void imageFullUrlUsesImageServer() {
        System.setProperty("imageserver", "http://img/");
        assertEquals("http://img/a/b.png", PathUtil.getImageFullUrl("/a/b.png"));
        // getImageFullUrl returns an empty string for a blank path, while getImageUrl returns
        // null.
        assertEquals("", PathUtil.getImageFullUrl("  "));
    }
}
