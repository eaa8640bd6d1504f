/*
 * String helpers for swapping the last URL segment and stripping a file extension.
 */
package org.veltevo.veltevo2.util;

/**
 * Utils related to paths
 */
public class PathUtils {
    private static final String PATH_SEPARATOR = "/";

    public static String resolveUrlFragment(String srcUrl, String subPath) {
        // For example, "a/b/c.json" with "d.png" gives "a/b/d.png". A source with no slash makes
        // substring throw.
        int lastSlash = srcUrl.lastIndexOf(PATH_SEPARATOR);
        return srcUrl.substring(0, lastSlash) + PATH_SEPARATOR + subPath;
    }

    public static String getFilenameWithoutExtension(String srcFilename) {
        int i = srcFilename.lastIndexOf('.');
        if (i < 0) {
            // no extension to strip
            return srcFilename;
        }
        return srcFilename.substring(0, i);
    }
}
