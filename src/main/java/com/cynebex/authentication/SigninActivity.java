/*
 * Signs a user in with an email or mobile number and a password, validating both fields locally
 * before anything is sent. A valid, connected attempt serializes a LoginBean with Gson, with
 * optional location and device info, and posts it on an AsyncTask. Code 200 stores the returned
 * session fields in shared preferences and opens the main screen. Code 302 opens a verification
 * dialog whose outcome comes back through a broadcast receiver registered only between onResume
 * and onPause. onResume also refreshes the GPS position and the connection detector that the
 * sign-in click depends on.
 */
package com.cynebex.authentication;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cynebex.authentication.fragments.VerificationFragment;
import com.cynebex.bean.LoginBean;
import com.cynebex.common.AlertDialogManager;
import com.cynebex.common.ConnectionDetector;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DevInfo;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.Validation;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import org.json.JSONObject;

public class SigninActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SigninActivity";
    private static final String VerificationFragment_TAG = "VerificationFragment";
    private Toolbar mToolbar;
    private ActionBar actionBar;
    private LinearLayout header_containner;
    private TextView header;
    private LinearLayout text_with_button;
    private Button signin;
    private TextView showtext;
    private TextView signup;
    private TextView signin_forgetpwd;
    private EditText signin_email_mobile;
    private EditText signin_password;
    private SharedPreferences mSharedPreferences;
    /**
     * Starts at the sentinel value and changes only when onResume gets a location; generateJSON
     * and initVerification leave the location out while either coordinate is the sentinel or zero.
     */
    private double latitude = ConstantUtil.DEFAULT_DOUBLE;
    private double longitude = ConstantUtil.DEFAULT_DOUBLE;
    GPSTracker gps;
    /**
     * Created in onResume, which always runs before the activity can receive a click, so onClick
     * can rely on it being set.
     */
    private ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Never reassigned in this class, so initVerification always receives "NA" and leaves the
     * request key out of the dialog arguments.
     */
    private String requestKey = "NA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Same preferences file that onPostExecute writes the session fields to and that
        // EnterActivity.mainScreen reads to pick the next screen.
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
        init();
    }

    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_signin_include);
        // The toolbar must become the action bar before getSupportActionBar, which would otherwise
        // return null here.
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The up arrow is delivered as android.R.id.home, which onOptionsItemSelected turns into a
        // return to EnterActivity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.dark_statusbar_grey));
        }

        header_containner = (LinearLayout) findViewById(R.id.lin_header_containner);
        header = (TextView) header_containner.findViewById(R.id.txtv_header);
        header.setText(getResources().getString(R.string.signin_header));

        text_with_button = (LinearLayout) findViewById(R.id.len_text_with_button);
        signin = (Button) text_with_button.findViewById(R.id.btn_signin);
        signin.setOnClickListener(this);
        signin.setText(getResources().getString(R.string.signin));
        showtext = (TextView) text_with_button.findViewById(R.id.txtv_showtext);
        showtext.setText(getResources().getString(R.string.show_text));
        signup = (TextView) text_with_button.findViewById(R.id.txtv_signup);
        signup.setText(getResources().getString(R.string.signup));
        signup.setOnClickListener(this);

        signin_forgetpwd = (TextView) findViewById(R.id.txtv_signin_forgetpwd);
        signin_forgetpwd.setOnClickListener(this);

        signin_email_mobile = (EditText) findViewById(R.id.edt_signin_email_mobile);
        signin_password = (EditText) findViewById(R.id.edt_signin_password);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                String emailmob = signin_email_mobile.getText().toString();
                String password = signin_password.getText().toString();
                boolean check_emailmob = true;
                // Every branch of the password check below sets this flag, so its starting value
                // is never what is used.
                boolean check_password = false;
                if (TextUtils.isEmpty(emailmob)) {
                    signin_email_mobile.setError(getResources().getString(R.string.email_mob_hints) + " is required!");
                    check_emailmob = false;
                } else {
                    signin_email_mobile.setError(null);
                    // Numeric input is treated as a mobile number, anything else as an email
                    try {
                        Long.parseLong(emailmob);
                        // Accepts exactly ten digits starting with 7, 8 or 9: "9876543210" passes,
                        // while "1234567890" and "98765" get the invalid-mobile error.
                        check_emailmob = emailmob.matches("^[789]\\d{9}$");
                        if (!check_emailmob) {

                            signin_email_mobile.setError(getResources().getString(R.string.invalid_mobile));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                        check_emailmob = emailmob
                                .matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

                        if (!check_emailmob) {
                            signin_email_mobile
                                    .setError(getResources().getString(R.string.invalid_email));
                        }
                    }
                }
                if (TextUtils.isEmpty(password)) {
                    signin_password.setError(getResources().getString(R.string.password_hints) + " is required!");
                    check_password = false;
                } else if (password.length() < Validation.PASSWORD_SIZE) {
                    signin_password.setError(getResources().getString(R.string.invalid_password));
                    check_password = false;
                } else {
                    signin_password.setError(null);
                    check_password = true;
                }

                // Both fields are checked before this gate, so a user who gets both wrong sees
                // both errors at once; a missing connection shows a dialog instead of sending.
                if (check_emailmob && check_password) {
                    if (!cd.isConnectingToInternet()) {
                        alert.showAlertDialog(SigninActivity.this, getResources().getString(R.string.internet_error_heading), getResources().getString(R.string.internet_error_msg), false);
                    } else {
                        generateJSON(emailmob, password);
                    }
                }
                break;

            case R.id.txtv_signup:
                Intent i = new Intent(SigninActivity.this, SignupActivity.class);
                i.putExtra("CLASSNAME", "SigninActivity");
                startActivity(i);
                // The sign-in screen is finished when going to sign-up, but kept for
                // forgot-password so that finishing the reset flow lands back here.
                finish();
                break;

            case R.id.txtv_signin_forgetpwd:
                Intent j = new Intent(SigninActivity.this, ForgotpwdActivity.class);
                j.putExtra("CLASSNAME", "SigninActivity");
                startActivity(j);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //To register broadcast receiver
        IntentFilter intent_filter = new IntentFilter("com.cynebex.verify_request");
        // Not exported from API 33, so only this app's VerificationFragment reports a verification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(br, intent_filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, intent_filter);
        }
        // A new tracker is made on every resume; when location is not supported or not available,
        // the coordinates keep their earlier values, which may still be the sentinel.
        gps = new GPSTracker(this);
        if (gps.isGetGPSSupported() && gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            LOG.log(TAG, latitude + "");
            LOG.log(TAG, longitude + "");
        }

        cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(SigninActivity.this, getResources().getString(R.string.internet_error_heading), getResources().getString(R.string.internet_error_msg), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //To unregister broadcast receiver
        unregisterReceiver(br);

    }

    private void generateJSON(String emailmob, String password) {
        LoginBean loginbean = new LoginBean();
        loginbean.setApppin("YOUR_APP_PIN");
        loginbean.setCheckBit("YOUR_CHECK_BIT");
        // For example, a fix of 12.97 and 77.59 is sent as "12.97,77.59"; with no fix, the
        // location field is simply not set.
        if (latitude != ConstantUtil.DEFAULT_DOUBLE && longitude != ConstantUtil.DEFAULT_DOUBLE && latitude != 0.0d && longitude != 0.0d) {
            loginbean.setLocation(latitude + "," + longitude);
        }
        loginbean.setUname(emailmob);
        loginbean.setPswd(password);
        loginbean.setDevice(DevInfo.getAllDeviceInfo(this));

        String data = new Gson().toJson(loginbean);
        new SigninTask().execute(data);
    }

    public class SigninTask extends AsyncTask<String, Void, String> {
        /**
         * Created when the task is constructed on the UI thread in generateJSON, bound to this
         * activity.
         */
        public ProgressDialog Dialog = new ProgressDialog(SigninActivity.this);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.processing));
            // Non-cancelable, so the user cannot dismiss it and fire another sign-in while a
            // request is still pending.
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... data) {
            String response = null;
            // With no payload the response stays null, which onPostExecute reports as server not
            // found.
            if (data[0] != null) {
                LOG.log(TAG, "Request sent");
                response = NetworkUtilities.signin(data[0]);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed first so the progress dialog closes on every path, including a parse
            // failure.
            Dialog.dismiss();
            try {
                if (response != null && response.length() > 0) {
                    LOG.log(TAG, "Response received");
                    JSONObject jobject = new JSONObject(response);
                    // getString throws when "code" or "msg" is missing; the catch below turns that
                    // into the server-not-found toast.
                    String code = jobject.getString("code");
                    String msg = jobject.getString("msg");
                    if (code.equals("200")) {
                        LOG.toast(SigninActivity.this, msg);
                        // A success without a "data" object only shows the message and leaves the
                        // user on this screen.
                        if (jobject.has("data")) {
                            JSONObject jobjectData = jobject.getJSONObject("data");
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            if (jobjectData.has("name")) {
                                editor.putString("fullname", jobjectData.getString("name"));
                            }
                            if (jobjectData.has("token")) {
                                editor.putString("token", jobjectData.getString("token"));
                            }
                            if (jobjectData.has("userid")) {
                                editor.putString("user_id", jobjectData.getString("userid"));
                            }
                            if (jobjectData.has("loginid")) {
                                editor.putString("loginid", jobjectData.getString("loginid"));
                            }
                            // commit writes synchronously, so the main screen chosen from these
                            // preferences in goToKeyCutActivity sees the new values.
                            editor.commit();
                            goToKeyCutActivity();
                        }
                    } else if (code.equals("302")) {
                        // Account needs verification; only mobile logins are verified here
                        LOG.toast(SigninActivity.this, msg);
                        // The field is read again here; an email login fails parseLong, and that
                        // is only logged, so no verification dialog opens.
                        String mobile = signin_email_mobile.getText().toString();
                        try {
                            Long.parseLong(mobile);
                            initVerification(1, mobile, "NA", latitude + "," + longitude, requestKey);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();

                        }
                    } else if (code.equals("304")) {
                        // Code 304 and any other code only show the server message and leave the
                        // form as it is.
                        LOG.toast(SigninActivity.this, msg);
                    } else {
                        LOG.toast(SigninActivity.this, msg);
                    }

                } else {
                    Toast.makeText(SigninActivity.this, getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SigninActivity.this, getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Stores the verification type so the receiver can interpret the result later, then passes the
     * target mobile or email, and the location and request key when present, to the dialog as
     * arguments. Only type 1 (mobile) is requested in this class.
     */
    private void initVerification(int type, String verification_mobile, String verification_email, String location, String requestkey) {
        Bundle bundle = new Bundle();
        bundle.putInt("verification_type", type);
        verificationType = type;
        if (type == 1) {
            bundle.putString("mobile_to_be_verified", verification_mobile);
        } else if (type == 2) {
            bundle.putString("email_to_be_verified", verification_email);
        }
        if (latitude != ConstantUtil.DEFAULT_DOUBLE && longitude != ConstantUtil.DEFAULT_DOUBLE && latitude != 0.0d && longitude != 0.0d) {
            bundle.putString("signup_location", location);
        }
        if (!requestkey.equals("NA")) {
            bundle.putString("requestkey", requestkey);
        }
        VerificationFragment verify = new VerificationFragment();
        verify.setArguments(bundle);
        // Shown through the framework fragment manager rather than the support one.
        verify.show(getFragmentManager(), VerificationFragment_TAG);
    }

    /**
     * Stays -1 until initVerification runs, and the receiver ignores results while it is -1, so a
     * stray broadcast before any verification has no effect.
     */
    int verificationType = -1;
    // Verification result broadcast receiver
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the receiver to this action; the case-insensitive check
            // guards the handler as well.
            if (intent.getAction().equalsIgnoreCase("com.cynebex.verify_request")) {
                int verification_result = intent
                        .getIntExtra("verification_result", -1);
                if (verificationType != -1) {
                    // Only mobile verification is handled: a result equal to
                    // MOBILE_SUCCESSFULLY_VERIFIED opens the main screen, and any other value
                    // shows that mobile verification is mandatory.
                    if (verificationType == 1) {
                        // Mobile Verification
                        if (verification_result == ConstantUtil.MOBILE_SUCCESSFULLY_VERIFIED) {
                            // Mobile Verification Success
                            goToKeyCutActivity();

                        } else {
                            // Mobile Verification Failed
                            LOG.toast(SigninActivity.this, getResources().getString(R.string.mobile_verification_mandatory));
                        }

                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back always goes to EnterActivity and finishes this screen, instead of returning to
        // whatever was below it.
        goEnterActivity();
    }

    private void goEnterActivity() {
        Intent i = new Intent(SigninActivity.this, EnterActivity.class);
        startActivity(i);
        finish();
    }

    private void goToKeyCutActivity() {
        // The target class comes from EnterActivity.mainScreen, based on the preferences just
        // committed; finishing afterwards keeps the sign-in screen out of the back stack.
        Intent i = new Intent(SigninActivity.this, EnterActivity.mainScreen(mSharedPreferences));
        i.putExtra("CLASSNAME", "SigninActivity");
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key; any other menu item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            goEnterActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
