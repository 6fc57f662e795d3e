/*
 * Hosts an SOS_fragment in a plain container screen whose toolbar up arrow closes the activity.
 * init forwards any "serviceID" string extra from the launching intent to the fragment as an
 * argument. It then adds the fragment under a fixed tag, but only when no fragment with that tag
 * exists yet.
 */
package com.cynebex.keycut;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.cynebex.keycut.fragments.SOS_fragment;

public class BlankContainner extends AppCompatActivity {
    private static final String TAG = "BlankContainner";
    private static final String SOS_FRAGMENT_TAG = "SOS_fragment";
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
        SOS_fragment mSOS_fragment=new SOS_fragment();
        FragmentTransaction mFragmentTransaction=getSupportFragmentManager().beginTransaction();

        /*Pass the received service ID on to the fragment*/
        Intent mIntent = getIntent();
        // Arguments are set only when the extra is present; otherwise the fragment gets none.
        if(mIntent.hasExtra("serviceID"))
        {
            Bundle args = new Bundle();
            args.putString("serviceID", mIntent.getStringExtra("serviceID"));
            mSOS_fragment.setArguments(args);
        }

        // After recreation the fragment manager restores the earlier fragment under this tag, and
        // adding again would stack a second copy. In that case the new instance and its arguments
        // are simply dropped.
        if (getSupportFragmentManager().findFragmentByTag(SOS_FRAGMENT_TAG) == null) {
            mFragmentTransaction.add(R.id.rel_blank_containner, mSOS_fragment, SOS_FRAGMENT_TAG);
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
