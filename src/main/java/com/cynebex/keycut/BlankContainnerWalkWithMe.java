/*
 * Hosts a WalkWithMeContact_fragment in the same container layout that BlankContainner uses, with
 * a toolbar whose up arrow closes the screen. The fragment is added under a fixed tag only when
 * none with that tag exists, so a fragment restored after recreation is reused instead of
 * duplicated. Unlike BlankContainner, it passes no arguments.
 */
package com.cynebex.keycut;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.cynebex.keycut.fragments.WalkWithMeContact_fragment;

public class BlankContainnerWalkWithMe extends AppCompatActivity {
    private static final String TAG = "BlankContainnerWalkWithMe";
    private static final String WALKWITHMECONTACT_FRAGMENT_TAG = "WalkWithMeContact_fragment";
    ActionBar actionBar;
    Toolbar toolbar_signin_include;
    private RelativeLayout blank_containner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_containner);
        init();
    }
    private void init() {

        toolbar_signin_include = (Toolbar) findViewById(R.id.toolbar_signin_include);
        setSupportActionBar(toolbar_signin_include);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        blank_containner= (RelativeLayout) findViewById(R.id.rel_blank_containner);
        // The fragment and the transaction are created only when needed, so nothing is built when
        // a restored fragment is found.
        if (getSupportFragmentManager().findFragmentByTag(WALKWITHMECONTACT_FRAGMENT_TAG) == null) {
            WalkWithMeContact_fragment mWalkWithMeContact_fragment=new WalkWithMeContact_fragment();
            FragmentTransaction mFragmentTransaction=getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.add(R.id.rel_blank_containner, mWalkWithMeContact_fragment, WALKWITHMECONTACT_FRAGMENT_TAG);
            mFragmentTransaction.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the result from super is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
