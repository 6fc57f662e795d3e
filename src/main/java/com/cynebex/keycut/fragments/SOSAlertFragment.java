/*
 * Shows a modal SOS reminder dialog with radio choices and a Submit button. Only the don't-remind
 * choice has an effect, storing sos_alert_option as false in the shared preferences; every other
 * choice simply closes the dialog. Back presses and outside touches are ignored, so Submit is the
 * only way to close it.
 */
package com.cynebex.keycut.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.cynebex.keycut.R;
import com.cynebex.utils.AwesomeApplication;

public class SOSAlertFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "SOSAlertFragment";
    private RadioButton rb_sure, rb_skip, rb_dont_remind;
    private Button submit;
    private SharedPreferences mSharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_sos_alert, container, false);
        // Removes the title bar. The request is made here, before DialogFragment places this view
        // into the dialog, because window features cannot be requested once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Uses the same preferences file and mode that MyCardFragmentOld reads from.
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                "com.cynebex.keycut",
                Context.MODE_MULTI_PROCESS);


        rb_sure = (RadioButton) rootView.findViewById(R.id.rb_sure);
        rb_dont_remind = (RadioButton) rootView.findViewById(R.id.rb_dont_remind);
        rb_skip = (RadioButton) rootView.findViewById(R.id.rb_skip);
        submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (rb_dont_remind.isChecked()) {
                    SharedPreferences.Editor e = mSharedPreferences.edit();
                    e.putBoolean("sos_alert_option", false);
                    // commit() writes synchronously, so the stored option is saved before the
                    // dialog closes.
                    e.commit();
                    getDialog().dismiss();
                } else {
                    getDialog().dismiss();
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anonymous subclass whose empty onBackPressed keeps the back key from closing the dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                // do not allow back press
            }

        };
        return dialog;

    }
}
