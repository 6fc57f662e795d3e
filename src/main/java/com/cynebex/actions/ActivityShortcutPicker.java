package com.cynebex.actions;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks one activity of an installed app that other apps may start: first the app, then its
 * activity. Returns a MAIN intent aimed at that activity, with its label in extra.SHORTCUT_LABEL
 * and its icon as EXTRA_SHORTCUT_ICON. Answers PICK_ACTIVITY (417); back from the activities goes
 * back to the apps.
 */
public class ActivityShortcutPicker extends ListActivity {

    /** The app whose activities are listed, or null while the apps are listed. */
    private String mPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(Intent.EXTRA_TITLE);
        setTitle(title != null ? title : getText(R.string.title_select_activity));
        showApps();
    }

    private void showApps() {
        mPackage = null;
        List<PackageItemInfo> items = new ArrayList<PackageItemInfo>();
        items.addAll(getPackageManager().getInstalledApplications(0));
        show(items);
    }

    private void showActivities(String packageName) {
        List<PackageItemInfo> items = new ArrayList<PackageItemInfo>();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.exported && activity.enabled) {
                        items.add(activity);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app went away; its list stays empty.
        }
        mPackage = packageName;
        show(items);
    }

    private void show(List<PackageItemInfo> items) {
        Collections.sort(items, new PackageItemInfo.DisplayNameComparator(getPackageManager()));
        setListAdapter(new ActivityPicker.ItemAdapter(this, items));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        PackageItemInfo info = (PackageItemInfo) getListAdapter().getItem(position);
        if (info instanceof ApplicationInfo) {
            showActivities(info.packageName);
            return;
        }
        Intent result = new Intent(Intent.ACTION_MAIN);
        result.setComponent(new ComponentName(info.packageName, info.name));
        result.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL",
                info.loadLabel(getPackageManager()).toString());
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                ActivityPicker.toBitmap(info.loadIcon(getPackageManager())));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mPackage != null) {
            showApps();
        } else {
            super.onBackPressed();
        }
    }
}
