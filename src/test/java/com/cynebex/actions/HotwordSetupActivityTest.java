/*
 * Takes one hotword through its whole life. The text is typed with spaces, the add button opens
 * the action picker for result, and the picker's answer is supplied by hand. A tap on the list row
 * is then confirmed in the dialog. The prefs file is checked after saving, for the entry set plus
 * three keys per phrase, and after removal, for an empty set and no action key.
 */
package com.cynebex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.cynebex.keycut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Recording a hotword into prefs_hotwords, under the keys HotwordsActivity reads, and removing it. */
@RunWith(RobolectricTestRunner.class)
public class HotwordSetupActivityTest {

    @Test
    public void phraseIsSavedWithThePickedActionAndRemovedOnTap() {
        HotwordSetupActivity setup = Robolectric.buildActivity(HotwordSetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.hotwordText)).setText(" Lights on ");
        // The text entered was " Lights on ", but every key checked below uses "Lights on", so the
        // phrase must be stored trimmed.
        setup.findViewById(R.id.addHotword).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(ActionPickerTabs.class.getName(), pick.intent.getComponent().getClassName());
        Intent picked = new Intent()
                .putExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT", "com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT")
                .putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL", "Flashlight");
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        SharedPreferences prefs = setup.getSharedPreferences("prefs_hotwords", 0);
        assertEquals(Collections.singleton("Lights on"), prefs.getStringSet("prefs_hotwords_entries", null));
        // Each phrase gets its own keys, a prefix plus a double underscore plus the phrase:
        // hotword__Lights on, action__Lights on, broadcast__Lights on.
        assertEquals("Lights on", prefs.getString("hotword__Lights on", null));
        assertEquals("com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT", prefs.getString("action__Lights on", null));
        // The flag is expected to be true for an action that arrived through the BROADCAST_INTENT
        // extra.
        assertTrue(prefs.getBoolean("broadcast__Lights on", false));

        // Tapping row 0 brings up a confirmation dialog, and its positive button confirms the
        // removal.
        shadowOf(setup.getListView()).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work posted by the click has run before the prefs are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getStringSet("prefs_hotwords_entries", null).isEmpty());
        // Removal is checked through the entry set and the action key only; the hotword and
        // broadcast keys are not asserted.
        assertFalse(prefs.contains("action__Lights on"));
    }
}
