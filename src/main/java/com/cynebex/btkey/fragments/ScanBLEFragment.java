/*
 * Scans for Bluetooth LE devices, lists them, and lets the user start a connection to one by
 * launching BluetoothLeService with the chosen address and name. Scan results reach addDevice and
 * fill a list and map pair that back the list adapter, and GATT connect and disconnect broadcasts
 * then flip each entry's connected flag. The persisted "is_connected" value in shared preferences
 * drives the disconnect, finder and phone-alarm buttons, both when the fragment resumes and when a
 * status broadcast arrives. onCreate must load the preferences before onCreateView runs init, and
 * every receiver registered in onResume is unregistered again in onPause.
 */
package com.cynebex.btkey.fragments;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynebex.btkey.BlankShortPressFragmentContainner;
import com.cynebex.btkey.BtKeyLocationActivity;
import com.cynebex.btkey.adapter.ListAdapter_BLE_Devices;
import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.broadcasts.BroadcastReceiver_BTState;
import com.cynebex.btkey.common.BTLE_Device;
import com.cynebex.btkey.common.Scanner_BLE;
import com.cynebex.btkey.common.Utils;
import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.btkey.services.PlayBTSwitchWarningSoundServices;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for its own buttons and for the device list. It is also handed to
 * Scanner_BLE and BroadcastReceiver_BLE_GATT as a constructor argument.
 */
