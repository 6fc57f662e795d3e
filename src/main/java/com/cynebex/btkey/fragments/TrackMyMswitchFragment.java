/*
 * Lists the connected devices of one switch category and shows an empty-list message when there
 * are none. The category is read from the switchCategory argument in onCreate. onCreateView sets
 * up the RecyclerView with an empty adapter, and each onResume re-reads the device table and
 * passes the result to the adapter through notifyDataChange.
 */
package com.cynebex.btkey.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynebex.btkey.adapter.TrackMyMswitchAdapter;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class TrackMyMswitchFragment extends Fragment {

  private static final String TAG = "TrackMyMswitchFragment";
  private TrackMyMswitchAdapter trackMyMswitchAdapter;
  private RecyclerView bt_track_list;
  private TextView empty_list_msg;
  private int activeCategory=-1;
  public TrackMyMswitchFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments must be non-null here; a missing switchCategory key yields -1, which makes
    // getConnectedDeviceList return an empty list.
    activeCategory=getArguments().getInt("switchCategory",-1);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_track_my_mswitch, container, false);
    bt_track_list = (RecyclerView) v.findViewById(R.id.recyl_bt_track_list);
    empty_list_msg = (TextView) v.findViewById(R.id.txtv_empty_list_msg);
    bt_track_list.setLayoutManager(new LinearLayoutManager(getActivity()));
    bt_track_list.setHasFixedSize(true);
    trackMyMswitchAdapter = new TrackMyMswitchAdapter(getActivity(), new ArrayList<BLEDevice>());
    bt_track_list.setAdapter(trackMyMswitchAdapter);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    List<BLEDevice> connectedDevices = new ArrayList<>();
    // The message is hidden for a non-empty list and shown for an empty one, and the adapter
    // receives the list in both cases, so rows from an earlier resume are replaced.
    connectedDevices = getConnectedDeviceList();
    if (connectedDevices.size() > 0) {
      updateView(connectedDevices.size());
      trackMyMswitchAdapter.notifyDataChange(connectedDevices);
    } else {
      updateView(connectedDevices.size());
      trackMyMswitchAdapter.notifyDataChange(connectedDevices);
    }

  }

  private void updateView(int size) {
    if (size > 0) {
      empty_list_msg.setVisibility(View.GONE);
    } else {
      empty_list_msg.setVisibility(View.VISIBLE);

    }
  }

  private List<BLEDevice> getConnectedDeviceList() {
    List<BLEDevice> connectedDeviceList=new ArrayList<>();
    // Queries CONNECTED devices of activeCategory only when a category was given; otherwise the
    // empty list is returned.
    if(activeCategory!=-1)
    connectedDeviceList = DBReference.getDBReference(getActivity()).btOperationDAO().getAllConnectedDevices(BLEConstantUtils.ConnectionState.CONNECTED.getVal(),activeCategory);
    return connectedDeviceList;
  }
}
