/*
 * Drives a tracking screen for one saved BLE device and shows how near it is. onResume takes the
 * device from the launching intent, broadcasts an immediate-alert request and, half a second
 * later, a start-tracking request; onStop sends the matching alert-off and stop-tracking
 * broadcasts. Between onStart and onStop a receiver listens for distance and GATT
 * connect/disconnect broadcasts and feeds updateUI, which swaps the status image and text. Every
 * outgoing broadcast carries the device address and is limited to this app's own package.
 */
package com.cynebex.btkey;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

public class TrackMyMswitchActivity extends AppCompatActivity {
    /** Constants TAG for LOG.log */
    private static final String TAG = "TrackMyMswitchActivity";
    /** Views of TrackMyMswitchActivity */
    Toolbar toolbar_track_my_mswitch;
    ActionBar actionBar;
    private ImageView status_image;
    private TextView status_text;
    /**
     * Device being tracked; set in onResume and read by the receiver and by onStop, which sends
     * the stop messages only when it is non-null.
     */
    BLEDevice bleDevice = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_my_mswitch);
        init();
    }

    private void init(){
        toolbar_track_my_mswitch = (Toolbar) findViewById(R.id.toolbar_track_my_mswitch);
        setSupportActionBar(toolbar_track_my_mswitch);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        status_image = (ImageView) findViewById(R.id.imgv_status_image);
        status_text = (TextView) findViewById(R.id.txtv_status_text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here in onStart and unregistered in onStop, so the two calls stay paired
        // across each visible period.
        IntentFilter intentFilter = new IntentFilter("com.mswitch.btkey.ACTION_DISTANCE_VALUE");
        intentFilter.addAction("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED");
        intentFilter.addAction("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED");
        // From API 33 (TIRAMISU) a dynamically registered receiver must declare whether it is
        // exported; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Runs on every resume, so the alert and track requests are sent again each time the
        // screen returns after onStop has stopped them. Without the extra the screen has no device
        // to track, so it shows an error toast and closes.
        if(intent.hasExtra("operatedBLEDevice")){
            bleDevice = (BLEDevice) intent.getSerializableExtra("operatedBLEDevice");
            LOG.log(TAG , "Selected device Address " + bleDevice.getBtAddress());
            sendAlertBroadcast(true , bleDevice);
            Handler mHandler = new Handler();
            // The track request is posted 500 ms after the alert request, so the two broadcasts go
            // out in that order rather than together.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTrackDistanceBroadcast("com.mswitch.btkey.ACTION_TRACK" ,bleDevice );
                }
            }, 500);
        }else{
            LOG.toast(TrackMyMswitchActivity.this ,getResources().getString(R.string.internal_problem));
            finish();
        }
    }

    private void sendAlertBroadcast(boolean status , BLEDevice bleDevice){
        Intent intent = new Intent("com.mswitch.btkey.ACTION_IMMEDIATE_ALERT");
        intent.putExtra("para_immediate_alert", status);
        intent.putExtra("para_bt_address" , bleDevice.getBtAddress());
        // setPackage restricts delivery of this broadcast to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendTrackDistanceBroadcast(String action , BLEDevice bleDevice){
        Intent intent = new Intent(action);
        intent.putExtra("para_bt_address" , bleDevice.getBtAddress());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The distance arrives as a display string and is passed unchanged to updateUI, which
            // matches it against the near, intermediate and far resources.
            if(action.equalsIgnoreCase("com.mswitch.btkey.ACTION_DISTANCE_VALUE")){
                String RSSIStatus = intent.getStringExtra("para_distance");
                updateUI(RSSIStatus);
            }
            if(action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED")){
                if(intent.hasExtra("operatedBLEDevice")){
                    BluetoothDevice temp = intent.getParcelableExtra("operatedBLEDevice");
                    if(temp != null){
                        LOG.log(TAG , "Connected "+temp.getAddress() + " " +temp.getName());
                        // A reconnect only matters if it is the tracked device; the address match
                        // ignores case, and a match re-sends the alert-on request.
                        if(bleDevice.getBtAddress().equalsIgnoreCase(temp.getAddress())){
                            sendAlertBroadcast(true , bleDevice);
                        }
                    }
                }
            }
            if(action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED")){
                if(intent.hasExtra("connectionEstablishType")){
                    int connectionEstablishType = intent.getIntExtra("connectionEstablishType" , -1);
                    // -1 is the default given to getIntExtra, so it is treated as no usable type
                    // and ignored; of the real types only NORMAL_DISCONNECT changes the display.
                    if(connectionEstablishType == -1){
                        return;
                    }
                    if(connectionEstablishType == BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal()){
                        updateUI(getResources().getString(R.string.disconnect_status));
                    }
                }
            }

        }
    };

    private void updateUI(String value){
        // Comparisons are case-insensitive against localized string resources; a value matching
        // none of the four leaves the image and text as they were.
        if(value.equalsIgnoreCase(getResources().getString(R.string.near))){
            status_image.setImageResource(R.drawable.within_range);
            status_text.setText(getResources().getString(R.string.near_msg));
        }else if(value.equalsIgnoreCase(getResources().getString(R.string.intermediate))){
            status_image.setImageResource(R.drawable.in_range);
            status_text.setText(getResources().getString(R.string.intermediate_msg));
        } else if(value.equalsIgnoreCase(getResources().getString(R.string.far))){
            status_image.setImageResource(R.drawable.mid_range);
            status_text.setText(getResources().getString(R.string.far_msg));
        }  else if(value.equalsIgnoreCase(getResources().getString(R.string.disconnect_status))){
            status_image.setImageResource(R.drawable.device_is_not_connected);
            status_text.setText(getResources().getString(R.string.not_connected_msg));
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /** On selecting action bar icons. */
        int item_id = item.getItemId();
        if (item_id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.log(TAG, "onPause Executed");
    }


    @Override
    protected void onStop() {
        super.onStop();
        LOG.log(TAG, "onStop Executed");
        unregisterReceiver(br);
        // Alert-off is sent at once and stop-track 500 ms later, mirroring the order used in
        // onResume.
        if(bleDevice != null){
            sendAlertBroadcast(false , bleDevice);
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTrackDistanceBroadcast("com.mswitch.btkey.ACTION_STOP_TRACK" ,bleDevice );
                }
            }, 500);
        }
    }
}
