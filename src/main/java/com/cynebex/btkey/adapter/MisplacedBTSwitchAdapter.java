/*
 * Shows saved BLE devices as rows with name, address, connection status text and two toggle icons,
 * one for local lost marking and one for global lost marking. On bind, each icon is chosen by
 * updateUI from the device's stored lost values. On a tap, the icon's current drawable decides
 * whether to add or remove. The new value is written through the DAO by Bluetooth address, the
 * icon is redrawn and the optional listener is told. Binding and every click handler read the same
 * data list, which only notifyDataChange replaces; row and track clicks open other activities for
 * the device at the clicked position.
 */
package com.cynebex.btkey.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynebex.btkey.LocationActivity;
import com.cynebex.btkey.TrackMyMswitchActivity;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.listner.LostListChangeListner;
import com.cynebex.keycut.R;
import com.cynebex.utils.helpers.ActivityHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MisplacedBTSwitchAdapter extends RecyclerView.Adapter<MisplacedBTSwitchAdapter.CustomViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as an empty list so the field is never unset, but the constructor and
     * notifyDataChange overwrite it with whatever list the caller passes.
     */
    private List<BLEDevice> data = Collections.emptyList();
    /**
     * Optional; while it is null, icon taps still write to the database and redraw the icon, but
     * no one outside the adapter hears about it.
     */
    private LostListChangeListner lostListChangeListner;
    public MisplacedBTSwitchAdapter(Context context, List<BLEDevice> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MisplacedBTSwitchAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_bt_misplaced_list,parent,false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return  holder;
    }

    @Override
    public void onBindViewHolder(MisplacedBTSwitchAdapter.CustomViewHolder holder, int position) {
        BLEDevice currentOperatedBLEDevice = data.get(position);
        holder.bt_device_name.setText(currentOperatedBLEDevice.getBtName());
        holder.bt_device_address.setText(currentOperatedBLEDevice.getBtAddress());
        // Each call changes only one icon, because updateUI branches on the lost type first. A
        // stored value that is neither the ADDED nor the REMOVE constant for that type leaves the
        // icon as it already was.
        updateUI(BLEConstantUtils.LostType.LOCAL_LOST.getVal(),currentOperatedBLEDevice.getLocalLostType(),holder.add_to_local_lost,holder.add_to_global_lost);
        updateUI(BLEConstantUtils.LostType.GLOBAL_LOST.getVal(),currentOperatedBLEDevice.getGlobalLostType(),holder.add_to_local_lost,holder.add_to_global_lost);
        // For connection states other than CONNECTED and SAVED, the status text stays empty and
        // track_location keeps whatever visibility it already had.
        String btStatus = "";
        if(currentOperatedBLEDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal()){
            btStatus = context.getResources().getString(R.string.connected);
            // The track icon is shown only for connected devices and hidden for saved ones.
            holder.track_location.setVisibility(View.VISIBLE);
        } else if(currentOperatedBLEDevice.getConnectedStatus() == BLEConstantUtils.ConnectionState.SAVED.getVal()){
            btStatus = context.getResources().getString(R.string.disconnected);
            holder.track_location.setVisibility(View.GONE);
        }

        holder.bt_status.setText(btStatus);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Swaps the list reference and redraws every row; there is no per-item diff, so the caller
     * must pass the complete list.
     */
    public void notifyDataChange(List<BLEDevice> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Not static, so its click listeners can reach the adapter's data, context and listener
     * fields.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView track_location;
        ImageView add_to_local_lost;
        ImageView add_to_global_lost;
        TextView bt_device_name;
        TextView bt_device_address;
        TextView bt_status;

        public CustomViewHolder(View itemView) {
            super(itemView);
            track_location = (ImageView) itemView.findViewById(R.id.imgv_track_location);
            add_to_local_lost = (ImageView) itemView.findViewById(R.id.imgv_add_to_local_lost);
            add_to_global_lost = (ImageView) itemView.findViewById(R.id.imgv_add_to_global_lost);
            bt_device_name = (TextView) itemView.findViewById(R.id.txtv_bt_device_name);
            bt_device_address = (TextView) itemView.findViewById(R.id.txtv_bt_device_address);
            bt_status = (TextView) itemView.findViewById(R.id.txtv_bt_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent locationActivity = new Intent(context, LocationActivity.class);
                    // getPosition is read at click time, so the device comes from the current list
                    // even if rows moved after binding.
                    locationActivity.putExtra("para_bt_address",data.get(getPosition()).getBtAddress());
                    ActivityHelper.startActivity(locationActivity);
                }
            });

            track_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent trackMyMswitchActivity = new Intent(context, TrackMyMswitchActivity.class);
                    trackMyMswitchActivity.putExtra("operatedBLEDevice",(Serializable) data.get(getPosition()));
                    ActivityHelper.startActivity(trackMyMswitchActivity);
                }
            });

            add_to_local_lost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The on/off state is taken from the displayed image, not from the device
                    // object. If the icon shows the inactive add_to_lost_list drawable, the device
                    // gets added; any other image, such as the active one, makes the tap remove
                    // it. Comparing ConstantState works because drawables loaded from the same
                    // resource share one constant state.
                    if(add_to_local_lost.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.add_to_lost_list).getConstantState()){
                        // Only the database and the icon change here; the BLEDevice in data keeps
                        // its old local lost value until a new list arrives through
                        // notifyDataChange.
                        DBReference.getDBReference(context).btOperationDAO().changeLocalLostType(BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal(),data.get(getPosition()).getBtAddress());
                        updateUI(BLEConstantUtils.LostType.LOCAL_LOST.getVal(),BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal(),add_to_local_lost,add_to_global_lost);
                    } else {
                        DBReference.getDBReference(context).btOperationDAO().changeLocalLostType(BLEConstantUtils.LostStatus.REMOVE_FROM_LOCAL_LOST.getVal(),data.get(getPosition()).getBtAddress());
                        updateUI(BLEConstantUtils.LostType.LOCAL_LOST.getVal(),BLEConstantUtils.LostStatus.REMOVE_FROM_LOCAL_LOST.getVal(),add_to_local_lost,add_to_global_lost);

                    }
                    // Called after either branch, so the listener fires on both add and remove.
                    if(lostListChangeListner != null){
                        lostListChangeListner.lostListChange();
                    }
                }
            });

            add_to_global_lost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same drawable test as the local icon, but against the inactive
                    // add_to_globaly_lost image and the global DAO method.
                    if(add_to_global_lost.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.add_to_globaly_lost).getConstantState()){
                        DBReference.getDBReference(context).btOperationDAO().changeGlobalLostType(BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal(),data.get(getPosition()).getBtAddress());
                        updateUI(BLEConstantUtils.LostType.GLOBAL_LOST.getVal(),BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal(),add_to_local_lost,add_to_global_lost);
                    } else {
                        DBReference.getDBReference(context).btOperationDAO().changeGlobalLostType(BLEConstantUtils.LostStatus.REMOVE_FROM_GLOBAL_LOST.getVal(),data.get(getPosition()).getBtAddress());
                        updateUI(BLEConstantUtils.LostType.GLOBAL_LOST.getVal(),BLEConstantUtils.LostStatus.REMOVE_FROM_GLOBAL_LOST.getVal(),add_to_local_lost,add_to_global_lost);
                    }
                    if(lostListChangeListner != null){
                        lostListChangeListner.lostListChange();
                    }
                }
            });
        }
    }

    public void setLostListChangeListner(LostListChangeListner lostListChangeListner){
        this.lostListChangeListner = lostListChangeListner;
    }

    /**
     * The first argument picks which icon to change (local_lost or global_lost) and the second
     * picks active or inactive. For example, lostType LOCAL_LOST with ADDED_TO_LOCAL_LOST sets
     * add_to_lost_list_active on local_lost and leaves global_lost alone. A mismatched pair, such
     * as LOCAL_LOST with ADDED_TO_GLOBAL_LOST, changes nothing.
     */
    private void updateUI(int lostType, int lostStatus, ImageView local_lost, ImageView global_lost){
        if(lostType == BLEConstantUtils.LostType.LOCAL_LOST.getVal()){
            if(lostStatus == BLEConstantUtils.LostStatus.ADDED_TO_LOCAL_LOST.getVal()){
                local_lost.setImageResource(R.drawable.add_to_lost_list_active);
            } else if(lostStatus == BLEConstantUtils.LostStatus.REMOVE_FROM_LOCAL_LOST.getVal()){
                local_lost.setImageResource(R.drawable.add_to_lost_list);
            }
        } else if(lostType == BLEConstantUtils.LostType.GLOBAL_LOST.getVal()){
            if(lostStatus == BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal()){
                global_lost.setImageResource(R.drawable.add_to_globaly_lost_active);
            } else if(lostStatus == BLEConstantUtils.LostStatus.REMOVE_FROM_GLOBAL_LOST.getVal()){
                global_lost.setImageResource(R.drawable.add_to_globaly_lost);
            }
        }
    }
}
