package com.cynebex.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5 digests of files.
 */
public final class MD5 {

    /**
     * True when both files can be read and have the same MD5 digest.
     */
    public static boolean isIdentical(String path1, String path2) {
        byte[] digest1 = digest(path1);
        byte[] digest2 = digest(path2);
        return digest1 != null && digest2 != null && Arrays.equals(digest1, digest2);
    }

    /** The file's MD5 digest, or null when it cannot be read. */
    private static byte[] digest(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            return md.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
