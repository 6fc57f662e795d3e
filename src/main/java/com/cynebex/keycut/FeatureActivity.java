/*
 * Shows a feature screen and moves on to KeyCutActivity when the image or the next button is
 * tapped, first recording in shared preferences that the screen was viewed. If
 * "disclosure_t_and_c" is not yet true, it shows DisclosureFragment as a dialog on top. Back
 * presses are swallowed, so the only way forward is through these taps.
 */
package com.cynebex.keycut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.cynebex.keycut.fragments.DisclosureFragment;
import com.cynebex.utils.AwesomeApplication;

public class FeatureActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView feature_image;
    private ImageView nextButton;
    private static final String TAG = "FeatureActivity";
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feature);
        // Preferences are opened before init because init reads the disclosure flag.
        mSharedPreferences=AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut",
                Context.MODE_MULTI_PROCESS);
        init();
    }

    private void init() {

        feature_image= (ImageView) findViewById(R.id.feature_image);
        feature_image.setOnClickListener(this);

        nextButton= (ImageView) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        //Show Disclosure-Alert
        boolean isTermsAccepted=mSharedPreferences.getBoolean("disclosure_t_and_c", false);
        // A missing key reads as false, so a first run shows the disclosure.
        if(!isTermsAccepted) {
            showDisclosureAlert();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.feature_image:
            // Both views share one branch. The viewed flag is committed synchronously before the
            // next activity starts.
            case R.id.nextButton: {
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putBoolean("is_feature_activity_viewed", true);
                mEditor.commit();

                goToNewActivity();
                break;
            }
            default:
                break;
        }
    }

    /**
     * finish takes this screen off the back stack, so pressing back from KeyCutActivity does not
     * return here.
     */
    private void goToNewActivity() {
        startActivity(new Intent(this,KeyCutActivity.class));
        finish();
    }

    /*Show Disclosure-Alert*/
    private void showDisclosureAlert() {
        FragmentManager fm = getSupportFragmentManager();
        // Skips showing when a dialog with that tag already exists, for example one restored after
        // rotation, so two are never stacked.
        if (fm.findFragmentByTag("DisclosureFragment") != null) {
            return;
        }
        DisclosureFragment disclosureDialogFragment = new DisclosureFragment();
        disclosureDialogFragment.show(fm, "DisclosureFragment");
    }


    //Disabling BackButton
    @Override
    public void onBackPressed() {

    }
}
