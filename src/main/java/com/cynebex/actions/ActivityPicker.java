package com.cynebex.actions;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists what answers the intent given in EXTRA_INTENT (its activities, or its broadcast receivers
 * when extra.RECEIVERS is set) under the EXTRA_TITLE, and returns that intent aimed at the picked
 * component, with extra.FLAGS added and the component's label in extra.SHORTCUT_LABEL. With
 * extra.APPLICATION the pick is an app to launch, and the result also carries its icon as
 * EXTRA_SHORTCUT_ICON. Answers PICK_APPLICATION (apps 414, the media app) and PICK_SHORTCUT (488,
 * whose result is then started to create the shortcut).
 */
public class ActivityPicker extends ListActivity {

    private Intent mBaseIntent;
    private boolean mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mBaseIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (mBaseIntent == null) {
            finish();
            return;
        }
        mApplication = intent.getBooleanExtra("com.cynebex.actions.keycut.extra.APPLICATION", false);
        CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        setTitle(title != null ? title : getText(R.string.menu_app_picker_label));

        PackageManager pm = getPackageManager();
        List<ResolveInfo> found = intent.getBooleanExtra("com.cynebex.actions.keycut.extra.RECEIVERS", false)
                ? pm.queryBroadcastReceivers(mBaseIntent, 0)
                : pm.queryIntentActivities(mBaseIntent, 0);
        List<PackageItemInfo> items = new ArrayList<PackageItemInfo>();
        for (ResolveInfo info : found) {
            items.add(info.activityInfo);
        }
        Collections.sort(items, new PackageItemInfo.DisplayNameComparator(pm));
        setListAdapter(new ItemAdapter(this, items));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        PackageItemInfo info = (PackageItemInfo) getListAdapter().getItem(position);
        Intent result = new Intent(mBaseIntent);
        result.setComponent(new ComponentName(info.packageName, info.name));
        result.addFlags(getIntent().getIntExtra("com.cynebex.actions.keycut.extra.FLAGS", 0));
        if (mApplication) {
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            result.putExtra(Intent.EXTRA_SHORTCUT_ICON, toBitmap(info.loadIcon(getPackageManager())));
        }
        result.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL",
                info.loadLabel(getPackageManager()).toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Draws an icon into a 144 px square bitmap, small enough to travel in a result intent.
     */
    static Bitmap toBitmap(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 144, 144);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * One row per package item: its icon and label.
     */
    static class ItemAdapter extends ArrayAdapter<PackageItemInfo> {
        private final PackageManager mPackageManager;

        ItemAdapter(Context context, List<PackageItemInfo> items) {
            super(context, R.layout.picker_item, items);
            mPackageManager = context.getPackageManager();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.picker_item, parent, false);
            PackageItemInfo info = getItem(position);
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(mPackageManager));
            ((TextView) view.findViewById(R.id.title)).setText(info.loadLabel(mPackageManager));
            return view;
        }
    }
}
