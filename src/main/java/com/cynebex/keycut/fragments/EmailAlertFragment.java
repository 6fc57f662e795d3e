/*
 * Shows a modal form for an email address and terms acceptance, prefilled with the device's
 * primary email when available. Each time the view is built, it writes a show count of 1 to the
 * shared "com.cynebex.keycut" preferences. A submit must pass email validation and the checkbox
 * check before it records acceptance as true, while the close icon records false. Back presses and
 * outside touches are blocked.
 */
package com.cynebex.keycut.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynebex.common.PrimaryEmailFetch;
import com.cynebex.common.Validation;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

/**
 * Asks for an email address and acceptance of terms. It closes only through the close icon or a
 * valid submit, and both paths send the "com.cynebex.email_alert_dismis" broadcast.
 */
public class EmailAlertFragment extends DialogFragment implements View.OnClickListener {
    private EditText edtEmail;
    private CheckBox cheboxAccept;
    private TextView textvTermsCondition;
    private Button submit;
    private SharedPreferences mSharedPreferences;
    private ImageView closeWindow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_email_alert, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);

        // The count is set to 1, not incremented, so every display stores the same value.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("email_alert_show_count",1);
        editor.commit();

        closeWindow = (ImageView) v.findViewById(R.id.closeWindow);
        closeWindow.setOnClickListener(this);

        edtEmail = (EditText) v.findViewById(R.id.edtEmail);
        cheboxAccept = (CheckBox) v.findViewById(R.id.cheboxAccept);
        textvTermsCondition = (TextView) v.findViewById(R.id.textvTermsCondition);
        textvTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        submit = (Button) v.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // Prefilling must follow the view lookups, since it writes into edtEmail.
        setEmail();
        return v;
    }

    private void setEmail() {
        try{
            String email;
            // A SecurityException, for example when a needed permission is missing, is caught and
            // the field is left empty, as it is for a null result.
            email = PrimaryEmailFetch.getEmail(getActivity());
            if (email != null) {
                edtEmail.setText(email);
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeWindow:
                // Closing stores false for acceptance but still sends the same dismiss broadcast
                // as a successful submit.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("is_user_accept_terms_and_conditions", false);
                editor.commit();
                sendBroadcast();
                getDialog().dismiss();
                break;
            case R.id.submit:
                // The address is trimmed before validation; -1 shows the required error, -2 the
                // invalid error, and any other code passes.
                int email_validation = Validation.emailValidation(edtEmail.getText().toString().trim());
                if (email_validation == -1) {
                    // The message is the resource text with " is required!" appended.
                    edtEmail.setError(getResources().getString(R.string.email_required) + " is required!");
                    return;
                } else if (email_validation == -2) {
                    edtEmail.setError(getResources().getString(R.string.invalid_email));
                    return;
                }
                // Clears any earlier error once the address passes.
                edtEmail.setError(null);
                // The terms checkbox is checked only after the email is valid, so an invalid email
                // errors first.
                if (!cheboxAccept.isChecked()) {
                    LOG.toast(getActivity(), getResources().getString(R.string.accept_terms_condition));
                    return;
                }
                editor = mSharedPreferences.edit();
                editor.putBoolean("is_user_accept_terms_and_conditions", true);
                editor.commit();

                sendBroadcast();
                getDialog().dismiss();
                break;
        }
    }

    private void sendBroadcast() {
        // The intent carries only the action and no extras, so receivers learn nothing about which
        // path closed the dialog.
        Intent intent = new Intent();
        intent.setAction("com.cynebex.email_alert_dismis");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is ignored so that one of the two buttons must close the dialog.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back press is ignored; the dialog closes only through its own buttons.
            }
        };
        return dialog;
    }
}
