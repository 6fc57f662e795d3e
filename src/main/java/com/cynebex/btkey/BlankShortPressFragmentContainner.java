/*
 * Shows a toolbar with an up arrow and adds a ShortPressFragment flagged by the
 * is_find_phone_alarm argument. init runs from onCreate after setContentView, because it looks up
 * the toolbar and the container view in that layout. The up arrow finishes the activity.
 */
package com.cynebex.btkey;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cynebex.keycut.R;
import com.cynebex.keycut.fragments.ShortPressFragment;

/**
 * Hosts ShortPressFragment in find-phone mode (ScanBLEFragment's find-phone button): the press the
 * user taps gets the find-phone alarm, and the fragment then closes this activity.
 */
public class BlankShortPressFragmentContainner extends AppCompatActivity {
    Toolbar toolbar_signin_include;
    ActionBar actionBar;
    private static final String SHORTPRESSFRAGMENT_TAG = "ShortPressFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_ble_scan_containner);
        init();
    }

    private void init() {
        toolbar_signin_include = (Toolbar) findViewById(R.id.toolbar_signin_include);
        setSupportActionBar(toolbar_signin_include);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.find_phone_alarm_title);

        // The fragment and its arguments are built on every create, but it is added only when no
        // fragment with the tag exists yet. After recreation the manager restores the old
        // fragment, and the new instance is dropped.
        ShortPressFragment shortPressFragment = new ShortPressFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_find_phone_alarm", true);
        shortPressFragment.setArguments(args);
        // ShortPressFragment is a framework PreferenceFragment, so the framework manager adds it
        if (getFragmentManager().findFragmentByTag(SHORTPRESSFRAGMENT_TAG) == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.rel_blank_containner, shortPressFragment, SHORTPRESSFRAGMENT_TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity instead of navigating up, so the user returns to whichever
        // screen started it; the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
