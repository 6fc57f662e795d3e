package com.cynebex.utils;

import java.io.File;
import java.io.IOException;

/**
 * File checks.
 */
public final class FileUtils {

    /**
     * True when the last part of path is a symbolic link: its canonical path differs from the path
     * with only the parent folder resolved. A path that cannot be resolved is not a link.
     */
    public static boolean isSymlink(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            File resolvedParent = parent == null
                    ? file
                    : new File(parent.getCanonicalFile(), file.getName());
            return !resolvedParent.getCanonicalFile().equals(resolvedParent.getAbsoluteFile());
        } catch (IOException e) {
            return false;
        }
    }
}
