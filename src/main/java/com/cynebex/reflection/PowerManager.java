package com.cynebex.reflection;

import android.content.Context;
import android.os.Build;

import com.cynebex.utils.Log;

import java.lang.reflect.Field;

/**
 * The hidden shutdown call of the power manager, reached by reflection. It needs the SHUTDOWN
 * permission (system apps); a failure is logged and the device stays on.
 */
public final class PowerManager {

    /**
     * Powers the device off; with confirm the system asks the user first.
     */
    public static void shutdown(Context context, boolean confirm) {
        android.os.PowerManager pm =
                (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                android.os.PowerManager.class
                        .getMethod("shutdown", boolean.class, String.class, boolean.class)
                        .invoke(pm, confirm, null, false);
            } else {
                Field field = android.os.PowerManager.class.getDeclaredField("mService");
                field.setAccessible(true);
                Object service = field.get(pm);
                service.getClass().getMethod("shutdown", boolean.class, boolean.class)
                        .invoke(service, confirm, false);
            }
        } catch (Exception e) {
            Log.error(new PowerManager(), e);
        }
    }
}
