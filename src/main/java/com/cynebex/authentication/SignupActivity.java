/*
 * Runs a two-step sign-up screen: the first fragment collects name, e-mail, mobile and gender, the
 * second collects password, date of birth and referral code, and one bottom button first advances
 * and then submits. The step-one values are copied into activity fields because that fragment is
 * replaced before submission. Submission builds a Register holding a UserProfile, serialises it
 * with Gson and posts it on an AsyncTask. A 200 or 302 reply opens a verification dialog, and its
 * outcome comes back as a broadcast that chains mobile and then e-mail verification before the
 * main screen opens.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cynebex.authentication.fragments.Signup1_fragment;
import com.cynebex.authentication.fragments.Signup2_fragment;
import com.cynebex.authentication.fragments.VerificationFragment;
import com.cynebex.bean.Register;
import com.cynebex.bean.UserProfile;
import com.cynebex.common.AlertDialogManager;
import com.cynebex.common.ConnectionDetector;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DetectNFC;
import com.cynebex.common.DevInfo;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.Validation;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener
{
    private ActionBar actionBar;
    private Toolbar mToolbar;

    private LinearLayout header_containner, text_with_button;
    private TextView header, showtext, signup;
    private Button signin;

    private LinearLayout transaction_indicator;
    /**
     * Step indicator: the two views swap red and grey circle backgrounds to show which step is
     * active.
     */
    private View transaction1, transaction2;

    private static final String FRAGMENT1_TAG = "Signup_fragment1";
    private static final String FRAGMENT2_TAG = "Signup_fragment2";
    private static final String VerificationFragment_TAG = "VerificationFragment";

    /**
     * "NA" doubles as the unset marker; the receiver treats an e-mail of "NA" or blank as no
     * e-mail and skips e-mail verification.
     */
    String name = "NA";
    String email = "NA";
    String mobile_no = "NA";
    /**
     * -1 is what RadioGroup.getCheckedRadioButtonId returns when nothing is checked, and getGender
     * maps it to "Male".
     */
    int genderRadioId = -1;

    /**
     * DEFAULT_DOUBLE means no fix yet; location is only sent when both values differ from it and
     * from 0.
     */
    private double latitude = ConstantUtil.DEFAULT_DOUBLE;
    private double longitude = ConstantUtil.DEFAULT_DOUBLE;

    boolean nfc_supported = false;

    private ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    String strRequest = null;
    /**
     * Stays "NA" until a 200 reply carries data.requestkey; initVerification leaves it out of the
     * dialog arguments while it is "NA".
     */
    String requestkey = "NA";

    /**
     * Passed to EnterActivity.mainScreen to pick the screen opened after verification.
     */
    private SharedPreferences mSharedPreferences;

    GPSTracker gps;

    private static final String TAG = "SignupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView adds content, or the
        // framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
        init();

        if(DetectNFC.returnNFCState(this) == ConstantUtil.NFC_NOT_SUPPORTED)
        {
            nfc_supported = false;
        }

        else
        {
            nfc_supported = true;
        }
    }

    private void init()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_signup_include);
        // The toolbar becomes the action bar with an up arrow; pressing it is turned into a back
        // key in onOptionsItemSelected.
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        header_containner = (LinearLayout)findViewById(R.id.lin_header_containner);
        header = (TextView)header_containner.findViewById(R.id.txtv_header);
        header.setText(getResources().getString(R.string.signup_header));

        text_with_button = (LinearLayout)findViewById(R.id.len_text_with_button);
        signin = (Button)text_with_button.findViewById(R.id.btn_signin);
        signin.setOnClickListener(this);
        // onClick uses this text to tell which step is showing, so it must always be changed
        // together with the fragment.
        signin.setText(getResources().getString(R.string.signup_next));
        showtext = (TextView)text_with_button.findViewById(R.id.txtv_showtext);
        showtext.setText(getResources().getString(R.string.signup_showtext));
        signup = (TextView)text_with_button.findViewById(R.id.txtv_signup);
        signup.setText(getResources().getString(R.string.signup_signin));
        signup.setOnClickListener(this);

        transaction_indicator = (LinearLayout)findViewById(R.id.lin_transaction_indicator);
        transaction1 = findViewById(R.id.view_transaction1);
        transaction2 = findViewById(R.id.view_transaction2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.dark_statusbar_grey));
        }

        // After recreation the FragmentManager restores the existing fragment, so step one is
        // added only when the container is empty, avoiding a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.lin_signup_root) == null) {
            addfragment(new Signup1_fragment(), FRAGMENT1_TAG);
        }
    }

    @Override
    public void onClick(View v) {
        Signup1_fragment fm1;
        Signup2_fragment fm2;
        switch (v.getId()) {
            case R.id.btn_signin:
                fm1 = (Signup1_fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT1_TAG);

                // Step one is active only when the button still reads "next" and the first
                // fragment is visible; anything else falls through to the step-two branch.
                if (signin.getText().equals(getResources().getString(R.string.signup_next)) && (fm1 != null) && fm1.isVisible())
                {
                    // Values are read now because the fragment is replaced on success and its
                    // views are no longer reachable at submit time.
                    name = fm1.signup_name.getText().toString();
                    email = fm1.signup_email.getText().toString();
                    mobile_no = fm1.signup_mobile.getText().toString();
                    genderRadioId = fm1.rg_signup_gender.getCheckedRadioButtonId();

                    if (validateSignup1_fragment(fm1, name, email, mobile_no))
                    {
                        // The replace goes on the back stack, so back returns to step one; the
                        // button text and indicator change with it.
                        replacefragment(new Signup2_fragment(), FRAGMENT2_TAG);

                        signin.setText(getResources().getString(R.string.signup_join));

                        transaction1.setBackgroundResource(R.drawable.greycircle);
                        transaction2.setBackgroundResource(R.drawable.redcircle);
                    }
                }

                else
                {

                    // Step two only submits when its fragment is actually visible, so a click
                    // mid-transition does nothing.
                    fm2 = (Signup2_fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT2_TAG);
                    if ((fm2 != null) && fm2.isVisible())
                    {
                        String password = fm2.signup_password.getText().toString();
                        String confirm_password = fm2.signup_conpass.getText().toString();
                        String dob = fm2.signup_dob.getText().toString();
                        String referal_code = fm2.signup_referal_code.getText().toString();

                        if (validateSignup2_fragment(fm2, password, confirm_password, dob))
                        {
                            // cd is created in onResume, so it exists before any click can arrive.
                            if (!cd.isConnectingToInternet())
                            {
                                alert.showAlertDialog(SignupActivity.this, getResources().getString(R.string.internet_error_heading), getResources().getString(R.string.internet_error_msg), false);
                            }

                            else
                            {
                                sendSignupRequest(name, email, mobile_no, getGender(genderRadioId), password, dob, referal_code);
                            }
                        }
                    }
                }
                break;

            case R.id.txtv_signup:
                // The extra tells the sign-in screen where it was opened from; finish removes
                // sign-up from the task.
                Intent loginIntent = new Intent(SignupActivity.this, SigninActivity.class);
                loginIntent.putExtra("CLASSNAME","SignupActivity");
                startActivity(loginIntent);
                finish();
                break;
        }
    }

    /**
     * Every field is checked even after a failure, so all errors show at once; an empty name or
     * e-mail passes silently and leaves any earlier error on that field, while an empty mobile
     * fails.
     */
    private boolean validateSignup1_fragment(Signup1_fragment fm1, String name, String email, String mobile)
    {
        boolean flag = true;
        int name_return = Validation.nameValidation(name);
        if(name_return != ConstantUtil.NAME_EMAPTY)
        {
            if(name_return == ConstantUtil.NAME_SIZE_LOW)
            {
                fm1.signup_name.setError(getResources().getString(R.string.invalid_name));
                flag = false;
            }
            else
            {
                fm1.signup_name.setError(null);
            }
        }

        int email_return = Validation.emailValidation(email);
        if(email_return != ConstantUtil.EMAIL_EMAPTY)
        {
            if(email_return == ConstantUtil.EMAIL_INVALID)
            {
                fm1.signup_email.setError(getResources().getString(R.string.invalid_email));
                flag = false;
            }
            else
            {
                fm1.signup_email.setError(null);
            }
        }

        int mobile_return = Validation.mobileValidation(mobile);
        if(mobile_return == ConstantUtil.MOBILE_EMAPTY)
        {
            fm1.signup_mobile.setError(getResources().getString(R.string.signup_mobile)+" is required!");
            flag = false;
        }
        else if(mobile_return == ConstantUtil.MOBILE_INVALID)
        {
            fm1.signup_mobile.setError(getResources().getString(R.string.invalid_mobile));
            flag = false;
        }
        else
        {
            fm1.signup_mobile.setError(null);
        }

        return flag;
    }

    /**
     * Password and confirmation get the same rule; the match test runs only after both pass
     * individually, so a length error is never replaced by a mismatch message.
     */
    private boolean validateSignup2_fragment(Signup2_fragment fm2, String password, String conpass, String dob)
    {
        boolean flag = true;
        int pass_return = Validation.passwordValidation(password);
        if(pass_return == ConstantUtil.PASSWORD_EMAPTY)
        {
            fm2.signup_password.setError(getResources().getString(R.string.signup_password)+" is required!");
            flag = false;
        }
        else if(pass_return == ConstantUtil.PASSWORD_SIZE_LOW)
        {
            fm2.signup_password.setError(getResources().getString(R.string.invalid_password));
            flag = false;
        }
        else
        {
            fm2.signup_password.setError(null);
        }

        int conpass_return = Validation.passwordValidation(conpass);
        if(conpass_return == ConstantUtil.PASSWORD_EMAPTY)
        {
            fm2.signup_conpass.setError(getResources().getString(R.string.signup_conpass)+" is required!");
            flag = false;
        }
        else if(conpass_return == ConstantUtil.PASSWORD_SIZE_LOW)
        {
            fm2.signup_conpass.setError(getResources().getString(R.string.invalid_password));
            flag = false;
        }
        else
        {
            fm2.signup_conpass.setError(null);
        }

        if(flag)
        {
            if(!password.equals(conpass))
            {
                fm2.signup_conpass.setError(getResources().getString(R.string.password_mismatch));
                flag = false;
            }

            else
            {
                fm2.signup_conpass.setError(null);
            }
        }

        // An invalid date of birth is flagged but does not block sign up
        int dob_return = Validation.dobValidation(dob);
        if(dob_return != ConstantUtil.DOB_EMPTY)
        {
            if(dob_return == ConstantUtil.DOB_INVALID)
            {
                fm2.signup_dob.setError(getResources().getString(R.string.invalid_dob));
            }
            else
            {
                fm2.signup_dob.setError(null);
            }
        }

        return flag;
    }

    @Override
    public void onBackPressed() {
        // Visibility picks the step: on step two the button text and indicator are reset to step
        // one before the back stack pops; on step one the user goes to EnterActivity; if neither
        // is visible, back is ignored.
        Signup1_fragment fm1 = (Signup1_fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT1_TAG);
        Signup2_fragment fm2 = (Signup2_fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT2_TAG);
        if(fm2 != null && fm2.isVisible())
        {
            signin.setText(getResources().getString(R.string.signup_next));

            transaction1.setBackgroundResource(R.drawable.redcircle);
            transaction2.setBackgroundResource(R.drawable.greycircle);
            super.onBackPressed();
        }
        else if(fm1 != null && fm1.isVisible())
        {
            goEnterActivity();
        }
    }

    /**
     * finish keeps sign-up from staying under EnterActivity.
     */
    private void goEnterActivity()
    {
        Intent i = new Intent(SignupActivity.this, EnterActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // A full down-and-up back key pair makes the framework call onBackPressed, so the
                // up arrow follows the same step logic as the hardware back key.
                KeyEvent back_event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent back_event1 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                dispatchKeyEvent(back_event);
                dispatchKeyEvent(back_event1);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Added without a back-stack entry, so back on step one is never spent popping an empty
     * container.
     */
    private void addfragment(Fragment fragmentobj, String Tag) {
        FragmentTransaction fragmentTansaction = getSupportFragmentManager().beginTransaction();
        fragmentTansaction.add(R.id.lin_signup_root, fragmentobj, Tag);
        fragmentTansaction.commit();
    }

    private void replacefragment(Fragment fragmentobj, String Tag) {
        FragmentTransaction fragmentTansaction = getSupportFragmentManager().beginTransaction();
        fragmentTansaction.replace(R.id.lin_signup_root, fragmentobj, Tag);
        // The null name is enough; onBackPressed only pops the most recent entry.
        fragmentTansaction.addToBackStack(null);
        fragmentTansaction.commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered in onResume and removed in onPause, so verification results are only handled
        // while the screen is resumed.
        IntentFilter intentFilter = new IntentFilter("com.cynebex.verify_request");
        // Only VerificationFragment's own broadcast may report a verification: from API 33 the
        // receiver is registered not exported, so other apps' broadcasts don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, intentFilter);
        }

        // Location is refreshed on every resume; without a fix the previous or default values are
        // kept.
        gps = new GPSTracker(this);
        if(gps.isGetGPSSupported())
        {
            if(gps.canGetLocation())
            {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                LOG.log(TAG, latitude+"");
                LOG.log(TAG, longitude + "");
            }
        }

        cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet())
        {
            alert.showAlertDialog(SignupActivity.this, getResources().getString(R.string.internet_error_heading), getResources().getString(R.string.internet_error_msg), false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, so the exception is printed
        // and ignored.
        try {
            unregisterReceiver(br);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void sendSignupRequest(String name, String email, String mobile, String gender, String password, String dob, String referal_code)
    {
        LOG.log(TAG, "Data will be sent");
        LOG.log(TAG, name);
        LOG.log(TAG, email);
        LOG.log(TAG, mobile);
        LOG.log(TAG, gender);

        // A parse failure leaves this null and the date of birth is left out of the profile.
        String newdate = null;
        try
        {
            // Converts "05/03/1990" to "1990-03-05"; SimpleDateFormat is lenient by default, so
            // "31/02/1990" rolls over to "1990-03-03".
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date d = inputFormat.parse(dob);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            newdate = outputFormat.format(d);
            LOG.log(TAG, newdate);
        }

        catch (ParseException e)
        {
            e.printStackTrace();
        }
        LOG.log(TAG, referal_code);
        Register registerObj = new Register();
        //Setting Register fields
        registerObj.setApppin("<APP_PIN>");
        registerObj.setCheckBit("<CHECK_BIT>");
        if(password != null)
        {
            registerObj.setPswd(password);
        }

        // Referral code is only sent when non-empty.
        if(referal_code != null && !TextUtils.isEmpty(referal_code))
        {
            registerObj.setRefbyCode(referal_code);
        }
        // A fix of 12.97, 77.59 is sent as "12.97,77.59".
        if(latitude != ConstantUtil.DEFAULT_DOUBLE && longitude != ConstantUtil.DEFAULT_DOUBLE && latitude != 0 && longitude != 0)
        {
            registerObj.setLocation(latitude + "," + longitude);
        }
        //Setting Register fields complete

        //Setting UserProfile fields
        UserProfile userObj = new UserProfile();

        if(name != null)
        {
            userObj.setFullName(name);
        }
        if(email != null)
        {
            userObj.setEmail(email);
        }
        if(mobile != null)
        {
            userObj.setMobile(mobile);
        }
        if(newdate != null)
        {
            userObj.setDob(newdate);
        }
        if(gender != null)
        {
            userObj.setSex(gender);
        }
        // This path is form sign-up, so the shared static flag is cleared and the same value is
        // copied into the profile.
        ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN = false;
        userObj.setSocialConnected(ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN);
        registerObj.setUserProfile(userObj);

        registerObj.setDevice(DevInfo.getAllDeviceInfo(this));
        // Kept in a field as well as passed to the task.
        strRequest = new Gson().toJson(registerObj);

        new SignupTask().execute(strRequest);
    }

    /**
     * Non-static inner class: onPostExecute reads the activity's mobile_no, email, latitude,
     * longitude and requestkey fields.
     */
    public class SignupTask extends AsyncTask<String, Void, String>
    {
        /**
         * Not cancelable by back or an outside touch, so the form cannot be used again until a
         * reply arrives.
         */
        public ProgressDialog Dialog = new ProgressDialog(SignupActivity.this);

        @Override
        protected void onPreExecute()
        {
            Dialog.setMessage(getResources().getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A null request returns null, which onPostExecute reports as server not found.
            if (params[0] != null)
            {
                return NetworkUtilities.signup(params[0]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Dialog.dismiss();
            try
            {
                // A null or empty reply shows server not found; a reply that is not JSON or lacks
                // code or msg throws into the catch below and shows the same toast.
                if(result != null && result.length() > 0)
                {
                    LOG.log(TAG, result);
                    String code, msg;
                    JSONObject jObj = new JSONObject(result);
                    code = jObj.getString("code");
                    msg = jObj.getString("msg");

                    // Only "200" and "302" open verification; any other code just shows the
                    // server's message.
                    if (code.equals("200"))
                    {
                        LOG.toast(SignupActivity.this, msg);

                        if(jObj.has("data"))
                        {
                            JSONObject jObj_data = jObj.getJSONObject("data");
                            if(jObj_data.has("requestkey"))
                            {
                                // Stored in the field so later verification steps started by the
                                // receiver reuse it.
                                requestkey = jObj_data.getString("requestkey");
                            }
                        }
                        initVerification(1, mobile_no, email, latitude + "," + longitude, requestkey);
                    }

                    else if(code.equals("302"))
                    {
                        // 302 also opens verification, reusing whatever requestkey is already
                        // held, which is "NA" unless an earlier 200 set it.
                        LOG.toast(SignupActivity.this, msg);
                        initVerification(1, mobile_no, email, latitude + "," + longitude, requestkey);
                    }

                    else
                    {
                        LOG.toast(SignupActivity.this, msg);
                    }
                }

                else
                {
                    Toast.makeText(SignupActivity.this, getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(SignupActivity.this, getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stays -1 until the first initVerification call; the receiver ignores results while it is -1.
     */
    int verificationType = -1;

    // type 1 verifies the mobile number, type 2 the e-mail address
    private void initVerification(int type, String mobile, String email, String location, String requestkey)
    {
        Bundle verifyBundle = new Bundle();
        verifyBundle.putInt("verification_type", type);
        // Stored so the receiver knows which step a result belongs to.
        verificationType = type;
        if(type == 1)
            verifyBundle.putString("mobile_to_be_verified", mobile);
        else if(type == 2)
            verifyBundle.putString("email_to_be_verified", email);
        // The test uses the latitude and longitude fields, not the passed string, with the same
        // rule as sendSignupRequest.
        if(latitude != ConstantUtil.DEFAULT_DOUBLE && longitude != ConstantUtil.DEFAULT_DOUBLE && latitude != 0 && longitude != 0)
            verifyBundle.putString("signup_location", location);

        if(!requestkey.equals("NA"))
        {
            verifyBundle.putString("requestkey", requestkey);
        }
        VerificationFragment verificationFragment = new VerificationFragment();
        verificationFragment.setArguments(verifyBundle);
        // Shown as a dialog through the framework fragment manager, not the support one used for
        // the form steps.
        verificationFragment.show(getFragmentManager(), VerificationFragment_TAG);
    }

    BroadcastReceiver br = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The action is compared ignoring case.
            if(action.equalsIgnoreCase("com.cynebex.verify_request"))
            {
                // A broadcast without this extra reads -1.
                int verificationResult = intent.getIntExtra("verification_result", -1);
                if(verificationType != -1)
                {
                    // Mobile success moves to e-mail verification when an e-mail was given, or
                    // straight to the main screen; mobile failure only shows a toast and stays
                    // here.
                    if(verificationType == 1)
                    {
                        if (verificationResult == ConstantUtil.MOBILE_SUCCESSFULLY_VERIFIED)
                        {
                            if (email.trim().equalsIgnoreCase("NA") || email.trim().equalsIgnoreCase(""))
                            {
                                goToKeyCutActivity();
                            }
                            else
                            {
                                initVerification(2, mobile_no, email, latitude + "," + longitude, requestkey);
                            }
                        }

                        else
                        {
                            LOG.toast(SignupActivity.this, getResources().getString(R.string.mobile_verification_mandatory));
                        }
                    }
                    else if(verificationType == 2)
                    {
                        // E-mail verification opens the main screen whatever its result.
                        if (verificationResult == ConstantUtil.EMAIL_SUCCESSFULLY_VERIFIED)
                        {
                            goToKeyCutActivity();
                        }
                        else
                        {
                            goToKeyCutActivity();
                        }
                    }
                }
            }
        }
    };

    private void goToKeyCutActivity()
    {
        // The target class comes from EnterActivity.mainScreen using the shared preferences;
        // finish removes sign-up from the task.
        Intent i = new Intent(SignupActivity.this, EnterActivity.mainScreen(mSharedPreferences));
        i.putExtra("CLASSNAME", "SignupActivity");
        startActivity(i);
        finish();
    }

    private String getGender(int id)
    {
        // The checked radio id picks the label; no selection (-1) or any unknown id gives "Male".
        switch (id)
        {
            case R.id.rb_signup_female:
                return "Female";

            case R.id.rb_signup_male:
                return "Male";

            default:
                return "Male";
        }
    }
}
