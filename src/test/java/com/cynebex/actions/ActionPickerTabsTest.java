/*
 * Drives a full app pick under Robolectric. A launchable app is registered and the tabs screen
 * opens the chooser for result. The chooser's answer is then handed back to the tabs screen. The
 * test checks that the tabs screen forwards that same intent and saves an icon file named after
 * the key.
 */
package com.cynebex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageItemInfo;
import android.os.Looper;

import com.cynebex.utils.widgets.AwesomeGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** Binding an installed app to a key: ActionPickerTabs → ActivityPicker → the app's intent back. */
@RunWith(RobolectricTestRunner.class)
public class ActionPickerTabsTest {

    @Test
    public void pickedAppComesBackWithItsLabelAndIcon() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers an app under org.example.maps with a MAIN/LAUNCHER filter, so the package
        // manager has it to offer; the chooser's row is found below by that package name.
        packages.addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(maps, launcher);

        // The CORE_KEY extra "2" names the key being bound, which is why the icon file checked at
        // the end is "2.png".
        Intent start = new Intent(app, ActionPickerTabs.class)
                .putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", "2");
        ActionPickerTabs tabs = Robolectric.buildActivity(ActionPickerTabs.class, start).setup().get();
        // Runs work posted to the main looper, so the grid is ready before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0: None, then Application.
        ((AwesomeGridView) tabs.findViewById(com.cynebex.utils.R.id.gridView)).performItemClick(null, 1, 1);

        // Clicking the Application tile must open the chooser for result with request code 414;
        // receiveResult below answers this same intent.
        ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(414, pick.requestCode);
        ActivityPicker chooser = Robolectric.buildActivity(ActivityPicker.class, pick.intent).setup().get();
        // Searches for the app's row instead of assuming its position, because other installed
        // activities may be listed before it.
        int row = 0;
        while (!((PackageItemInfo) chooser.getListAdapter().getItem(row)).packageName.equals("org.example.maps")) {
            row++;
        }
        shadowOf(chooser.getListView()).performItemClick(row);

        Intent picked = shadowOf(chooser).getResultIntent();
        assertEquals(maps, picked.getComponent());
        assertEquals(Intent.ACTION_MAIN, picked.getAction());
        assertTrue(picked.hasExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL"));

        // Hands the chooser's result back to the tabs screen, as onActivityResult would receive
        // it.
        shadowOf(tabs).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        // assertSame: the tabs screen must return the very intent object it was given.
        assertSame(picked, shadowOf(tabs).getResultIntent());
        assertTrue(new File(tabs.getFilesDir(), "2.png").exists());
    }
}
