/*
 * Shows a dialog where the user enters a one-time code sent to a mobile number or email address,
 * checks it with the server, and can ask for a new code. onCreate reads the verification type (1
 * mobile, 2 email), the address, location and request key from the arguments, with -1 and "NA"
 * meaning absent. Done checks the code length, builds a VerifyBean, serialises it with Gson and
 * runs VerifyTask; resend does the same through ResendOTPTask. On a 200 reply VerifyTask stores
 * the returned account values, sets result and dismisses the dialog. onDismiss then broadcasts
 * result.
 */
package com.cynebex.authentication.fragments;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cynebex.bean.VerifyBean;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DevInfo;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import org.json.JSONObject;

public class VerificationFragment extends DialogFragment implements View.OnClickListener {

    private TextView resend, txtvSubHeading;
    private EditText edt_otp;
    private Button done;
    /**
     * 1 selects mobile and 2 selects email. With -1, the default when the argument is missing, or
     * any other value, requests carry neither address, the subheading is not changed, and both
     * tasks return null without a network call.
     */
    private int verification_type = -1;
    /**
     * "NA" marks a value the arguments did not supply. Mobile, email and request key are compared
     * case-insensitively, so "na" also counts as absent, while location must match "NA" exactly.
     */
    private String mobile_no = "NA";
    private String email = "NA";
    private String location = "NA";
    private String requestKey = "NA";
    private static final String TAG = "VerificationFragment";
    private SharedPreferences mSharedPreferences;
    /**
     * This value is sent in the close broadcast. It stays NOT_VERIFIED until VerifyTask gets a 200
     * reply, and a later non-200 reply sets it back.
     */
    int result = ConstantUtil.NOT_VERIFIED;
    /** The requests last started; one still running is cancelled when the fragment is destroyed. */
    private VerifyTask verifyTask;
    private ResendOTPTask resendOTPTask;

