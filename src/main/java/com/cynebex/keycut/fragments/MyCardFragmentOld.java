/*
 * Shows a card screen. Tapping the card image fetches the card's balance from a server and shows
 * it under the card, and the redeem button opens a full-screen overlay that closes when tapped. A
 * tap runs this sequence: sendServiceRequest reads a GPS fix into the fragment's fields, then
 * starts a thread running SetService. SetService builds a Register payload from profile, device,
 * location and card details and serializes it with Gson. It then moves to the UI thread and starts
 * LoginTask, but only if the fragment is still attached. LoginTask sends the JSON off the UI
 * thread and writes the returned balance into the details text.
 */
package com.cynebex.keycut.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynebex.bean.Device;
import com.cynebex.bean.GetCardBalance;
import com.cynebex.bean.Register;
import com.cynebex.bean.UserProfile;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DetectNFC;
import com.cynebex.common.DevInfo;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.PrimaryEmailFetch;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import org.json.JSONObject;

public class MyCardFragmentOld extends Fragment implements View.OnClickListener {
    private static final String TAG = "MyCardFragment";
    private static SharedPreferences mSharedPreferences;
    GPSTracker gps;
    private ImageView mycard_card;
    private TextView mycard_voucher_details;
    private Button mycard_redeem;
    /**
     * Both coordinates start at the ConstantUtil.DEFAULT_DOUBLE sentinel and are overwritten only
     * when a GPS fix is read. A later tap without a fix therefore reuses the previous fix rather
     * than sending no location.
     */
    private double latitude = ConstantUtil.DEFAULT_DOUBLE;
    private double longitude = ConstantUtil.DEFAULT_DOUBLE;
    /**
     * Held in a field so the click listener inside showOverLay can dismiss it; each redeem tap
     * replaces it with a new dialog.
     */
    Dialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_my_cardold, container, false);
        mycard_card = (ImageView) rootView.findViewById(R.id.imgv_mycard_card);
        mycard_card.setOnClickListener(this);
        mycard_voucher_details = (TextView) rootView.findViewById(R.id.txtv_mycard_voucher_details);
        mycard_redeem = (Button) rootView.findViewById(R.id.btn_mycard_redeem);
        mycard_redeem.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the card image and the redeem button register this listener, so other ids fall
        // through with no action.
        switch (view.getId()) {
            case R.id.imgv_mycard_card:
                sendServiceRequest(getActivity());
                break;
            case R.id.btn_mycard_redeem:
                showOverLay();
                break;

        }
    }


    private void showOverLay() {
        // The translucent, title-less theme makes the overlay cover the whole screen while the
        // screen beneath stays visible.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.overlay_qr);
        LinearLayout qr_container = (LinearLayout) dialog.findViewById(R.id.lin_qr_containner);
        // A tap anywhere on the QR container closes the overlay.
        qr_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Runs the card-balance request: it takes the JSON payload as params[0] and delivers the raw
     * server reply to onPostExecute on the UI thread.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {
        /**
         * Built when the task is constructed, so it needs getActivity() to be non-null; SetService
         * only constructs the task after isAdded() succeeds.
         */
        public ProgressDialog pDialog = new ProgressDialog(getActivity());

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // A null payload leaves the result null, which onPostExecute reports as server not
            // found.
            if (params[0] != null) {
                // Only the payload length is logged, not its contents.
                LOG.log(TAG, "Request " + params[0].length() + " chars");
                result = NetworkUtilities.getCardBalance(params[0]);

            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage(getResources().getString(R.string.processing));
            // Not cancelable by back press or outside touch, so the dialog stays until the reply
            // arrives.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so the spinner closes on every outcome, including a parse
            // exception.
            pDialog.dismiss();
            try {
                // A null or empty reply is treated as the server being unreachable.
                if (result != null && result.length() > 0) {
                    LOG.log(TAG, result);
                    JSONObject jsonresposne = new JSONObject(result);
                    String service_status = jsonresposne.getString("code");
                    String service_msg = jsonresposne.getString("msg");
                    // Example: {"code":"200","msg":"OK","data":{"balance":"50"}} shows an "OK"
                    // toast and sets the text to the details string, a space, then "50".
                    if (service_status.equals("200")) {
                        LOG.toast(getActivity(), service_msg);
                        JSONObject data = jsonresposne.getJSONObject("data");
                        String mycard_balance = data.getString("balance");
                        LOG.log(TAG, mycard_balance);
                        String build_voucherdetails = getResources().getString(R.string.mycard_voucher_details_text) + " " + mycard_balance;
                        mycard_voucher_details.setVisibility(View.VISIBLE);
                        mycard_voucher_details.setText(build_voucherdetails);
                    } else {
                        LOG.toast(getActivity(), service_msg);
                    }
                } else {
                    LOG.toast(getActivity(), getResources().getString(R.string.server_notfound));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assembles the request on a worker thread, reading device, email and stored values, then
     * hands the JSON to LoginTask on the UI thread.
     */
    class SetService implements Runnable {
        private static final String TAG = "LoadService";
        private double latitude = ConstantUtil.DEFAULT_DOUBLE;
        private double longitude = ConstantUtil.DEFAULT_DOUBLE;
        private String cardID = null;


        private Context context;

        /**
         * context must be an Activity, because run() casts it to call runOnUiThread.
         */
        public SetService(Context context, double latitude, double longitude, String cardID) {
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
            this.cardID = cardID;
        }

        @Override
        public void run() {

            // Uses the same preferences file and mode as SOSAlertFragment.
            SharedPreferences sharedPreferences = AwesomeApplication.get().getSharedPreferences(
                    "com.cynebex.keycut",
                    Context.MODE_MULTI_PROCESS);

            Register register = new Register();
            String apppin = "YOUR_APP_PIN";
            register.setApppin(apppin);
            register.setCheckBit("YOUR_CHECK_BIT");

            // Location is sent only when both coordinates differ from the sentinel. For example,
            // 12.5 and 77.25 become "12.5,77.25".
            if (latitude != ConstantUtil.DEFAULT_DOUBLE && longitude != ConstantUtil.DEFAULT_DOUBLE) {
                String location = String.valueOf(latitude) + ","
                        + String.valueOf(longitude);
                register.setLocation(location);
            }

            UserProfile userprofile = new UserProfile();
            String user_id = sharedPreferences.getString(
                    "user_id", "NA");
            // "NA" is the default for a missing stored user id; in that case the profile is sent
            // without an id.
            if (!user_id.equals("NA")) {
                userprofile.setUserId(user_id);
            }

            String email = PrimaryEmailFetch.getEmail(context);
            if (email != null) {
                userprofile.setEmail(email);
            }
            // Resets the shared static flag before copying it, so every request reports not
            // socially connected. Any other reader of the flag also sees false afterwards.
            ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN = false;
            userprofile.setSocialConnected(ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN);

            register.setUserProfile(userprofile);

            Device device = new Device();
            String devuid = DevInfo.mobileIMEI(context);
            if (devuid != null) {
                device.setDevUid(devuid);
            }
            String reg_id = sharedPreferences.getString("gcm_device_id", "");

            // The push key is added only when a registration id has been stored.
            if (reg_id != null && !reg_id.equals("")) {
                device.setPushKey(reg_id);
            }
            boolean nfc = false;
            int nfcstatus = DetectNFC.returnNFCState(context);
            // Any nonzero state from DetectNFC counts as NFC present.
            if (nfcstatus != 0) {
                nfc = true;
            }

            device.setNfcexist(nfc);

            device.setOsid(2);

            String androidversion = DevInfo.androidVersion();
            if (androidversion != null) {
                device.setOsver(androidversion);
            }

            String androidversionname = DevInfo.androidversionName();
            // "NA" marks an unknown version name, and the field is then left unset.
            if (androidversionname != null
                    && !androidversionname
                    .equals("NA")) {
                device.setOsvername(androidversionname);
            }

            String operator = DevInfo.operatorMob(context);
            if (operator != null && !TextUtils.isEmpty(operator)) {
                device.setMobOperator(operator);
            }

            String appversion = DevInfo.appVersion(context);
            if (appversion != null) {
                device.setAppVer(appversion);
            }

            String manufacturer = DevInfo.phoneManufacture();
            if (manufacturer != null) {
                device.setManufacturer(manufacturer);
            }

            String model = DevInfo.phoneModel();
            if (model != null) {
                device.setModel(model);
            }

            String timezone = DevInfo.getTimeZone();
            if (timezone != null) {
                device.setZone(timezone);
            }

            register.setDevice(device);


            // Card data is attached only for a non-null id; sendServiceRequest always supplies
            // one.
            if (cardID != null) {

                GetCardBalance getcardbalance = new GetCardBalance();
                getcardbalance.setDgcardid(cardID);
                register.setData(getcardbalance);
            }


            // Fields left unset stay null, and Gson omits nulls by default, so each skipped field
            // is absent from the JSON.
            final Gson gson = new Gson();
            final String strRequest = gson.toJson(register);

            // context is the activity of the tap; the user may have left the screen meanwhile,
            // and then there is no balance to show.
            ((Activity) context).runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (isAdded()) {
                                // An AsyncTask must be created and executed on the UI thread,
                                // which is why this runs inside runOnUiThread.
                                new LoginTask()
                                        .execute(strRequest);
                            }
                        }
                    });
        }
    }

    private void sendServiceRequest(Context context) {

        // A new tracker is created on every card tap.
        gps = new GPSTracker(context);

        // check if GPS enabled
        if (gps.isGetGPSSupported() && gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            LOG.log("KeyCutApplication", latitude + "");
            LOG.log("KeyCutApplication", longitude + "");

        }
        // Passes the coordinates as they stand now: a fresh fix, an earlier fix, or the sentinel
        // if no fix has ever been read.
        SetService ss = new SetService(context, latitude,
                longitude, "MYSWITCH_CARD123");
        // The thread is not joined; its result reaches the screen only through LoginTask.
        final Thread thr = new Thread(ss);
        thr.start();
    }

}
