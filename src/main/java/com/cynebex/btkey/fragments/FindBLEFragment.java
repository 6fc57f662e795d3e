/*
 * Screen with three buttons that drive device tracking and alerting through app-wide broadcasts,
 * and that shows a distance value sent back the same way. Track broadcasts a track request, find
 * broadcasts the stored immediate-alert flag and relabels itself, and start scan opens the scan
 * activity. onResume registers the distance receiver and enables or greys out track and find from
 * the connection state kept in shared preferences; onPause unregisters it and broadcasts a
 * stop-track request each time the screen leaves the foreground.
 */
package com.cynebex.btkey.fragments;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynebex.btkey.BlankBLEScanContainner;
import com.cynebex.keycut.R;
import com.cynebex.utils.AwesomeApplication;

public class FindBLEFragment extends Fragment implements View.OnClickListener {

    private Button btn_track;
    private Button start_scan;
    private Button find;
    private SharedPreferences mSharedPreferences;
    private TextView distance;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened with MODE_MULTI_PROCESS so that values written by another process in the app can
        // be read here.
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_ble, container, false);
        btn_track = (Button) view.findViewById(R.id.btn_track);
        btn_track.setOnClickListener(this);
        start_scan = (Button) view.findViewById(R.id.btn_start_scan);
        start_scan.setOnClickListener(this);
        find = (Button) view.findViewById(R.id.btn_find);
        find.setOnClickListener(this);
        distance = (TextView) view.findViewById(R.id.txtv_distance);
        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_track:
                intent = new Intent("com.mswitch.btkey.ACTION_TRACK");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.btn_find:

                // The flag defaults to true when never stored; this fragment only reads it, so
                // each tap sends the same value and sets the same label until something else
                // writes the preference.
                boolean is_enable = mSharedPreferences.getBoolean("is_immediate_alert_enable", true);
                sendBroadcast(is_enable);
                updateUi(is_enable);
                break;
            case R.id.btn_start_scan:
                intent = new Intent(getActivity(), BlankBLEScanContainner.class);
                startActivity(intent);
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.mswitch.btkey.ACTION_DISTANCE_VALUE");
        getActivity().registerReceiver(br, intentFilter);
        // Only the two states tested below change the buttons; connecting (1), disconnecting (3)
        // or the -1 default leave them as inflated or as last set.
        int connectState = mSharedPreferences.getInt("is_connected", -1);

        // 2 = connected, 0 = disconnected
        if (connectState == BluetoothProfile.STATE_CONNECTED) {
            find.setBackgroundResource(R.drawable.my_cust_button_red);
            find.setEnabled(true);
            btn_track.setBackgroundResource(R.drawable.my_cust_button_red);
            btn_track.setEnabled(true);
        } else if (connectState == BluetoothProfile.STATE_DISCONNECTED) {
            find.setBackgroundResource(R.color.grey);
            find.setEnabled(false);
            btn_track.setBackgroundResource(R.color.grey);
            btn_track.setEnabled(false);
        }

        // When the stored flag is false, updateUi receives true and the find button shows
        // stop_find; when it is true the label is left as the layout or an earlier tap set it.
        boolean is_enable = mSharedPreferences.getBoolean("is_immediate_alert_enable", true);
        if (!is_enable)
            updateUi(!is_enable);
    }

    private void sendBroadcast(boolean is_enable) {
        Intent intent = new Intent("com.mswitch.btkey.ACTION_IMMEDIATE_ALERT");
        intent.putExtra("para_immediate_alert", is_enable);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is not left registered after the
        // screen is paused.
        getActivity().unregisterReceiver(br);
        Intent intent = new Intent("com.mswitch.btkey.ACTION_STOP_TRACK");
        getActivity().sendBroadcast(intent);
    }

    private void updateUi(boolean is_enable) {
        if (is_enable)
            find.setText(R.string.stop_find);
        else
            find.setText(R.string.find);
    }

    /**
     * Registered only for the distance action, so the action check passes for every intent it
     * receives; the para_distance text is shown on a new line under the localized distance label.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().toString();


            if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_DISTANCE_VALUE")) {
                if (intent.hasExtra("para_distance")) {
                    distance.setText(getResources().getString(R.string.distance) + "\n" + intent.getStringExtra("para_distance"));
                }
            }


        }
    };
}