    public VerificationFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Function for initialisation the shared Preferences
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);

        // Each key is optional, and a missing key keeps the field's default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("verification_type")) {
                verification_type = bundle.getInt("verification_type");
            }
            if (bundle.containsKey("mobile_to_be_verified")) {
                mobile_no = bundle.getString("mobile_to_be_verified");
            }
            if (bundle.containsKey("email_to_be_verified")) {
                email = bundle.getString("email_to_be_verified");
            }
            if (bundle.containsKey("signup_location")) {
                location = bundle.getString("signup_location");
            }
            if (bundle.containsKey("requestkey")) {
                requestKey = bundle.getString("requestkey");
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);
        txtvSubHeading = (TextView) view.findViewById(R.id.txtvSubHeading);
        //set subheading text
        subHeadingTextSet();

        edt_otp = (EditText) view.findViewById(R.id.edt_otp);
        resend = (TextView) view.findViewById(R.id.resend);
        resend.setOnClickListener(this);

        done = (Button) view.findViewById(R.id.btn_done);
        done.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Resend runs no input check. Each tap builds a new ResendOTPTask and replaces the
            // stored reference, so onDestroy can only reach the latest one.
            case R.id.resend:
                generateJsonforResendOTP();
                break;
            case R.id.btn_done:
                String otp = edt_otp.getText().toString();
                // The emptiness and length checks use the trimmed text, but generateJson receives
                // otp exactly as typed.
                if ((otp.trim()).isEmpty()) {
                    edt_otp.setError(getResources().getString(R.string.otp_required));
                } else if ((otp.trim()).length() < ConstantUtil.MYSWITCH_OTP_MIN_LENGTH) {
                    edt_otp.setError(getResources().getString(R.string.otp_invalid));
                } else {
                    edt_otp.setError(null);
                    generateJson(otp);
                }
                break;
        }

    }
    private void subHeadingTextSet() {
        if (verification_type != -1) {
            if(verification_type == 1){
                txtvSubHeading.setText(getResources().getString(R.string.txtvSubHeadingMobile));
            }else if (verification_type == 2){
                txtvSubHeading.setText(getResources().getString(R.string.txtvSubHeadingEmail));
            }
        }
    }

    //Function for Generating the JSONString
    private void generateJson(String OTP) {
        // Optional values are copied only when present. Mobile goes only with type 1 and email
        // only with type 2, so at most one address is sent with the code.
        VerifyBean bean = new VerifyBean();
        bean.setApppin("YOUR_APP_PIN");
        bean.setCheckBit("YOUR_CHECK_BIT");
        if (!location.equals("NA")) {
            bean.setLocation(location);
        }
        bean.setOtp(OTP);
        if (verification_type != -1) {
            if (verification_type == 1) {
                if (!mobile_no.equalsIgnoreCase("NA")) {
                    bean.setMobile(mobile_no);
                }
            } else if (verification_type == 2) {
                if (!email.equalsIgnoreCase("NA")) {
                    bean.setEmail(email);
                }
            }
        }
        if (!requestKey.equalsIgnoreCase("NA")) {
            bean.setReq_key(requestKey);
        }
        // Device details from DevInfo are attached to every verify and resend request.
        bean.setDevice(DevInfo.getAllDeviceInfo(getActivity()));

        Gson gson = new Gson();
        String jsonRequest = gson.toJson(bean);
        //EmailMobileVerify task call
        verifyTask = new VerifyTask();
        verifyTask.execute(jsonRequest);
    }

    //Function for Generating the JSONString for Resend OTP
    private void generateJsonforResendOTP() {
        // Builds the same request as generateJson, without an OTP.
        VerifyBean bean = new VerifyBean();
        bean.setApppin("YOUR_APP_PIN");
        bean.setCheckBit("YOUR_CHECK_BIT");

        if (!location.equals("NA")) {
            bean.setLocation(location);
        }
        if (verification_type != -1) {
            if (verification_type == 1) {
                if (!mobile_no.equalsIgnoreCase("NA")) {
                    bean.setMobile(mobile_no);
                }
            } else if (verification_type == 2) {
                if (!email.equalsIgnoreCase("NA")) {
                    bean.setEmail(email);
                }
            }
        }
        if (!requestKey.equalsIgnoreCase("NA")) {
            bean.setReq_key(requestKey);
        }
        bean.setDevice(DevInfo.getAllDeviceInfo(getActivity()));

        Gson gson = new Gson();
        String jsonRequest = gson.toJson(bean);
        //EmailMobileOTPResend task call
        resendOTPTask = new ResendOTPTask();
        resendOTPTask.execute(jsonRequest);
    }

    /**
     * Broadcasts on every close, including the dismiss after a successful verify. Receivers use
     * verification_result to tell success from cancel. The dismiss that comes when the view is
     * destroyed (a rotation, the activity closing) arrives after the fragment has left its
     * activity, and is no close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() == null) {
            return;
        }
        Intent closeVerify = new Intent();
        closeVerify.setAction("com.cynebex.verify_request");
        // Before a successful verify this is NOT_VERIFIED, so a close without success reports
        // NOT_VERIFIED.
        closeVerify.putExtra("verification_result", result);
        getActivity().sendBroadcast(closeVerify);
    }


    /**
     * A request still running would close its progress dialog, built on this activity, after the
     * activity is gone: the dialog closes now and the reply is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifyTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so its progress dialog has to be
            // closed here directly.
            verifyTask.cancel(true);
            verifyTask.Dialog.dismiss();
        }
        if (resendOTPTask != null) {
            resendOTPTask.cancel(true);
            resendOTPTask.Dialog.dismiss();
        }
    }

    /**
     * Worker to request a new OTP
     */

    public class ResendOTPTask extends AsyncTask<String, Void, String> {
        /**
         * The dialog is built when the task object is constructed, on the fragment's activity at
         * that time. onDestroy reaches it through this public field.
         */
        public ProgressDialog Dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by back press or an outside touch. Only onPostExecute
            // or onDestroy close it.
            Dialog.setMessage(getResources().getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonRequest = null;
            // This runs off the main thread and reads verification_type from the fragment. A null
            // request or a type other than 1 or 2 returns null, which onPostExecute reports as
            // server not found.
            if (params[0] != null && verification_type != -1) {
                jsonRequest = params[0];
                String response = null;
                LOG.log(TAG, "Request " + jsonRequest);
                if (verification_type == 1) {
                    //Function for Resend the OTP on Mobile
                    response = NetworkUtilities.mobileOTPResend(jsonRequest);
                } else if (verification_type == 2) {
                    //Function for Resend the OTP on Email
                    response = NetworkUtilities.emailOTPResend(jsonRequest);
                }

                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                // A null or empty reply counts as no server, and so does unparsable JSON or a
                // missing code or msg.
                if (result != null && result.length() > 0) {

                    LOG.log(TAG, result);
                    JSONObject json = new JSONObject(result);
                    String code = json.getString("code");
                    String msg = json.getString("msg");

                    // Both branches show the server's msg, so success and failure differ only in
                    // that text. The dialog stays open either way so the new code can be entered.
                    if (code.equals("200")) {
                        LOG.toast(getActivity(), msg);
                    } else {
                        LOG.toast(getActivity(), msg);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Worker to verify the entered OTP
     */

    public class VerifyTask extends AsyncTask<String, Void, String> {
        public ProgressDialog Dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // The setup matches ResendOTPTask: a non-cancellable dialog that only onPostExecute or
            // onDestroy can close.
            Dialog.setMessage(getResources().getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonRequest = null;
            // Types other than 1 and 2 never reach the server, so any reply that arrives belongs
            // to a mobile or email verify.
            if (params[0] != null && verification_type != -1) {
                jsonRequest = params[0];
                String response = null;
                // The request carries the OTP, so its body is not logged
                LOG.log(TAG, "Request sent");
                if (verification_type == 1) {
                    response = NetworkUtilities.mobileVerify(jsonRequest);
                } else if (verification_type == 2) {
                    response = NetworkUtilities.emailVerify(jsonRequest);
                }

                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                if (result != null && result.length() > 0) {

                    JSONObject json = new JSONObject(result);
                    // getString throws when code or msg is absent, so such a reply goes to the
                    // catch below and shows server not found.
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    // The response may carry the session token, so only the code is logged
                    LOG.log(TAG, "Response code " + code);

                    if (code.equals("200")) {
                        LOG.toast(getActivity(), msg);

                        // Only keys present in data are written, under renamed keys: name to
                        // fullname and userid to user_id. A reply with a token but no name leaves
                        // the stored fullname unchanged.
                        if (json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            if (data.has("name")) {
                                mEditor.putString("fullname", data.getString("name"));
                            }
                            if (data.has("token")) {
                                mEditor.putString("token", data.getString("token"));
                            }
                            if (data.has("userid")) {
                                mEditor.putString("user_id", data.getString("userid"));
                            }
                            if (data.has("loginid")) {
                                mEditor.putString("loginid", data.getString("loginid"));
                            }
                            // commit writes before it returns, so the values are stored before the
                            // dismiss below sends the broadcast. Its boolean result is not
                            // checked.
                            mEditor.commit();
                        }
                        if (verification_type != -1) {
                            // Since doInBackground returns null for other types, a 200 reply here
                            // always sets one of the two success values.
                            if (verification_type == 1) {
                                VerificationFragment.this.result = ConstantUtil.MOBILE_SUCCESSFULLY_VERIFIED;
                            } else if (verification_type == 2) {
                                VerificationFragment.this.result = ConstantUtil.EMAIL_SUCCESSFULLY_VERIFIED;
                            }

                        }
                        //Dismiss the dialog
                        getDialog().dismiss();
                    } else {
                        LOG.toast(getActivity(), msg);
                        // A rejected code keeps the dialog open for another attempt, and result is
                        // reset so a later close reports failure.
                        VerificationFragment.this.result = ConstantUtil.NOT_VERIFIED;

                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions from JSON parsing or the preference writes end up here. Any value
                // already set on result before the throw is kept.
                Toast.makeText(getActivity(), getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
