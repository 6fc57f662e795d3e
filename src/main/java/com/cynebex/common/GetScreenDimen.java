/*
 * Returns the default display's height in density-independent units, for example 1920 pixels /
 * density 3.0 = 640. The width is computed the same way but only logged. The context must be an
 * Activity, because it is cast to reach the window manager.
 */
package com.cynebex.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.cynebex.log.LOG;

public class GetScreenDimen {

	private static final String TAG = "GetScreenDimen";

	public static float getScreenHeight(Context context) {

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = context.getResources().getDisplayMetrics().density;
		LOG.log(TAG, "density " + density);

		float height = outMetrics.heightPixels / density;
		LOG.log(TAG, "Height in pixcel " + outMetrics.heightPixels);
		LOG.log(TAG, "Height " + height);

		float width = outMetrics.widthPixels / density;
		LOG.log(TAG, "width in pixcel " + outMetrics.widthPixels);
		LOG.log(TAG, "width " + width);

		return height;

	}
}
