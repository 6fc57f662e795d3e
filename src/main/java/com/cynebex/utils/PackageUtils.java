package com.cynebex.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

public class PackageUtils {
    /**
     * Return the versionCode of this application.
     * @param c The Context to use, normally just use "this".
     * @return The versionCode, or -1 if not found (should never happen, right?)
     */
    public static int versionCode(Context c) {
        try {
            // Looks up this app's own package, so -1 comes only from that lookup failing.
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionCode;
        } catch (NameNotFoundException e) {
            return -1;
        }
    }
    
    /**
     * Does a package exist?
     */
    public static boolean doesPackageExist(PackageManager pm, String pkg) {
        try {
            pm.getPackageInfo(pkg, 0);
        } catch (NameNotFoundException e) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Toggle a component.
     * @param pm The PackageManager to use.
     * @param component The string representing the component to toggle.
     * @param enable True for enable, false for disable.
     * @return true if no error.
     */
    public static boolean toggleFlattenedComponent(PackageManager pm, String component, boolean enable, boolean killApp) {
		// The component uses the flattened "package/class" form. Any exception from parsing it or
		// from the package manager is reported as false.
		try {
			int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			// Without DONT_KILL_APP the system may stop the owning app when the component state
			// changes.
			int flags = killApp ? 0 : PackageManager.DONT_KILL_APP;
			pm.setComponentEnabledSetting(ComponentName.unflattenFromString(component), state, flags);
		} catch (Exception e) {
			Log.d("PackageUtils", "Error toggling component");
			return false;
		}

		return true;
    }
    
    /**
     * Uninstall this package
     */
    public static void uninstallMe(Context context) {
    	PackageUtils.uninstallPackage(context, context.getPackageName());
    }
    
    /**
     * Uninstall a package.
     * @param context The context to use.
     * @param packageName The package to uninstall.
     */
    public static void uninstallPackage(Context context, String packageName) {
    	// Opens the system uninstall screen for the package, and the user still has to confirm
    	// there.
    	Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + packageName));
		context.startActivity(intent);
    }
    
    /**
     * Deactivate an administrator.
     * @param context The context to use.
     * @param componentName The component of the administrator to remove. 
     */
    public static void deactivateAdmin(Context context, String componentName) {
        // Tries the remove-admin screen for this component first, then the device admin list, then
        // the general security settings. Each fallback runs only when the previous screen is not
        // found, and the final failure is only logged.
        try {
        	Intent intent = new Intent();
        	intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.DeviceAdminAdd"));
			intent.putExtra("android.app.extra.DEVICE_ADMIN", ComponentName.unflattenFromString(componentName));
        	context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	try {    		
        		Intent intent = new Intent();
        		intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.DeviceAdminSettings"));
        		context.startActivity(intent);
        	} catch (ActivityNotFoundException e2) {
        		// fall back to the general security settings
        		try {
        			Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
        			context.startActivity(intent);
        		} catch (ActivityNotFoundException e3) {
        			Log.d("PackageUtils", "WTF, no security settings?");
        		}
        	}
        }        
	}
    
    /**
     * So is this a system app?
     * 
     * This covers updated system apps too (e.g. Google Play)
     */
    public static boolean isSystemApp(Context context) {    	
    	  // Either flag counts, so a preinstalled app that has since been updated still counts as
    	  // a system app.
    	  return ((context.getApplicationInfo().flags & (ApplicationInfo.FLAG_SYSTEM 
    	            | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
    }
    
    /**
     * Is this a system app only?
     */
    public static boolean isOnlySystemApp(Context context) {
    	// True only for a preinstalled app with no update installed over it.
    	return isSystemApp(context) && !isUpdatedSystemApp(context);
    }
    
    /**
     * Is this an updated system app?
     */
    public static boolean isUpdatedSystemApp(Context context) {
    	return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }
    
    /**
     * What is the APK for this application?
     */
    public static String myApk(Context context) {
    	return context.getApplicationInfo().publicSourceDir;
    }
    
    /**
     * Do we have a permission?
     */
    public static boolean hasPermission(Context ctx, String permission) {
        // Granted if either this app or the process whose IPC is being handled holds the
        // permission.
        return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

	/**
	 * Get the component name for a ResolveInfo
	 * @param info the ResolverInfo
	 * @return ComponentName for the ResolverInfo
	 */
	public static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
		// activityInfo wins when set. Otherwise serviceInfo is expected to be filled in.
		if (info.activityInfo != null) {
			return new ComponentName(info.activityInfo.packageName,info.activityInfo.name);
		} else {
			return new ComponentName(info.serviceInfo.packageName,info.serviceInfo.name);
		}
	}
}
