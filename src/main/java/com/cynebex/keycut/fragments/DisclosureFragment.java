/*
 * Shows a modal disclosure dialog whose HTML text is loaded into a WebView, and records acceptance
 * in the shared preferences file "com.cynebex.keycut". Back and outside touches do not close it,
 * so continuing with the box checked is the only way to dismiss it from the UI.
 */
package com.cynebex.keycut.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

public class DisclosureFragment extends DialogFragment implements View.OnClickListener {

    private ScrollView description;
    private CheckBox cheboxAccept;
    private Button btn_continue;
    private SharedPreferences mSharedPreferences;
    private WebView webview_description;

    public DisclosureFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_disclosure, container, false);
        // A window feature must be requested before the dialog's content is set, which is why this
        // runs here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // MODE_MULTI_PROCESS is used so that other processes reading this file can see the written
        // flag.
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
        description = (ScrollView) v.findViewById(R.id.scrl_description);
        cheboxAccept = (CheckBox) v.findViewById(R.id.cheboxAccept);
        btn_continue = (Button) v.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);

        webview_description = (WebView) v.findViewById(R.id.webview_description);
        // The string resource is treated as UTF-8 HTML markup, not plain text.
        webview_description.loadData(getString(R.string.description), "text/html; charset=utf-8", "utf-8");


        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            // With the box unchecked, only a toast appears and the dialog stays open.
            if (cheboxAccept.isChecked()) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("disclosure_t_and_c", true);
                // commit writes synchronously, so the flag is stored before the dialog closes.
                editor.commit();
                getDialog().dismiss();
            } else {
                LOG.toast(getActivity(), getActivity().getString(R.string.privacy_not_read));
            }
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the fragment's theme; together with the outside-touch setting, the
        // continue button is the only exit.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back press is ignored so the disclosure has to be accepted.
            }
        };


        return dialog;
    }
}
