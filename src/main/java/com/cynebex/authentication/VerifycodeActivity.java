/*
 * Takes a verification code, checks only its form with Validation.codeValidation, and, if the code
 * is well formed and the device is online, opens KeyCutActivity and sets GlobalVar.LOGIN_TYPE to
 * 2. Connectivity is checked on every resume and again before moving on. The back key is disabled.
 */
package com.cynebex.authentication;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.common.AlertDialogManager;
import com.cynebex.common.ConnectionDetector;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.GlobalVar;
import com.cynebex.common.Validation;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;

public class VerifycodeActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar mToolbar;

    private LinearLayout header_containner, outer;
    private TextView header, verifycode_sendagain;
    private Button only_submit;

    private EditText verifycode_code;

    private static final String TAG = "VerifycodeActivity";

    private ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifycode);

        init();
    }

    private void init()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_verifycode_include);

        header_containner = (LinearLayout)findViewById(R.id.lin_header_containner);
        header = (TextView)header_containner.findViewById(R.id.txtv_header);
        header.setText(getResources().getString(R.string.verifycode_header));

        outer = (LinearLayout)findViewById(R.id.len_outer);
        only_submit = (Button)outer.findViewById(R.id.btn_only_submit);
        only_submit.setOnClickListener(this);

        verifycode_code = (EditText)findViewById(R.id.edt_verifycode_code);

        verifycode_sendagain = (TextView)findViewById(R.id.txtv_verifycode_sendagain);
        verifycode_sendagain.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.dark_statusbar_grey));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_only_submit:
                String code = verifycode_code.getText().toString();
                // Empty gives a "required" error, too short or wrong format gives an invalid-code
                // error, and any other result passes.
                int code_return = Validation.codeValidation(code);
                if(code_return == ConstantUtil.CODE_EMPTY)
                {
                    verifycode_code.setError(getResources().getString(R.string.verifycode_code)+" is required!");
                }

                else if(code_return == ConstantUtil.CODE_SIZE_LOW || code_return == ConstantUtil.CODE_FORMAT_INVALID)
                {
                    verifycode_code.setError(getResources().getString(R.string.invalid_code));
                }
                else
                {
                    verifycode_code.setError(null);

                    // cd is created in onResume, so it is set before any click.
                    if (!cd.isConnectingToInternet())
                    {
                        alert.showAlertDialog(VerifycodeActivity.this, getResources().getString(R.string.internet_error_heading), getResources().getString(R.string.internet_error_msg), false);
                    }

                    else
                    {
                        // finish is not called, so this screen stays under the new one; the static
                        // LOGIN_TYPE is set before the new activity's onCreate runs, since
                        // startActivity only queues the launch.
                        Intent i = new Intent(VerifycodeActivity.this, KeyCutActivity.class);
                        i.putExtra("CLASSNAME", "VerifycodeActivity");
                        startActivity(i);
                        GlobalVar.LOGIN_TYPE = 2;
                    }
                }
        }
    }

    /**
     * An empty body keeps the back key from leaving this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Recreated on every resume, and the alert shows each time the device comes back to this
        // screen offline.
        cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet())
        {
            alert.showAlertDialog(VerifycodeActivity.this, getResources().getString(R.string.internet_error_heading), getResources().getString(R.string.internet_error_msg), false);
        }
    }
}
