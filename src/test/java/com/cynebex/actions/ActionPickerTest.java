/*
 * Each test builds ActionPicker from the ACTION_LIST intent, taps an entry in its list dialog
 * through the shadow, and reads the result the activity set. The position helper finds entries by
 * action tag, so the tests do not depend on list order. The last test expects a locked action to
 * answer with its own result code in place of RESULT_OK.
 */
package com.cynebex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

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

    /**
     * Builds a fresh picker on each call and taps the item in the latest dialog; idling the main
     * looper lets posted work settle before the result is read.
     */
    private ActionPicker pick(int position) {
        ActionPicker picker = Robolectric.buildActivity(ActionPicker.class, ACTION_LIST).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The position of the entry with the action tag in the picker's list, or -1. */
    private static int position(String action) {
        // Builds a throwaway picker just to read its adapter, so afterwards the latest dialog
        // belongs to that picker; everyEntryOfferedCanBeReturned reads the entry count from it.
        ActionPicker picker = Robolectric.buildActivity(ActionPicker.class, ACTION_LIST).setup().get();
        ListAdapter list = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // A tag is the keycut action prefix plus the short name: SEARCH is matched against
        // com.cynebex.actions.keycut.SEARCH.
        for (int i = 0; i < list.getCount(); i++)
            if (((AddActionAdapter.ListItem) list.getItem(i)).actionTag.equals("com.cynebex.actions.keycut." + action)) return i;
        return -1;
    }

    @Test
    public void tappedEntryIsReturnedAsItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that the manifest resolves ACTION_LIST to ActionPicker.
        assertEquals(ActionPicker.class.getName(),
                app.getPackageManager().resolveActivity(ACTION_LIST, 0).activityInfo.name);

        ActionPicker picker = pick(position("SEARCH"));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("com.cynebex.actions.keycut.SEARCH",
                result.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT"));
        assertEquals("Search", result.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL"));
    }

    /** Every entry offered gives an answer or opens its next picker: none just closes the picker. */
    @Test
    public void everyEntryOfferedCanBeReturned() {
        // SOS must not be offered at all; this call also leaves an open dialog whose adapter
        // supplies the count used by the loop.
        assertEquals(-1, position("SOS"));
        int count = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ActionPicker picker = pick(i);
            // An entry passes if it set a result other than RESULT_CANCELED, or if it started
            // another activity, its next picker.
            assertTrue("entry " + i, shadowOf(picker).getResultCode() != Activity.RESULT_CANCELED
                    || shadowOf(picker).getNextStartedActivity() != null);
        }
    }

    @Test
    public void lockedEntryAnswersWithTheLockedCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REBOOT);
        ActionPicker picker = pick(position("REBOOT"));

        // REBOOT must answer with 83351337 rather than RESULT_OK; its result intent is not checked
        // here.
        assertEquals(83351337, shadowOf(picker).getResultCode());
    }
}
