/*
 * Lists the saved devices of one switch category that the database reports as misplaced, showing a
 * message instead when there are none. onResume is the single refresh path: it registers a
 * receiver for GATT connect and disconnect broadcasts, queries the database and hands the result
 * to the adapter. The receiver and the adapter's lost-list callback both call onResume again to
 * refresh, and onPause unregisters the receiver.
 */
package com.cynebex.btkey.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynebex.btkey.adapter.MisplacedBTSwitchAdapter;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.listner.LostListChangeListner;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

import java.util.ArrayList;
import java.util.List;

public class MisplacedBTSwitchFragment extends Fragment implements LostListChangeListner {
    private final static String TAG = "MisplacedBTSwitchFragment";
    private TextView empty_list_msg;
    private RecyclerView bt_misplaced_list;
    private MisplacedBTSwitchAdapter misplacedBTSwitchAdapter;
    private int activeCategory = -1;
    /** br and lostListChange rerun onResume, which must not register br a second time. */
    private boolean isReceiverRegistered;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; without a switchCategory entry the category stays -1 and
        // the list stays empty because no query is made.
        activeCategory = getArguments().getInt("switchCategory", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_misplaced_bt_key, container, false);

        bt_misplaced_list = (RecyclerView) view.findViewById(R.id.recyl_bt_misplaced_list);
        empty_list_msg = (TextView) view.findViewById(R.id.txtv_empty_list_msg);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        bt_misplaced_list.setLayoutManager(layoutManager);
        bt_misplaced_list.setHasFixedSize(true);
        // Starts empty; rows arrive only through notifyDataChange in onResume.
        misplacedBTSwitchAdapter = new MisplacedBTSwitchAdapter(getActivity(), new ArrayList<BLEDevice>());
        // The adapter reports changes to lost devices through lostListChange below, which reloads
        // from the database.
        misplacedBTSwitchAdapter.setLostListChangeListner(this);
        bt_misplaced_list.setAdapter(misplacedBTSwitchAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.log(TAG, "onResume Call");
        IntentFilter intentFilter = new IntentFilter("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED");
        intentFilter.addAction("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED");
        // Calls from br and lostListChange arrive while already registered, so the flag skips a
        // second registration; it is set true either way because after this line the receiver is
        // registered.
        if (!isReceiverRegistered) getActivity().registerReceiver(br, intentFilter);
        isReceiverRegistered = true;
        List<BLEDevice> bleLostDevicesList = new ArrayList<>();
        bleLostDevicesList = getMisplacedDeviceList();
        // Both branches do the same thing: toggle the empty message and replace the adapter's
        // data, so an empty result also clears stale rows.
        if (bleLostDevicesList.size() > 0) {
            updateView(bleLostDevicesList.size());
            misplacedBTSwitchAdapter.notifyDataChange(bleLostDevicesList);
        } else {
            updateView(bleLostDevicesList.size());
            misplacedBTSwitchAdapter.notifyDataChange(bleLostDevicesList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(br);
        // Cleared so that the next lifecycle onResume registers br again.
        isReceiverRegistered = false;
    }

    private void updateView(int size) {
        if (size > 0) {
            empty_list_msg.setVisibility(View.GONE);
        } else {
            empty_list_msg.setVisibility(View.VISIBLE);
        }
    }


    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A connect broadcast refreshes the list only when it carries a non-null
            // operatedBLEDevice parcelable.
            if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED")) {
                if (intent.hasExtra("operatedBLEDevice")) {
                    if (intent.getParcelableExtra("operatedBLEDevice") != null)
                        onResume();
                }

            }
            if (action.equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED")) {
                if (intent.hasExtra("connectionEstablishType")) {
                    int connectionEstablishType = intent.getIntExtra("connectionEstablishType", -1);
                    // A disconnect without connectionEstablishType, or with -1, is ignored; only
                    // NORMAL_DISCONNECT triggers a refresh, and other disconnect types leave the
                    // list unchanged.
                    if (connectionEstablishType == -1) {
                        return;
                    }
                    if (connectionEstablishType
                            == BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal()) {
                        onResume();
                    }
                }
            }
        }
    };

    private List<BLEDevice> getMisplacedDeviceList() {
        List<BLEDevice> bleLostDeviceList = new ArrayList<>();
        // -1 means no category was passed, and the empty list is returned without touching the
        // database.
        if (activeCategory != -1) {
            // Filters by the SAVED connection state value and the active category; e.g. with
            // category 2, only saved devices of category 2 that the DAO counts as misplaced come
            // back.
            bleLostDeviceList = DBReference.getDBReference(getActivity()).
                    btOperationDAO().getMisplacedBLEDeviceList(BLEConstantUtils.ConnectionState.SAVED.getVal(), activeCategory);
        }
        return bleLostDeviceList;
    }

    @Override
    public void lostListChange() {
        onResume();
    }


}
