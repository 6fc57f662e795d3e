package com.cynebex.utils;

import java.util.Locale;

/**
 * Text formatting.
 */
public final class StringUtils {

    /**
     * Elapsed time as "m:ss", or "h:mm:ss" from one hour on or when alwaysShowHours is set.
     * Example: 7300 ms gives "0:07".
     */
    public static String humanReadableTime(long millis, boolean alwaysShowHours) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;

        if (hours > 0 || alwaysShowHours) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
