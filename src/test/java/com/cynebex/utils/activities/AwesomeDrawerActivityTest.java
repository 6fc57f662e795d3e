/*
 * Builds TwoItemDrawer, a minimal drawer activity with two entries, and checks the navigation
 * drawer it produces. While the app is locked, the adapter holds the two entries plus an unlock
 * row, and the list adds a header and a footer around them. After the unlocker package is
 * installed, a pause and resume leave only the two entries in the adapter.
 */
package com.cynebex.utils.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.utils.PlayStoreUtils;
import com.cynebex.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AwesomeDrawerActivityTest {

    /** The smallest drawer screen: two entries, no pages. */
    public static class TwoItemDrawer extends AwesomeDrawerActivity {
        @Override
        protected void preCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_Custom);
            setPreferencesKey("keycut_preferences");
            super.preCreate(savedInstanceState);
        }

        @Override
        protected ArrayList<Item> setupItems() {
            ArrayList<Item> items = new ArrayList<>();
            items.add(new Item("Short press", R.drawable.ic_drawer_short, 1));
            items.add(new Item("Settings", R.drawable.ic_drawer_settings, 2));
            return items;
        }

        /**
         * The remaining hooks do nothing, because only the drawer list is inspected. Drawer state,
         * page display and menu handling are never exercised.
         */
        @Override
        protected void drawerStateListner(int state) {}

        @Override
        protected void clickExpandedViewItem(View v, int group, int item) {}

        @Override
        protected void displayView(int position, boolean fromRestore) {}

        @Override
        protected boolean optionsItemSelected(int id) {
            return false;
        }
    }

    @Test
    public void drawerListsTheItemsThenUnlockWhileLocked() {
        ActivityController<TwoItemDrawer> controller =
                Robolectric.buildActivity(TwoItemDrawer.class).setup();
        TwoItemDrawer activity = controller.get();
        ListView list = activity.getDrawerList();

        // The adapter holds the two entries plus the unlock row, since no unlocker is installed
        // yet.
        assertEquals(3, activity.getNavDrawerAdapter().getCount());
        assertEquals("Short press", rowTitle(activity, list, 0));
        assertEquals("Settings", rowTitle(activity, list, 1));
        assertEquals(activity.getString(R.string.unlock_title), rowTitle(activity, list, 2));
        // The header and the footer sit around the entries.
        assertEquals(3 + 2, list.getCount());

        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        unlocker.applicationInfo = new ApplicationInfo();
        unlocker.applicationInfo.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(unlocker);
        // The activity is not recreated. Only a pause and resume follow the install, and after
        // them the unlock row is expected to be gone.
        controller.pause().resume();

        assertEquals(2, activity.getNavDrawerAdapter().getCount());
    }

    /**
     * Asks the adapter for a new row (null convertView) and reads its R.id.title text. This checks
     * the adapter's own binding of each entry, independent of which rows the list has laid out.
     */
    private static String rowTitle(TwoItemDrawer activity, ListView list, int index) {
        View row = activity.getNavDrawerAdapter().getView(index, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
