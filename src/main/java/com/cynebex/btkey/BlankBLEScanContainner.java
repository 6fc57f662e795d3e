/*
 * Shows ScanBLEFragment inside an empty container below a toolbar whose up arrow closes the
 * screen.
 */
package com.cynebex.btkey;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.cynebex.btkey.fragments.ScanBLEFragment;
import com.cynebex.keycut.R;

public class BlankBLEScanContainner extends AppCompatActivity {
    Toolbar toolbar_signin_include;
    ActionBar actionBar;
    private RelativeLayout blank_containner;
    private static final String TAG = BlankBLEScanContainner.class.getSimpleName();
    /**
     * Tag used to look up an existing scan fragment before a new one is added.
     */
    private static final String SCANBLEFRAGMENT_TAG = "ScanBLEFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_ble_scan_containner);
        init();
    }

    private void init() {
        toolbar_signin_include = (Toolbar) findViewById(R.id.toolbar_signin_include);
        // Do your UI work here
        setSupportActionBar(toolbar_signin_include);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        blank_containner = (RelativeLayout) findViewById(R.id.rel_blank_containner);
        // A new fragment is created on every call but added only when none with the tag exists.
        ScanBLEFragment scanBLEFragment = new ScanBLEFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // After recreation the fragment manager restores the earlier scan fragment, so this check
        // keeps a second copy from being stacked in the container.
        if (fragmentManager.findFragmentByTag(SCANBLEFRAGMENT_TAG) == null) {
            fragmentTransaction.add(R.id.rel_blank_containner, scanBLEFragment, SCANBLEFRAGMENT_TAG);
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in init closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
