package com.cynebex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older picker, answering KeyCutSettings' ACTION_LIST: a tapped entry comes back as its action. */
@RunWith(RobolectricTestRunner.class)
public class ActionPickerTest {
    private static final Intent ACTION_LIST = new Intent("com.cynebex.actions.keycut.ACTION_LIST");

    private ActionPicker pick(int position) {
        ActionPicker picker = Robolectric.buildActivity(ActionPicker.class, ACTION_LIST).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void tappedEntryIsReturnedAsItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ActionPicker.class.getName(),
                app.getPackageManager().resolveActivity(ACTION_LIST, 0).activityInfo.name);

        // The list starts with the apps page: None, Application, Activity, Shortcut, Search.
        ActionPicker picker = pick(4);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("com.cynebex.actions.keycut.SEARCH",
                result.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT"));
        assertEquals("Search", result.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL"));
    }

    @Test
    public void lockedEntryAnswersWithTheLockedCode() {
        // Voice search is followed by Toggle mode, which needs the unlocker.
        ActionPicker picker = pick(6);

        assertEquals(83351337, shadowOf(picker).getResultCode());
    }
}
