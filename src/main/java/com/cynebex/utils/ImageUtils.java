package com.cynebex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Colour blending and icon files.
 */
public final class ImageUtils {

    /**
     * Icons are saved as PNG under path + ".png". ActionPickerTabs passes files/<core key> and
     * ToolboxActivity reads files/<core key>.png, so both meet at that one name.
     */
    public static final String ICON_EXTENSION = ".png";

    /**
     * ratio 1 gives color1, 0 gives color2, each channel alpha included mixed linearly.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    public static int blendColorResources(@ColorRes int color1, @ColorRes int color2, float ratio) {
        return blendColors(ResourceUtils.getColor(color1), ResourceUtils.getColor(color2), ratio);
    }

    /**
     * Draws the drawable at its own size into a new bitmap and saves that. recycle frees the new
     * bitmap afterwards; the drawable itself is never touched.
     */
    public static boolean writeDrawableToFile(Drawable drawable, String path, boolean recycle) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return writeBitmapToFile(bitmap, path, recycle);
    }

    /**
     * Saves the bitmap as PNG to path + ".png", replacing any earlier file. Returns false when the
     * file cannot be written.
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, String path, boolean recycle) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path + ICON_EXTENSION);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.error(new ImageUtils(), e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.error(new ImageUtils(), e);
                }
            }
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
