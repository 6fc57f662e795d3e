/*
 * Lists BLE devices by name and address. Tapping a row opens TrackMyMswitchActivity for the device
 * at that position. The data list is set by the constructor, replaced only through
 * notifyDataChange, and read by both binding and the click handler.
 */
package com.cynebex.btkey.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynebex.btkey.TrackMyMswitchActivity;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.keycut.R;
import com.cynebex.utils.helpers.ActivityHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TrackMyMswitchAdapter extends RecyclerView.Adapter<TrackMyMswitchAdapter.CustomViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<BLEDevice> data = Collections.emptyList();

    public TrackMyMswitchAdapter(Context context, List<BLEDevice> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public TrackMyMswitchAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_bt_track_list,parent,false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return  holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Only name and address are filled in; the status view looked up in the holder is not
        // written here.
        BLEDevice currentOperatedBLEDevice = data.get(position);
        holder.bt_device_name.setText(currentOperatedBLEDevice.getBtName());
        holder.bt_device_address.setText(currentOperatedBLEDevice.getBtAddress());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Swaps the list reference and redraws every row, so the caller must pass the full list.
     */
    public void notifyDataChange(List<BLEDevice> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView bt_device_name;
        TextView bt_device_address;
        TextView status;

        public CustomViewHolder(View itemView) {
            super(itemView);
            bt_device_name = (TextView) itemView.findViewById(R.id.txtv_bt_device_name);
            bt_device_address = (TextView) itemView.findViewById(R.id.txtv_bt_device_address);
            status = (TextView)itemView.findViewById(R.id.txtv_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read at click time, so the device comes from the current list
                    // even after updates.
                    Intent trackMyMswitchActivity = new Intent(context, TrackMyMswitchActivity.class);
                    // Uses the same "operatedBLEDevice" key and Serializable cast as
                    // MisplacedBTSwitchAdapter's track icon, so TrackMyMswitchActivity receives
                    // the same extra from either list.
                    trackMyMswitchActivity.putExtra("operatedBLEDevice",(Serializable) data.get(getPosition()));
                    ActivityHelper.startActivity(trackMyMswitchActivity);
                }
            });
        }
    }
}
