/*
 * Checks two ImageUtils helpers. writeDrawableToFile, given a path without an extension, must
 * leave a decodable PNG at that path plus ".png". blendColors must mix two colours by a ratio that
 * weighs the first one.
 */
package com.cynebex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    /** ActionPickerTabs writes files/<core key>; ToolboxActivity reads files/<core key>.png. */
    @Test
    public void iconSavedForACoreKeyIsFoundWhereTheToolboxReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // A small solid red bitmap is enough to produce a non-empty file.
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);

        // The path passed here has no extension, yet the file is expected at this path plus
        // ".png".
        assertTrue(ImageUtils.writeDrawableToFile(new BitmapDrawable(app.getResources(), icon),
                app.getFilesDir().getAbsolutePath() + "/toolbox_3", true));

        File read = new File(app.getFilesDir().getAbsolutePath() + "/" + "toolbox_3" + ".png");
        assertTrue(read.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(read.getPath()));
        // Only the copy is recycled; the drawable's own bitmap stays usable.
        assertFalse(icon.isRecycled());
    }

    /** The picker's bar colour: offset 1 is the first colour, 0 the second. */
    @Test
    public void blendRatioWeighsTheFirstColour() {
        assertEquals(Color.RED, ImageUtils.blendColors(Color.RED, Color.BLUE, 1f));
        assertEquals(Color.BLUE, ImageUtils.blendColors(Color.RED, Color.BLUE, 0f));
        // At a ratio of 0.5, red and blue each come out as 255 * 0.5 = 127.5, and the expected
        // value is 127. So the channels are truncated, not rounded.
        assertEquals(Color.rgb(127, 0, 127), ImageUtils.blendColors(Color.RED, Color.BLUE, 0.5f));
    }
}
