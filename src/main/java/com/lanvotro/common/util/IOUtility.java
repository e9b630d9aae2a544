package com.lanvotro.common.util;

import java.io.File;
import java.io.IOException;

public class IOUtility {
    private IOUtility() {
    }

    /** The canonical path, or the absolute path when the file system cannot give it. */
    public static String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public static File getCanonicalFile(File file) {
        return new File(getCanonicalPath(file));
    }

    public static File getCanonicalFile(String path) {
        return getCanonicalFile(new File(path));
    }

    /**
     * @return the path relative to the base: "" for the base itself, the path
     *         unchanged when it does not lie under the base
     */
    public static String createRelativePath(String path, String base) {
        if (path.equals(base)) {
            return "";
        }
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }
}
