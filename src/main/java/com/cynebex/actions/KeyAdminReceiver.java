/*
 * Device admin receiver with no overrides, keeping DeviceAdminReceiver's default behaviour.
 */
package com.cynebex.actions;

import android.app.admin.DeviceAdminReceiver;

public class KeyAdminReceiver extends DeviceAdminReceiver {
}