public class ScanBLEFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = ScanBLEFragment.class.getSimpleName();
    /**
     * Holds the keys "is_connected", "bt_address", "bt_name" and "is_immediate_alert_enable". Of
     * these, this fragment only ever writes "is_connected".
     */
    private SharedPreferences mSharedPreferences;
    private Scanner_BLE mBTLeScanner;
    /**
     * Passed unchanged to Scanner_BLE together with signalStrength when init builds the scanner.
     */
    private long scanPeriod = 7500;
    private RelativeLayout mainContaint;//this layout contain the list view.
    /**
     * Built over mBTDevicesArrayList itself, so that list object must be cleared and refilled in
     * place and never reassigned, or the adapter would keep showing stale data.
     */
    private ListAdapter_BLE_Devices adapter;
    private ImageView scan, device_not_found, stop_alerm, finder, find_phone_alerm, show_map;
    private Button disconnect;
    private TextView distance;
    private int signalStrength = -75;

    /**
     * Keyed by Bluetooth address and holding the same BTLE_Device objects as mBTDevicesArrayList.
     * A rssi update made through the map therefore shows up in the list row, and each address
     * appears at most once.
     */
    private HashMap<String, BTLE_Device> mBTDevicesHashMap;
    private ArrayList<BTLE_Device> mBTDevicesArrayList;
    private final static int READ_LOCATION_PERMISSIONS_REQUEST = 1;

    /**
     * Rebuilt in each onResume, so onPause unregisters the instance created by the matching
     * resume.
     */
    BroadcastReceiver_BLE_GATT broadcastReceiver_ble_gatt;
    private BroadcastReceiver_BTState mBTStateUpdateReceiver;
    private Intent mBTLE_Service_Intent;

    /*--------- lifecycle methods ------------*/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Uses the application context rather than the activity, so the preferences object does
        // not depend on the hosting activity.
        super.onCreate(savedInstanceState);

        // MODE_MULTI_PROCESS makes the file reload from disk when it is fetched, so values written
        // by other components are picked up.
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Binds every control and registers this fragment as click listener for all buttons except the
     * distance text. init must come last because it reads mainContaint and device_not_found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_ble, container, false);
        mainContaint = (RelativeLayout) v.findViewById(R.id.rel_mainContaint);
        scan = (ImageView) v.findViewById(R.id.imgv_scan);
        scan.setOnClickListener(this);
        device_not_found = (ImageView) v.findViewById(R.id.imgv_device_not_found);
        disconnect = (Button) v.findViewById(R.id.btn_disconnect);
        disconnect.setOnClickListener(this);
        stop_alerm = (ImageView) v.findViewById(R.id.imgv_stop_alerm);
        stop_alerm.setOnClickListener(this);
        finder = (ImageView) v.findViewById(R.id.imgv_finder);
        finder.setOnClickListener(this);
        find_phone_alerm = (ImageView) v.findViewById(R.id.imgv_find_phone_alerm);
        find_phone_alerm.setOnClickListener(this);
        show_map = (ImageView) v.findViewById(R.id.imgv_show_map);
        show_map.setOnClickListener(this);
        distance = (TextView) v.findViewById(R.id.txtv_distance);
        init();
        return v;
    }


    /**
     * Checks for an adapter and BLE support, then builds the state receiver, the scanner and the
     * empty device collections. It adds a ListView created in code to mainContaint, with
     * device_not_found as its empty view, and starts the first scan through the same path as the
     * scan button.
     */
    private void init() {

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE); // get bluetoothManager system service

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter(); // get blue tooth adapter instance.
        // first check device have blue tooth adapter or not.
        int bluetooth_support_status = Utils.checkBluetooth(bluetoothAdapter);

        // When there is no adapter the hosting activity is asked to finish and a toast explains
        // why.
        if (bluetooth_support_status == Utils.BLUETOOTH_ADAPTER_NOT_FOUND) { // blue tooth not support.
            LOG.toast(getActivity().getApplicationContext(), getResources().getString(R.string.Bluetooth_not_supported));
            getActivity().finish(); // close the activity.
        }

        boolean ble_status = Utils.checkBluetoothLE(getActivity()); // check ble support

        if (ble_status == false) { // ble not support.
            LOG.toast(getActivity().getApplicationContext(), getResources().getString(R.string.BLE_not_supported));
            getActivity().finish(); // close the activity
        }

        // create new bluetooth state monitoring , it contain broadcast register for listen the bluetooth state.
        mBTStateUpdateReceiver = new BroadcastReceiver_BTState(getActivity().getApplicationContext());

        mBTDevicesHashMap = new HashMap<>();

        mBTDevicesArrayList = new ArrayList<>();
        // The scanner receives this fragment so it can report results back through addDevice.
        mBTLeScanner = new Scanner_BLE(getActivity(), this, scanPeriod, signalStrength);


        adapter = new ListAdapter_BLE_Devices(getActivity(), R.layout.listitem_each_device, mBTDevicesArrayList);
        ListView newDevicesListView = new ListView(getActivity());
        newDevicesListView.setEmptyView(device_not_found);
        newDevicesListView.setAdapter(adapter);
        newDevicesListView.setDividerHeight(0);
        newDevicesListView.setOnItemClickListener(this);
        // The list is added in code rather than inflated, which is why updateUi hides and shows
        // mainContaint instead of the ListView.
        mainContaint.addView(newDevicesListView);
        //init scanning..
        scanButtonPressed();
        /* check shared preferences for disconnect button status*/
        updateDisconnectButtonUi(mSharedPreferences.getInt("is_connected", -1));

    }


    /**
     * Registers five receivers and restores button state from preferences. bleGattConnectionBr is
     * registered under two filters, one for connect and one for disconnect. The finder and
     * phone-alarm buttons are enabled only for STATE_CONNECTED (2); STATE_DISCONNECTED (0) and the
     * -1 "never stored" default disable them, and any other stored value leaves them unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mBTStateUpdateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)); // register bluetooth state broadcast receiver.
        broadcastReceiver_ble_gatt = new BroadcastReceiver_BLE_GATT(getActivity(), this);
        getActivity().registerReceiver(broadcastReceiver_ble_gatt, Utils.makeGattUpdateIntentFilter());

        getActivity().registerReceiver(connectionStateBr, new IntentFilter("com.mswitch.btkey.ACTION_CONNECTION_STATUS"));
        getActivity().registerReceiver(bleGattConnectionBr, new IntentFilter("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED"));
        getActivity().registerReceiver(bleGattConnectionBr, new IntentFilter("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED"));
        /* check shared preferences for disconnect button status*/
        updateDisconnectButtonUi(mSharedPreferences.getInt("is_connected", -1));

        // If the warning-sound service is already running, the stop-alarm button is shown active.
        if(isMyServiceRunning(PlayBTSwitchWarningSoundServices.class)){
            updateAlarmBtnUI(true);
        }
        IntentFilter intentFilter = new IntentFilter("com.mswitch.btkey.ACTION_DISTANCE_VALUE");
        getActivity().registerReceiver(br,intentFilter);
        int connectionState=mSharedPreferences.getInt("is_connected",-1);
        if(connectionState== BluetoothProfile.STATE_CONNECTED) {
            finder.setEnabled(true);
            find_phone_alerm.setEnabled(true);
        }
        else if(connectionState==BluetoothProfile.STATE_DISCONNECTED) {
            finder.setEnabled(false);
            find_phone_alerm.setEnabled(false);
        }
        else if(connectionState==-1) {
            finder.setEnabled(false);
            find_phone_alerm.setEnabled(false);
        }
        // The preference defaults to true, so finder mode is only restored on resume when the
        // stored flag is false, in which case updateUi(true) hides the list and shows the distance
        // text.
        boolean isImmediateAlertOn=mSharedPreferences.getBoolean("is_immediate_alert_enable",true);
        if(!isImmediateAlertOn){
            updateUi(!isImmediateAlertOn);
        }
    }

    /**
     * Walks getRunningServices with Integer.MAX_VALUE as the limit so no running service is
     * skipped, and compares fully qualified class names. Returns false when nothing matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps the drawable and the enabled state together, so the stop-alarm button can only be
     * tapped while it shows as active.
     */
    private void updateAlarmBtnUI(boolean flag){
        if(flag) {
            stop_alerm.setBackgroundResource(R.drawable.stop_alarm_active);
            stop_alerm.setEnabled(true);
        }else{
            stop_alerm.setBackgroundResource(R.drawable.stop_alarm);
            stop_alerm.setEnabled(false);
        }
    }


    /**
     * Every receiver registered in onResume is unregistered here. One unregisterReceiver call on
     * bleGattConnectionBr drops both of its filters.
     */
    @Override
    public void onPause() {
        super.onPause();
        //deregister receivers.
        getActivity().unregisterReceiver(mBTStateUpdateReceiver); // cancel bluetooth state broadcast.
        getActivity().unregisterReceiver(broadcastReceiver_ble_gatt);
        getActivity().unregisterReceiver(connectionStateBr);
        getActivity().unregisterReceiver(bleGattConnectionBr);
        getActivity().unregisterReceiver(br);
        // Tells whatever is tracking distance to stop while the fragment is not visible.
        Intent trackIntent=new Intent("com.mswitch.btkey.ACTION_STOP_TRACK");
        trackIntent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(trackIntent);
    }



    /**
     * Stops scanning when the fragment leaves the screen, whether or not a scan is running.
     */
    @Override
    public void onStop() {
        super.onStop();

        // make sure to turn off Bluetooth Searching
        stopScan();
    }

    //on bt enable back.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the reply to the enable-Bluetooth request. On success it calls initScanning,
        // which toggles the scan, so it starts one only if none is running.
        if (requestCode == Utils.REQUEST_ENABLE_BT) {

            if (resultCode == getActivity().RESULT_OK) {// user pressed the ok button.
                initScanning();
            } else if (resultCode == getActivity().RESULT_CANCELED) { // user pressed the cancel button.
                LOG.toast(getActivity().getApplicationContext(), getResources().getString(R.string.turn_bt_on));
            }
        }
    }


    // my click listeners

    @Override
    public void onClick(View view) {

        // Dispatches on the view id. Views this fragment did not register fall through with no
        // action.
        switch (view.getId()) {
            case R.id.imgv_scan:
                scanButtonPressed();
                break;
            case R.id.btn_disconnect:
                broadcastSend(getActivity());
                break;
            // Only the button's look and enabled state change here; no broadcast is sent.
            case R.id.imgv_stop_alerm:
                updateAlarmBtnUI(false);
                break;
            case R.id.imgv_finder:
                // The stored flag chooses the direction. For example, true sends
                // ACTION_IMMEDIATE_ALERT with para_immediate_alert=true, switches the UI to
                // distance view, and 500 later broadcasts ACTION_TRACK; false sends the alert with
                // false, restores the list, and then ACTION_STOP_TRACK.
                final boolean broadcastState=mSharedPreferences.getBoolean("is_immediate_alert_enable",true);
                sendBroadcast(broadcastState);
                updateUi(broadcastState);
                // The delay lets the immediate-alert broadcast go out before tracking starts or
                // stops.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(broadcastState){
                            Intent trackIntent=new Intent("com.mswitch.btkey.ACTION_TRACK");
                            trackIntent.setPackage(getActivity().getPackageName());
                            getActivity().sendBroadcast(trackIntent);
                        }else{
                            Intent trackIntent=new Intent("com.mswitch.btkey.ACTION_STOP_TRACK");
                            trackIntent.setPackage(getActivity().getPackageName());
                            getActivity().sendBroadcast(trackIntent);
                        }
                    }
                },500);

                break;
            case R.id.imgv_find_phone_alerm:
                Intent intent = new Intent(getActivity(), BlankShortPressFragmentContainner.class);
                startActivity(intent);
                break;
            case R.id.imgv_show_map:
                Intent intent1= new Intent(getActivity(), BtKeyLocationActivity.class);
                startActivity(intent1);
                break;
        }

    }

    /**
     * Limited to this app's package with setPackage, so only receivers inside the app get it.
     */
    private void sendBroadcast(boolean paraValue) {
        Intent i = new Intent("com.mswitch.btkey.ACTION_IMMEDIATE_ALERT");
        i.putExtra("para_immediate_alert", paraValue);
        i.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(i);
    }

    /**
     * true switches to finder mode: list area hidden, distance text visible, and scan button
     * disabled so a scan cannot repopulate the hidden list. false reverses all four.
     */
    private void updateUi(boolean paraValue) {
        if (paraValue) {
            finder.setBackgroundResource(R.drawable.finder_active);
            mainContaint.setVisibility(View.INVISIBLE);
            distance.setVisibility(View.VISIBLE);
            scan.setEnabled(false);
        } else {
            finder.setBackgroundResource(R.drawable.finder);
            mainContaint.setVisibility(View.VISIBLE);
            distance.setVisibility(View.GONE);
            scan.setEnabled(true);
        }
    }



    // on Scan button pressed.

    private void scanButtonPressed() {
        //check on marshmallow or not for location Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, scanning only starts after the location permission check, either
            // at once or later from onRequestPermissionsResult.
            getPermissionTogetLocation();
        } else {
            //below marshmallow, no runtime permission needed
            initScanning();
        }

    }

    //broadcast Receiver to get the connection status
    private BroadcastReceiver connectionStateBr = new BroadcastReceiver() {
        // Acts only on STATE_CONNECTED and STATE_DISCONNECTED. Other status values, or a missing
        // extra, change nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.mswitch.btkey.ACTION_CONNECTION_STATUS") && intent.hasExtra("para_connection_status")) {
                int connectionStatus = intent.getIntExtra("para_connection_status", -1);
                if(connectionStatus==BluetoothProfile.STATE_CONNECTED) {
                    updateDisconnectButtonUi(connectionStatus);
                }
                else if(connectionStatus==BluetoothProfile.STATE_DISCONNECTED) {
                    updateDisconnectButtonUi(connectionStatus);
                }
            }

        }
    };

    /**
     * Shows the distance text from the para_distance extra, prefixed by the localised label and a
     * newline. Broadcasts without the extra are ignored.
     */
    private BroadcastReceiver br=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction().toString();
            if(action.equalsIgnoreCase("com.mswitch.btkey.ACTION_DISTANCE_VALUE")){
                if(intent.hasExtra("para_distance")){
                    distance.setText(getResources().getString(R.string.distance)+"\n"+intent.getStringExtra("para_distance"));
                }
            }
        }
    };

    //broadcast Receiver to get the gatt connection state
    private BroadcastReceiver bleGattConnectionBr = new BroadcastReceiver() {
        // Marks entries connected or disconnected, copying them into temporaries and then
        // refilling the existing collections in place so the adapter keeps its list and the order
        // is unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().toString();
            if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED")) {
                // On connect, only the entry whose address matches the stored bt_address
                // (case-insensitive) is set connected; other entries keep their flag. With the
                // default "NA" nothing matches.
                final String connectedBtAddress = mSharedPreferences.getString("bt_address", "NA");
                ArrayList<BTLE_Device> tempArrayList = new ArrayList<>();
                HashMap<String, BTLE_Device> tempHashMap = new HashMap<>();
                for (int i = 0; i < mBTDevicesArrayList.size(); i++) {
                    BTLE_Device btDevice = mBTDevicesArrayList.get(i);
                    if (btDevice.getBtAddress().equalsIgnoreCase(connectedBtAddress)) {
                        btDevice.setConnected(true);
                    }
                    tempArrayList.add(btDevice);
                    tempHashMap.put(btDevice.getBtAddress(), btDevice);
                }
                mBTDevicesHashMap.clear();
                mBTDevicesArrayList.clear();
                mBTDevicesHashMap.putAll(tempHashMap);
                mBTDevicesArrayList.addAll(tempArrayList);
                adapter.notifyDataSetChanged();
                // A new connection resets the stop-alarm button to inactive.
                updateAlarmBtnUI(false);
            }
            // On disconnect every entry is set not connected, whatever its address.
            if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED")) {
                ArrayList<BTLE_Device> tempArrayList = new ArrayList<>();
                HashMap<String, BTLE_Device> tempHashMap = new HashMap<>();
                for (int i = 0; i < mBTDevicesArrayList.size(); i++) {
                    BTLE_Device btDevice = mBTDevicesArrayList.get(i);
                    btDevice.setConnected(false);
                    tempArrayList.add(btDevice);
                    tempHashMap.put(btDevice.getBtAddress(), btDevice);
                }
                mBTDevicesArrayList.clear();
                mBTDevicesHashMap.clear();
                mBTDevicesArrayList.addAll(tempArrayList);
                mBTDevicesHashMap.putAll(tempHashMap);
                adapter.notifyDataSetChanged();
                if(isMyServiceRunning(PlayBTSwitchWarningSoundServices.class)){
                    //if alarm start, then update ui accordingly.
                    updateAlarmBtnUI(true);
                }
            }
        }
    };

    //update disconnect button UI
    private void updateDisconnectButtonUi(int connectionStatus) {
        // Button and stored value change only for STATE_CONNECTED or STATE_DISCONNECTED; for -1 or
        // any other value commit writes an empty edit. commit is synchronous, so onResume reads
        // the new value at once.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        if(connectionStatus==BluetoothProfile.STATE_CONNECTED) {
            disconnect.setBackgroundResource(R.drawable.my_cust_button_red);
            disconnect.setEnabled(true);
            edit.putInt("is_connected",connectionStatus);
        }
        else if(connectionStatus==BluetoothProfile.STATE_DISCONNECTED) {
            disconnect.setBackgroundResource(R.color.grey);
            disconnect.setEnabled(false);
            edit.putInt("is_connected",connectionStatus);
        }
        edit.commit();
    }

    /**
     * Asks for the connection to close and marks the UI disconnected right away, without waiting
     * for a status broadcast.
     */
    private void broadcastSend(Context context) {
        Intent i = new Intent();
        i.setAction("com.mswitch.btkey.ACTION_CLOSE_CONNECTION");
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
        updateDisconnectButtonUi(BluetoothProfile.STATE_DISCONNECTED);
    }


    //continue scanning.
    private void initScanning() {

        // Toggles rather than only starting: a call while scanning stops the scan, so the scan
        // button and the permission paths both act as start/stop.
        boolean isScanning = mBTLeScanner.isScanning();

        if (isScanning == false) {
            startScan();
        } else {
            stopScan();
        }
    }
    //add the saved connected device to the list if it is missing.
    private void shownConnectedDevice(){
        // Runs only when the stored status is STATE_CONNECTED and both bt_address and bt_name
        // differ from "NA". The entry gets rssi 10 and connected=true, and is skipped if the
        // address is already keyed.
        int connectionStatus = mSharedPreferences.getInt("is_connected", -1);
        if(connectionStatus==BluetoothProfile.STATE_CONNECTED) {
            String connectedDeviceMac = mSharedPreferences.getString("bt_address", "NA");
            String connectedDeviceName = mSharedPreferences.getString("bt_name", "NA");
            if(!connectedDeviceMac.equalsIgnoreCase("NA") &&  !connectedDeviceName.equalsIgnoreCase("NA")){
                if(!mBTDevicesHashMap.containsKey(connectedDeviceMac)){
                    BTLE_Device btDevice=new BTLE_Device();
                    btDevice.setBtAddress(connectedDeviceMac);
                    btDevice.setBtName(connectedDeviceName);
                    btDevice.setRssi(10);
                    btDevice.setConnected(true);
                    mBTDevicesHashMap.put(connectedDeviceMac,btDevice);
                    mBTDevicesArrayList.add(btDevice);
                }

            }
        }
    }

    /**
     * method call when new device detected from ble scan
     *
     * @param device device detected from scan
     * @param rssi   signal strength
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        // Runs before each result is handled, so after startScan clears the collections the saved
        // connected device returns with the first scan result. For example, with is_connected=2
        // and a stored address and name, the first callback adds that device, then adds or updates
        // the scanned one.
        shownConnectedDevice();
        String address = device.getAddress();

        //check device is already detected or new.
        if (!mBTDevicesHashMap.containsKey(address)) { //it's a new device.

            BTLE_Device btleDevice = new BTLE_Device();

            btleDevice.setBtAddress(device.getAddress());
            btleDevice.setBtName(device.getName());
            btleDevice.setConnected(false);
            btleDevice.setRssi(rssi);

            mBTDevicesHashMap.put(address, btleDevice);
            mBTDevicesArrayList.add(btleDevice);

        } else {
            // A repeat sighting only refreshes rssi; the name and connected flag set on first
            // sight stay.
            mBTDevicesHashMap.get(address).setRssi(rssi);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * clears the device list and starts a new scan.
     */
    public void startScan() {
        // Clearing both collections together keeps the list and the map holding the same entries;
        // the adapter is notified before the scanner restarts.
        scan.setBackgroundResource(R.drawable.scan_active);
        mBTDevicesArrayList.clear();
        mBTDevicesHashMap.clear();

        adapter.notifyDataSetChanged();

        mBTLeScanner.start();

    }

    /**
     * stops the running scan.
     */
    public void stopScan() {

        // The scan button is only restyled while attached to an activity; the scanner is stopped
        // regardless.
        if(getActivity()!=null){
            scan.setBackgroundResource(R.drawable.scan);
        }

        mBTLeScanner.stop();

    }

    /**
     * A request is made only when neither fine nor coarse location is granted; either one alone
     * lets initScanning run at once. The rationale calls' return values are not used.
     */
    @TargetApi(23)
    public void getPermissionTogetLocation() {
        int hasLocationFinePermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        int hasLocationCoursePermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasLocationFinePermission != PackageManager.PERMISSION_GRANTED &&
                hasLocationCoursePermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    READ_LOCATION_PERMISSIONS_REQUEST);
            return;
        } else initScanning();/* permission is already given*/
    }

    /**
     * Only the first result is checked, which is fine location given the request order. For
     * example, [GRANTED, DENIED] starts scanning, while an empty array or a first DENIED shows the
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_LOCATION_PERMISSIONS_REQUEST: {
                if (grantResults.length >= 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScanning();

                } else {
                    LOG.toast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.location_permission_required));
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /*--------- Methods called my click listeners ------------*/
    /*---list item click---*/
    String btName = "NA", btAddress = "NA";

    /**
     * Stops scanning, saves the tapped entry's name and address, sends the close-connection
     * broadcast at once, and starts the service for the new device 500 later. stopConnection runs
     * first because the posted runnable only fires after the delay.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Context context = view.getContext();
        stopScan();

        btName = mBTDevicesArrayList.get(position).getBtName();
        btAddress = mBTDevicesArrayList.get(position).getBtAddress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initConnection(context, btAddress, btName);
            }
        }, 500);
        stopConnection();
    }

    /**
     * The address and name go to BluetoothLeService as the para_bt_address and para_bt_name
     * extras. The intent is also kept in mBTLE_Service_Intent.
     */
    private void initConnection(Context context, String address, String name) {
        mBTLE_Service_Intent = new Intent(context, BluetoothLeService.class);
        mBTLE_Service_Intent.putExtra("para_bt_address", address);
        mBTLE_Service_Intent.putExtra("para_bt_name", name);
        context.startService(mBTLE_Service_Intent);
    }

    /**
     * Sends the same package-limited close broadcast as broadcastSend, but leaves the disconnect
     * button and stored status alone.
     */
    private void stopConnection() {
        Intent i = new Intent();
        i.setAction("com.mswitch.btkey.ACTION_CLOSE_CONNECTION");
        i.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(i);
    }

}
