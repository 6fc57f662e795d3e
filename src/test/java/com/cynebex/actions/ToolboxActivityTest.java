/*
 * Round trip of a toolbox slot. Long-pressing slot 1 starts the picker, the Search tile is
 * clicked, and the result is fed back into the toolbox. Checks cover the picker, which must finish
 * with RESULT_OK and write toolbox_1.png, and the toolbox, which must store the action under
 * toolbox_1 and show the label and that bitmap.
 */
package com.cynebex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.R;
import com.cynebex.utils.widgets.AwesomeGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Reassigning a toolbox slot through the action picker: action, label and icon saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxActivityTest {

    @Test
    public void longPressedSlotTakesThePickedActionWithItsIcon() {
        ActivityController<ToolboxActivity> toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup();
        TextView slot = (TextView) toolbox.get().findViewById(R.id.toolbox1);
        slot.performLongClick();

        Intent pick = shadowOf(toolbox.get()).getNextStartedActivity();
        // The toolbox's outgoing intent is reused to build the picker, so its extras reach
        // ActionPickerTabs as they would in a real launch.
        ActivityController<ActionPickerTabs> picker = Robolectric.buildActivity(ActionPickerTabs.class, pick).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AwesomeGridView apps = (AwesomeGridView) picker.get().findViewById(com.cynebex.utils.R.id.gridView);
        // Page 0 lists None, Application, Activity, Shortcut, then Search.
        apps.performItemClick(null, 4, 4);

        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        // The icon file is named after the slot key, toolbox_1, the same key the prefs lookup uses
        // below.
        File icon = new File(picker.get().getFilesDir(), "toolbox_1.png");
        assertTrue(icon.exists());

        shadowOf(toolbox.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());

        assertEquals("com.cynebex.actions.keycut.SEARCH", KeyCutApplication.getPrefs().getAction("toolbox_1"));
        assertEquals(toolbox.get().getString(R.string.search), slot.getText().toString());
        Bitmap shown = ((BitmapDrawable) slot.getCompoundDrawables()[0]).getBitmap();
        // Compares pixels with the saved file, so the slot must show the icon the picker wrote and
        // not some default.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(icon.getPath())));
    }
}
