package com.cynebex.reflection;

import com.cynebex.utils.Log;

/**
 * Reads android.os.SystemProperties (hidden) by reflection.
 */
public final class SystemProperties {

    /**
     * The property's value, or "" when it is unset or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, key, "");
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            Log.error(new SystemProperties(), e);
            return "";
        }
    }
}
