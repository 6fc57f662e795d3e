/*
 * Runs a two-step password reset inside one container, showing a first fragment for an email or
 * mobile entry and then a second fragment for a reset code and a new password. The single bottom
 * button's label records the current step: the "next" text means step one and the "submit" text
 * means step two. Moving between steps swaps the fragment, the button label and the colours of two
 * indicator circles together. Step two goes on the back stack, so the toolbar arrow or the back
 * key returns to step one. A valid step two simply finishes the activity.
 */
package com.cynebex.authentication;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.authentication.fragments.Forgotpwd1_fragment;
import com.cynebex.authentication.fragments.Forgotpwd2_fragment;
import com.cynebex.common.Validation;
import com.cynebex.keycut.R;

public class ForgotpwdActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Fragment tags for looking up each step in onClick; they must match the tags given to
     * addfragment and replacefragment.
     */
    private static final String FRAGMENT1_TAG = "Forgotpwd1_fragment";
    private static final String FRAGMENT2_TAG = "Forgotpwd2_fragment";
    private Toolbar mToolbar;
    private LinearLayout header_containner;
    private TextView header;
    private LinearLayout transaction_indicator;
    private View transaction1;
    private View transaction2;
    private LinearLayout outer;
    /**
     * Besides being the only action button, its text is read in onClick to decide which step is
     * active, so every step change must also update this label.
     */
    private Button only_submit;
    private static final String TAG = "ForgotpwdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);
        init();
    }

    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_forgotpwd_include);
        header_containner = (LinearLayout) findViewById(R.id.lin_header_containner);
        header = (TextView) header_containner.findViewById(R.id.txtv_header);
        header.setText(getResources().getString(R.string.forgotpwd_header));
        outer = (LinearLayout) findViewById(R.id.len_outer);
        only_submit = (Button) outer.findViewById(R.id.btn_only_submit);
        only_submit.setOnClickListener(this);
        only_submit.setText(getResources().getString(R.string.forgotpwd_next));
        transaction_indicator = (LinearLayout) findViewById(R.id.lin_transaction_indicator);
        transaction1 = transaction_indicator.findViewById(R.id.view_transaction1);
        transaction2 = transaction_indicator.findViewById(R.id.view_transaction2);
        ImageView imvBack = (ImageView) mToolbar.findViewById(R.id.imv_leftlogo);
        imvBack.setImageResource(R.drawable.ic_navigationback_black);
        imvBack.setVisibility(View.VISIBLE);
        imvBack.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.dark_statusbar_grey));
        }
        // After a configuration change the fragment manager restores the step already in the
        // container, so adding here only when it is empty avoids stacking a duplicate step one.
        if (getSupportFragmentManager().findFragmentById(R.id.lin_forgotpwd_root) == null) {
            addfragment(new Forgotpwd1_fragment(), FRAGMENT1_TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_only_submit:
                Forgotpwd1_fragment fragment1 = (Forgotpwd1_fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT1_TAG);
                // Step one is handled only while the label still says "next" and step one is on
                // screen; once replaced, the step-one fragment can still be found by tag from the
                // back stack but is no longer visible, so control falls to the step-two branch.
                if (only_submit.getText().equals(getResources().getString(R.string.forgotpwd_next))&& fragment1 != null && fragment1.isVisible()) {
                    String emailmob = fragment1.forgotpwd_emailmob.getText().toString();
                    if(TextUtils.isEmpty(emailmob)){
                        fragment1.forgotpwd_emailmob.setError(getResources().getString(R.string.email_mob_hints)+" is required!");
                        return;
                    }
                    fragment1.forgotpwd_emailmob.setError(null);
                    // Numeric input is treated as a mobile number, anything else as an email
                    try{
                        Long.parseLong(emailmob);
                        if (!Validation.commonValidation(this,fragment1.forgotpwd_emailmob,"mobile")){
                            return;
                        }

                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        if (!Validation.commonValidation(this,fragment1.forgotpwd_emailmob,"email")){
                            return;
                        }

                    }
                    // Replacing with a back-stack entry keeps step one restorable by popBackStack
                    // or the back key; the label and circles are then switched so the next click
                    // runs the step-two branch.
                    replacefragment(new Forgotpwd2_fragment(), FRAGMENT2_TAG);
                    only_submit.setText(getResources().getString(R.string.forgotpwd_submit));
                    transaction1.setBackgroundResource(R.drawable.greycircle);
                    transaction2.setBackgroundResource(R.drawable.redcircle);
                } else {
                    // Reached when the label reads "submit"; nothing happens unless step two is
                    // actually visible.
                    Forgotpwd2_fragment fragment2 = (Forgotpwd2_fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT2_TAG);
                    if (fragment2 != null && fragment2.isVisible()) {
                        String resetcode = fragment2.forgotpwd_resetcode.getText().toString();
                        String newpass = fragment2.forgotpwd_newpass.getText().toString();
                        String conpass = fragment2.forgotpwd_conpass.getText().toString();
                        if (!valid_Forgotpwd2_fragment(fragment2, resetcode, newpass, conpass)) {
                            return;
                        }
                        // All three step-two fields passed, so the activity closes; no request is
                        // made from this class.
                        finish();
                    }
                }
                break;
            case R.id.imv_leftlogo:
                Forgotpwd2_fragment fragment2 = (Forgotpwd2_fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT2_TAG);
                if (fragment2 != null && fragment2.isVisible()){
                    // Undoes the replace from step one, then resets the label and circles so the
                    // button runs step one again; when step one is showing instead, the arrow
                    // closes the screen.
                    getSupportFragmentManager().popBackStack();
                    only_submit.setText(getResources().getString(R.string.forgotpwd_next));
                    transaction1.setBackgroundResource(R.drawable.redcircle);
                    transaction2.setBackgroundResource(R.drawable.greycircle);
                }else {
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks all three fields without stopping at the first failure, so each invalid field shows
     * its own error at once. It returns true only when every field is filled and passes
     * commonValidation and the two passwords are equal.
     */
    private boolean valid_Forgotpwd2_fragment(Forgotpwd2_fragment fragment, String resetcode, String newpass, String conpass) {
        boolean check = true;
        if (TextUtils.isEmpty(resetcode)){
            fragment.forgotpwd_resetcode.setError(getResources().getString(R.string.forgotpwd_resetcode)+" is required!");
            check=false;
        }else if (Validation.commonValidation(this, fragment.forgotpwd_resetcode, "code")){

        }else {
            check=false;
        }
        if (TextUtils.isEmpty(newpass)){
            fragment.forgotpwd_newpass.setError(getResources().getString(R.string.forgotpwd_newpass)+" is required!");
            check=false;
        }else if (Validation.commonValidation(this, fragment.forgotpwd_newpass, "password")){
            if (check){

            }
        }else {
            check=false;
        }
        if (TextUtils.isEmpty(conpass)){
            fragment.forgotpwd_conpass.setError(getResources().getString(R.string.forgotpwd_conpass)+" is required!");
            check=false;
        }else if (Validation.commonValidation(this, fragment.forgotpwd_conpass, "password")){
            if (check){

            }
        }else {
            check=false;
        }
        // The match check runs only after all three fields are valid, so an empty or invalid field
        // never also gets a mismatch error.
        if (check){
            // For example, "secret12" against "secret13" sets the mismatch error on the confirm
            // field and returns false; equal values clear that error.
            if (!newpass.equals(conpass)){
                fragment.forgotpwd_conpass.setError(getResources().getString(R.string.password_mismatch));
                check=false;
            }else {
                fragment.forgotpwd_conpass.setError(null);
                if (check){

                }
            }
        }
        return check;
    }



    @Override
    public void onBackPressed() {
        // The superclass pops the fragment back stack when it holds step two, otherwise it
        // finishes the activity; the labels are reset either way, which only matters in the pop
        // case.
        super.onBackPressed();
        only_submit.setText(getResources().getString(R.string.forgotpwd_next));
        transaction1.setBackgroundResource(R.drawable.redcircle);
        transaction2.setBackgroundResource(R.drawable.greycircle);
    }

    private void addfragment(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Added without a back-stack entry, so pressing back on step one leaves the activity
        // instead of emptying the container.
        transaction.add(R.id.lin_forgotpwd_root, fragment, tag);
        transaction.commit();
    }

    private void replacefragment(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.lin_forgotpwd_root, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
