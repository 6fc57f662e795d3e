/*
 * Runs one timed BLE scan through the legacy startLeScan API and posts results whose RSSI beats a
 * threshold to whichever fragment the chosen constructor stored. start() first checks the adapter.
 * If Bluetooth is off, it asks the user to enable it and ends the fragment's scan; otherwise it
 * scans until scanPeriod expires or stop() is called. mScanning prevents a second scan from
 * overlapping a running one. Both the timeout and the result posts run through one Handler tied to
 * the thread that built the scanner.
 */
package com.cynebex.btkey.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.cynebex.btkey.fragments.ScanBLEFragment;
import com.cynebex.btkey.fragments.ScanBLEFragmentThreeStatus;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

/**
 * Runs one timed BLE scan and passes devices stronger than signalStrength to the fragment
 * (ScanBLEFragmentThreeStatus, or the older ScanBLEFragment).
 */
public class Scanner_BLE {

    private boolean mScanning;
    private Handler mHandler;
    private long scanPeriod;
    private int signalStrength;
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private ScanBLEFragmentThreeStatus scanBLEFragmentThreeStatus;
    /** The older single-key scan screen, when it is the one scanning (then the field above is null). */
    private ScanBLEFragment scanBLEFragment;

    /**
     * Results are posted through mHandler so that addDevice runs on the handler's thread rather
     * than on the thread that delivers the scan callback.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback=new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi_received, byte[] scanRecord) {

            // RSSI is negative dBm and the comparison is strict. With signalStrength -75, a device
            // at -60 is kept, while devices at -75 and -90 are dropped.
            if(rssi_received > signalStrength){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (scanBLEFragment != null) scanBLEFragment.addDevice(device, rssi_received);
                        else scanBLEFragmentThreeStatus.addDevice(device,rssi_received);
                    }
                });
            }
        }
    };
    /**
     * new Handler() binds to the calling thread's Looper, so this must be constructed on a thread
     * that has one, such as the main thread.
     */
    public Scanner_BLE(Context context, ScanBLEFragmentThreeStatus scanBLEFragmentThreeStatus, long scanPeriod, int signalStrength) {
        this.context = context;
        this.scanBLEFragmentThreeStatus = scanBLEFragmentThreeStatus;
        mHandler = new Handler();
        this.scanPeriod = scanPeriod;
        this.signalStrength = signalStrength;
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter=btManager.getAdapter();
    }

    public Scanner_BLE(Context context, ScanBLEFragment scanBLEFragment, long scanPeriod, int signalStrength) {
        // Casting null selects the three-status constructor unambiguously. scanBLEFragment is set
        // afterwards, and every callback checks it first.
        this(context, (ScanBLEFragmentThreeStatus) null, scanPeriod, signalStrength);
        this.scanBLEFragment = scanBLEFragment;
    }

    public boolean isScanning() {
        return mScanning;
    }

    public void start() {

        // Only the "present but disabled" result stops the scan here; every other checkBluetooth
        // result goes on to scanLeDevice.
        if(Utils.checkBluetooth(mBluetoothAdapter) == Utils.BLUETOOTH_ADAPTER_FOUND_BUT_NOT_ENABLE){

            // The return keeps the three-status branch below from running against its null
            // fragment.
            if (scanBLEFragment != null) {
                Utils.requestUserBluetooth(scanBLEFragment);
                scanBLEFragment.stopScan();
                return;
            }
            Utils.requestUserBluetooth(scanBLEFragmentThreeStatus);
            scanBLEFragmentThreeStatus.stopScan();
        }else{

            scanLeDevice(true);
        }
    }

    public void stop() {
        scanLeDevice(false);
    }

    private void scanLeDevice(final boolean enable) {

        // A repeated start while a scan is running does nothing, so the timeout is not rescheduled
        // and the first period still applies.
        if (enable && !mScanning) {

            LOG.toast(context.getApplicationContext(),context.getResources().getString(R.string.start_ble_scan));
            // This runnable runs after scanPeriod ms and calls stopScan() on the fragment, unless
            // stop() removes it first.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    LOG.toast(context.getApplicationContext(),context.getResources().getString(R.string.stop_ble_scan));
                    // mScanning is cleared before the fragment is told, so start() can begin a new
                    // scan once the period ends.
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (scanBLEFragment != null) scanBLEFragment.stopScan();
                    else scanBLEFragmentThreeStatus.stopScan();
                }
            }, mLeScanCallback, SystemClock.uptimeMillis() + scanPeriod);

            // The deadline uses uptimeMillis, which does not count deep sleep. With scanPeriod
            // 10000, the scan stops after ten seconds of awake time.
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (!enable) {
            // The timeout was posted with mLeScanCallback as its token, so removing by that token
            // cancels it. After a manual stop, the fragment's stopScan is therefore not called
            // later by the timeout.
            mHandler.removeCallbacksAndMessages(mLeScanCallback);
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

}
