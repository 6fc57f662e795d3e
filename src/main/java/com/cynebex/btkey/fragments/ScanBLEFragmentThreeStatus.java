/*
 * Scans for BLE devices and shows them in a three-section list (connected, saved, new), reacting
 * to list taps, long presses and GATT broadcasts. The connected and saved sections are filled from
 * the device table by updateConnectedSavedList. Scan results come in through addDevice, which keys
 * mBTDevicesHashMap by MAC address and adds first-seen devices to the new-devices section. init
 * runs in onCreateView, before onResume uses the scanner and receivers it creates. startScan
 * resets both maps and rebuilds every section; renames, forced disconnects and a scanned device
 * already in the DB all restart the scan through it.
 */
package com.cynebex.btkey.fragments;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baoyz.actionsheet.ActionSheet;
import com.cynebex.btkey.adapter.BLEListDeviceSectionAdapter;
import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.broadcasts.BroadcastReceiver_BTState;
import com.cynebex.btkey.common.AlarmSettingRelatedDBOperations;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.common.BatteryRelatedDBOperation;
import com.cynebex.btkey.common.RenameDialog;
import com.cynebex.btkey.common.Scanner_BLE;
import com.cynebex.btkey.common.Utils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.listner.BLELongPressListner;
import com.cynebex.btkey.listner.ChangeConnectionListner;
import com.cynebex.btkey.listner.RenameDialogClickListner;
import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class ScanBLEFragmentThreeStatus extends Fragment implements ChangeConnectionListner, View.OnClickListener, BLELongPressListner {

  private static final String TAG = ScanBLEFragmentThreeStatus.class.getSimpleName();
  private Scanner_BLE mBTLeScanner;
  private BroadcastReceiver_BTState mBTStateUpdateReceiver;
  /**
   * Both values are used only as arguments to the Scanner_BLE constructor in init.
   */
  private long scanPeriod = 7500;
  private int signalStrength = -75;
  /**
   * Devices reported since the last startScan, keyed by MAC address; the same BLEDevice object
   * also sits in the new-devices section, so an RSSI change made here shows in the list after a
   * refresh.
   */
  private HashMap<String, BLEDevice> mBTDevicesHashMap;
  /**
   * Maps section title to its devices; the keys are the localized connected, saved and new
   * strings, so each lookup must use the same getString call, and LinkedHashMap insertion order is
   * the display order.
   */
  private LinkedHashMap<String, LinkedHashSet<BLEDevice>> mBTSectionedData;
  private RecyclerView scan_result;

  private Intent mBTLE_Service_Intent;
  private Button scan;
  /**
   * Request code matched again in onRequestPermissionsResult.
   */
  private final static int READ_LOCATION_PERMISSIONS_REQUEST = 1;

  public ScanBLEFragmentThreeStatus() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Seeds the default and multi alarm sounds before any view exists.
    insertAssetSoundinDB();

  }

  /**
   * Each category is checked on its own, so a DB missing only one of the two tones gets just that
   * one inserted, and once both are found nothing is inserted.
   */
  private void insertAssetSoundinDB() {
    AlarmSettingRelatedDBOperations alarmSettingRelatedDBOperations = new AlarmSettingRelatedDBOperations(getActivity());
    // try to find the default tone . if not found then insert default category tone and multi category tone
    if (alarmSettingRelatedDBOperations.getAlarmSoundOnCategory(BLEConstantUtils.AlarmSettings.DEFAULT.getVal()) == null) {
      alarmSettingRelatedDBOperations.insertDefaultCategoryAssetSound();
    }
    if (alarmSettingRelatedDBOperations.getAlarmSoundOnCategory(BLEConstantUtils.AlarmSettings.MULTI.getVal()) == null) {
      alarmSettingRelatedDBOperations.insertMultiCategoryAssetSound();
    }

  }


  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_scan_ble_three_status, container, false);
    scan = (Button) v.findViewById(R.id.btn_scan);
    scan.setOnClickListener(this);
    scan_result = (RecyclerView) v.findViewById(R.id.recycler_view_scan_result);
    // scan_result must be looked up first, because init attaches the layout manager and adapter to
    // it.
    init();
    return v;
  }

  private void init() {

    // Missing Bluetooth or BLE support shows a toast and finishes the host activity.
    if (Utils.checkBluetooth(((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()) == Utils.BLUETOOTH_ADAPTER_NOT_FOUND) {
      LOG.toast(getActivity().getApplicationContext(), getResources().getString(R.string.Bluetooth_not_supported));
      getActivity().finish();
    }
    if (!Utils.checkBluetoothLE(getActivity())) {
      LOG.toast(getActivity().getApplicationContext(), getResources().getString(R.string.BLE_not_supported));
      getActivity().finish();
    }
    mBTStateUpdateReceiver = new BroadcastReceiver_BTState(getActivity().getApplicationContext());
    // The scanner receives this fragment as its callback, along with scanPeriod and
    // signalStrength.
    mBTLeScanner = new Scanner_BLE(getActivity(), this, scanPeriod, signalStrength);
    mBTDevicesHashMap = new HashMap<>();
    mBTSectionedData = new LinkedHashMap<>();


    scan_result.setLayoutManager(new LinearLayoutManager(getActivity()));
    scan_result.setHasFixedSize(true);
    // Replaces the empty map from the line above with the three empty sections in display order;
    // the adapter is handed this same map instance.
    mBTSectionedData = initialData();
    adapterRecycler = new BLEListDeviceSectionAdapter(getActivity(), mBTSectionedData);
    adapterRecycler.setChangeConnectionListner(this);
    adapterRecycler.setBLELongPressListner(this);
    scan_result.setAdapter(adapterRecycler);

  }

  /**
   * Builds a fresh map on each call, so startScan can discard the old sections; the adapter only
   * sees the new map once it is passed to dataSetChange.
   */
  private LinkedHashMap<String, LinkedHashSet<BLEDevice>> initialData() {

    LinkedHashMap<String, LinkedHashSet<BLEDevice>> mBTSectionedData = new LinkedHashMap<>();


    mBTSectionedData.put(getResources().getString(R.string.connected_devices), new LinkedHashSet<BLEDevice>());
    mBTSectionedData.put(getResources().getString(R.string.saved_devices), new LinkedHashSet<BLEDevice>());
    mBTSectionedData.put(getResources().getString(R.string.new_devices), new LinkedHashSet<BLEDevice>());


    return mBTSectionedData;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and released in onPause, so broadcasts update the list only while the
    // fragment is resumed.
    getActivity().registerReceiver(
        mBTStateUpdateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    // One receiver object is registered under three filters; the single unregisterReceiver call in
    // onPause removes all three registrations.
    getActivity().registerReceiver(bleGattConnectionBr, new IntentFilter("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED"));
    getActivity().registerReceiver(bleGattConnectionBr, new IntentFilter("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED"));
    getActivity().registerReceiver(bleGattConnectionBr, new IntentFilter("com.mswitch.btkey.ACTION_BATTERY_UPDATE_COMPLETE"));
    // Starts the scan only when none is running, so a scan already started (for example by the
    // permission result) keeps running.
    if (!mBTLeScanner.isScanning()) {
      scanButtonPressed();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    getActivity().unregisterReceiver(mBTStateUpdateReceiver);
    getActivity().unregisterReceiver(bleGattConnectionBr);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Scanning stops once the fragment is no longer visible; onResume starts it again if it is not
    // running.
    stopScan();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result of the enable-Bluetooth request: success runs initScanning, while a cancel only shows
    // a toast.
    if (requestCode == Utils.REQUEST_ENABLE_BT) {
      if (resultCode == getActivity().RESULT_OK) {
        initScanning();
      } else if (resultCode == getActivity().RESULT_CANCELED) {
        LOG.toast(getActivity().getApplicationContext(), getResources().getString(R.string.turn_bt_on));
      }
    }
  }


  private void scanButtonPressed() {
    // From API 23 the location permission is checked first; initScanning then runs from
    // getPermissionTogetLocation when the permission is already granted, or from the permission
    // result.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      getPermissionTogetLocation();
    } else {
      initScanning();
    }

  }

  private void initScanning() {

    // Start and stop share one entry point, so the scan button toggles the scan.
    if (!mBTLeScanner.isScanning()) {
      startScan();
    } else {
      stopScan();
    }
  }

  /*
    start scanning
   */

  public void startScan() {
    scan.setText(getResources().getString(R.string.scanning));

    // Drops every result of the previous scan; because initialData returns a new map, the adapter
    // must receive it through dataSetChange.
    mBTDevicesHashMap.clear();
    mBTSectionedData.clear();
    mBTSectionedData = initialData();
    adapterRecycler.dataSetChange(mBTSectionedData);
    // Fill the saved and connected sections from the DB and refresh the list.
    updateConnectedSavedList(UIupdatePurpose.CONNECT.getVal());

    mBTLeScanner.start();

  }

  /*
   Stop scanning
 */
  public void stopScan() {
    // The button text is skipped when the fragment has no activity, but the scanner is stopped
    // either way.
    if (getActivity() != null) {
      scan.setText(getResources().getString(R.string.btn_scan_text));
    }
    mBTLeScanner.stop();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_scan:
        scanButtonPressed();
        break;

    }
  }

  /*
  add scanned bluetooth to map object
    */

  public void addDevice(BluetoothDevice device, int rssi) {
    String address = device.getAddress();
    // On the first report for an address, a BLEDevice with NEW_DEVICE status is built and placed
    // in the new section. Later reports only update the RSSI on that same object, and the final
    // notifyDataSetChanged redraws it.
    if (!mBTDevicesHashMap.containsKey(address)) {
      // create temporary BLEDeviceData object
      BLEDevice bledevice = new BLEDevice();
      bledevice.setBtAddress(device.getAddress());
      bledevice.setBtName(device.getName());
      bledevice.setConnectedStatus(BLEConstantUtils.ConnectionState.NEW_DEVICE.getVal());

      bledevice.setRssi(rssi);
      mBTDevicesHashMap.put(address, bledevice);

      // If the address is already in the device table, this call deletes it and restarts the scan,
      // which clears mBTDevicesHashMap and rebuilds mBTSectionedData; the next line then adds the
      // device to the fresh new-devices section.
      removeConnectedSavedDeviceFoundinNewDeviceList(device);
      mBTSectionedData.get(getResources().getString(R.string.new_devices)).add(bledevice);
      adapterRecycler.dataSetChange(mBTSectionedData);
    } else {
      mBTDevicesHashMap.get(address).setRssi(rssi);
    }
    adapterRecycler.notifyDataSetChanged();
  }

  /**
   * Looks up the scanned MAC in the device table. On a match, the first record's category
   * connection state is saved with both flags false, its location log and device row are deleted,
   * and startScan resets the lists and the scanner. With no match, nothing changes.
   */
  private void removeConnectedSavedDeviceFoundinNewDeviceList(BluetoothDevice device) {

    List<BLEDevice> bledevice = DBReference.getDBReference(getActivity()).btOperationDAO().findBLEDevicesWithMACAddress(device.getAddress());
    if (bledevice != null && bledevice.size() > 0) {
      BroadcastReceiver_BLE_GATT broadcastReceiver_ble_gatt = new BroadcastReceiver_BLE_GATT(getActivity());
      broadcastReceiver_ble_gatt.categoryConnectionStateSave(getActivity(), bledevice.get(0).getSwitchCategory(), false, false);
      // remove BT location and BT device from DB
      DBReference.getDBReference(getActivity()).btOperationDAO().removeBTLocationLogfrmDB(bledevice.get(0).getBtAddress());
      DBReference.getDBReference(getActivity()).btOperationDAO().removeBLEfrmDB(bledevice.get(0).getBtAddress());
      startScan();
    }


  }


  /* list item on click listner. Action as per connection state after a short delay.
      New device -> show 2 options (BTSwitch , KidSwitch) in an action sheet, set the chosen category and start connecting through the service.
      Connected state -> broadcast a request to close the connection.
    */
  @Override
  public void itemConnectionChangeListner(View v, int position, final BLEDevice bleDevice) {
    LOG.log(TAG, "position " + position + " btAddress " + bleDevice.getBtAddress() + " Connection status " + bleDevice.getConnectedStatus());
    // Scanning stops before the tap is acted on; the action runs 500 ms later on a Handler bound
    // to the calling thread's looper.
    stopScan();
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {

        // A saved device matches neither check, so tapping it does nothing.
        if (bleDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.NEW_DEVICE.getVal()) {
          showActionSheet(bleDevice);
        }

        if (bleDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal()) {
          broadcastSend(getActivity(), bleDevice.getBtAddress());
        }
      }
    }, 500);
  }


  @Override
  public void BLELongPress(View v, int position, final BLEDevice bleDevice) {
    // Only connected and saved devices, which come from the device table, can be renamed; long
    // presses on new devices are ignored.
    if (bleDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal() ||
        bleDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.SAVED.getVal()) {
      final RenameDialog renameDialog = new RenameDialog(getActivity());
      renameDialog.ShowAlertDialog(bleDevice.getBtName());
      renameDialog.setRenameDialogClickListner(new RenameDialogClickListner() {
        @Override
        public void renameDialogClick(View v, int action, String name) {
          if (action == BLEConstantUtils.RenameDialogAction.CANCEL.getVal())
            return;
          if (action == BLEConstantUtils.RenameDialogAction.UPDATE.getVal()) {
            // A null or empty name reopens the dialog with the old name and shows a toast, and
            // nothing is written.
            if (name != null && !name.isEmpty()) {
              // The DB row is renamed by MAC address, then the RENAME refresh restarts the scan so
              // the list is rebuilt from the table.
              DBReference.getDBReference(getActivity()).btOperationDAO().renameBLE(name, bleDevice.getBtAddress());
              updateConnectedSavedList(UIupdatePurpose.RENAME.getVal());
            } else {
              renameDialog.ShowAlertDialog(bleDevice.getBtName());
              LOG.toast(getActivity().getApplicationContext(), getResources().getString(R.string.name_empty));
            }
          }
        }
      });
    }

  }

  private void showActionSheet(final BLEDevice bleDevice) {
    // Touches outside the sheet do not dismiss it, so the user must pick a category or press
    // cancel.
    ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
        .setCancelButtonTitle(getResources().getString(R.string.cancel))
        .setOtherButtonTitles(getResources().getString(R.string.btmSwitch), getResources().getString(R.string.kidsmSwitch))
        .setCancelableOnTouchOutside(false).setListener(new ActionSheet.ActionSheetListener() {
      @Override
      public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
        LOG.log(TAG, "dismissed isCancle = " + isCancle);
      }

      @Override
      public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        LOG.log(TAG, "click item index = " + index);
        // Index 0 maps to BT_SWITCH and 1 to KIDS_SWITCH; any other index leaves the category at
        // 0.
        int switchCategory = 0;
        if (index == 0) {
          switchCategory = BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal();
        } else if (index == 1) {
          switchCategory = BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal();
        }

        // The category is set on the device object itself, so it travels with it in the service
        // intent.
        bleDevice.setSwitchCategory(switchCategory);
        LOG.toast(getActivity(), getResources().getString(R.string.click_ble));
        initConnection(bleDevice);
      }
    }).show();
  }

  private void initConnection(BLEDevice bleDevice) {
    // The chosen device reaches BluetoothLeService in the operatedBLEDevice extra; from API 26 the
    // service is started as a foreground service, which must then call startForeground promptly.
    mBTLE_Service_Intent = new Intent(getActivity(), BluetoothLeService.class);
    mBTLE_Service_Intent.putExtra("operatedBLEDevice", bleDevice);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getActivity().startForegroundService(mBTLE_Service_Intent);
    } else {
      getActivity().startService(mBTLE_Service_Intent);
    }
  }

  private void broadcastSend(Context context, String btAddress) {
    Intent intent = new Intent();
    intent.setAction("com.mswitch.btkey.ACTION_CLOSE_CONNECTION");
    // setPackage limits delivery to receivers in this app; the device is identified by the
    // para_bt_address extra.
    intent.setPackage(context.getPackageName());
    intent.putExtra("para_bt_address", btAddress);
    context.sendBroadcast(intent);
  }

  // Reads all devices from the BLEDevice table:
  // connected state -> connected section
  // saved state -> saved section, unless the device is in local or global lost
  // after updating, the recyclerview is refreshed with adapterRecycler.dataSetChange(mBTSectionedData)
  private void updateConnectedSavedList(int updatePurpose) {
    // connected and saved list
    mBTSectionedData.get(getResources().getString(R.string.connected_devices)).clear();
    // Only the connected and saved sections are rebuilt; new-device entries stay, except those
    // whose address is found in the table.
    mBTSectionedData.get(getResources().getString(R.string.saved_devices)).clear();

    List<BLEDevice> bleDeviceList = DBReference.getDBReference(getActivity()).btOperationDAO().getAllBLEDevices();
    // Each row goes to at most one section; rows in other states, and saved rows marked as locally
    // or globally lost, appear in neither but are still removed from the new section below.
    if (bleDeviceList.size() > 0) {
      for (BLEDevice bledevice : bleDeviceList) {
        if (bledevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal()) {
          mBTSectionedData.get(getResources().getString(R.string.connected_devices)).add(bledevice);
        } else if (bledevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.SAVED.getVal() &&
            bledevice.getLocalLostType() != BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal() &&
            bledevice.getGlobalLostType() != BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal()) {
          mBTSectionedData.get(getResources().getString(R.string.saved_devices)).add(bledevice);
        }
        // RENAME and FORCEDISCONNECT leave on the first row: startScan clears everything and calls
        // this method again with CONNECT, which processes every row and does not take this branch,
        // so the call nests only one level deep.
        if (updatePurpose == UIupdatePurpose.FORCEDISCONNECT.getVal() || updatePurpose == UIupdatePurpose.RENAME.getVal()) {
          startScan();
          adapterRecycler.dataSetChange(mBTSectionedData);
          return;
        }
        // A device present in the table is taken out of the new-devices section, so it never shows
        // both as new and as connected or saved.
        updateNewDeviceList(bledevice.getBtAddress());
        adapterRecycler.dataSetChange(mBTSectionedData);
      }
      // A BATTERY_UPDATE refresh comes from the battery-complete broadcast and skips the read
      // request, so one completed update does not trigger another.
      if (updatePurpose != UIupdatePurpose.BATTERY_UPDATE.getVal()) {
        getBatteryLevel();
      }

    } else if (updatePurpose == UIupdatePurpose.FORCEDISCONNECT.getVal()) {
      startScan();
      adapterRecycler.dataSetChange(mBTSectionedData);
    }


  }

  private void getBatteryLevel() {
    // this will return only connected BLE deivcelist
    BatteryRelatedDBOperation batteryRelatedDBOperation = new BatteryRelatedDBOperation(getActivity());
    // Fetched before the delay and captured by the runnable; the cast below requires the returned
    // list to be an ArrayList.
    final List<BLEDevice> connectedBLElist = batteryRelatedDBOperation.getAllConnectedBLEDevices();
    if (connectedBLElist != null && connectedBLElist.size() > 0) {
      // After 3000 ms the list is broadcast to this app's package; the getActivity check skips the
      // broadcast if the fragment was detached in the meantime.
      new Handler().postDelayed(new Runnable() {
                                  public void run() {

                                    Intent intent = new Intent();
                                    intent.setAction("com.mswitch.btkey.ACTION_READ_BATTERY_LEVEL");
                                    intent.putExtra("connectedDeviceList", (ArrayList<BLEDevice>) connectedBLElist);
                                    if (getActivity() != null) {
                                      intent.setPackage(getActivity().getPackageName());
                                      getActivity().sendBroadcast(intent);
                                    }

                                  }
                                }
          , 3000);
    }
  }

  /**
   * Compares MACs ignoring case and collects matches into a separate set first, because removing
   * from a LinkedHashSet while iterating over it would throw ConcurrentModificationException. A
   * null address or an empty section leaves the list unchanged.
   */
  private void updateNewDeviceList(String btAddress) {

    LinkedHashSet<BLEDevice> bLEDeviceLinkedHashSet = mBTSectionedData.get(getResources().getString(R.string.new_devices));
    LinkedHashSet<BLEDevice> devicesToRemove = new LinkedHashSet<>();
    if (bLEDeviceLinkedHashSet != null && bLEDeviceLinkedHashSet.size() > 0 && btAddress != null) {
      for (BLEDevice bleDevice : bLEDeviceLinkedHashSet) {
        if (bleDevice.getBtAddress().equalsIgnoreCase(btAddress)) {
          devicesToRemove.add(bleDevice);
        }
      }
      mBTSectionedData.get(getResources().getString(R.string.new_devices)).removeAll(devicesToRemove);
    }


  }

  /**
   * Tells updateConnectedSavedList why it runs: FORCEDISCONNECT and RENAME restart the scan,
   * BATTERY_UPDATE skips the battery request, and CONNECT and DISCONNECT take the default path.
   */
  enum UIupdatePurpose {
    CONNECT(0), DISCONNECT(1), FORCEDISCONNECT(2), RENAME(3), BATTERY_UPDATE(4);
    private int val;

    UIupdatePurpose(int val) {
      this.val = val;
    }

    public int getVal() {
      return val;
    }

    public void setVal(int val) {
      this.val = val;
    }
  }

  /**
   * Handles the three actions registered in onResume; action names are compared ignoring case.
   */
  final private BroadcastReceiver bleGattConnectionBr = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction().toString();

      // connected intent received
      if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED") && intent.hasExtra("operatedBLEDevice")) {
        // reload the connected and saved sections from the DB

        if (intent.getParcelableExtra("operatedBLEDevice") != null) {
          BluetoothDevice device = intent.getParcelableExtra("operatedBLEDevice");
          // Only the address and name are logged; the list itself is reloaded from the DB, not
          // built from this device.
          LOG.log(TAG, "Connected " + device.getAddress() + " " + device.getName());

          updateConnectedSavedList(UIupdatePurpose.CONNECT.getVal());
        }
      }
      // disconnected intent received
      if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED")
          && intent.hasExtra("operatedBLEDevice") && intent.hasExtra("connectionEstablishType")) {
        // update the list.

        if (intent.getParcelableExtra("operatedBLEDevice") != null) {
          BluetoothDevice device = intent.getParcelableExtra("operatedBLEDevice");
          // A missing connectionEstablishType reads as -1 and ends handling; values other than
          // normal or forced disconnect are ignored.
          int connectionEstablishType = intent.getIntExtra("connectionEstablishType", -1);
          LOG.log(TAG, "Disconnected " + device.getAddress() + " " + device.getName() + " " + connectionEstablishType);
          if (connectionEstablishType == -1) {
            return;
          }
          if (connectionEstablishType == BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal()) {
            updateConnectedSavedList(UIupdatePurpose.DISCONNECT.getVal());
          } else if (connectionEstablishType == BLEConstantUtils.ConnectionEstablishType.FORCE_DISCONNECT.getVal()) {
            // A forced disconnect restarts the scan through updateConnectedSavedList.
            updateConnectedSavedList(UIupdatePurpose.FORCEDISCONNECT.getVal());
          }

        }
      }
      if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BATTERY_UPDATE_COMPLETE")) {
        updateConnectedSavedList(UIupdatePurpose.BATTERY_UPDATE.getVal());
      }
    }
  };
  /**
   * Created in init; every list refresh relies on init having run first.
   */
  private BLEListDeviceSectionAdapter adapterRecycler;

  /*
             Runtime location permission request (API 23+)
   */
  @TargetApi(23)
  public void getPermissionTogetLocation() {
    // Permission is requested only when neither fine nor coarse location is granted; if either is
    // already granted, scanning starts directly.
    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {

      requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION
              , android.Manifest.permission.ACCESS_COARSE_LOCATION
          }
          ,
          READ_LOCATION_PERMISSIONS_REQUEST);

      // READ_LOCATION_PERMISSIONS_REQUEST is an
      // app-defined int constant. The callback method gets the
      // result of the request.
    } else {
      // Permission has already been granted
      initScanning();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String permissions[],
                                         @NonNull int[] grantResults) {
    switch (requestCode) {
      case READ_LOCATION_PERMISSIONS_REQUEST: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length >= 1
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          initScanning();

        } else {
          LOG.toast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.location_permission_required));

        }
        break;
      }
      default:
        super.onRequestPermissionsResult(
            requestCode, permissions, grantResults);
    }
  }

}
