/*
 * Shows BLE devices in a RecyclerView grouped under section headers. The constructor and
 * dataSetChange flatten an ordered map of section name to device set into one list, inserting a
 * placeholder device with a null address before each non-empty section; getItemViewType and
 * onBindViewHolder both use that null address to tell header rows from device rows. Device rows
 * show name, address, a pair/unpair label, a switch category and, when connected, battery state,
 * and they report taps and long presses to listeners set after construction.
 */
package com.cynebex.btkey.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.listner.BLELongPressListner;
import com.cynebex.btkey.listner.ChangeConnectionListner;
import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class BLEListDeviceSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BLEListDeviceSectionAdapter";
    private LayoutInflater inflater;
    private Context context;
    /**
     * Flattened rows with headers and devices mixed; positions in this list are the adapter
     * positions the RecyclerView uses.
     */
    private List<BLEDevice> data= Collections.emptyList();

    private ChangeConnectionListner changeConnectionListner;
    private BLELongPressListner bleLongPressListner;

    /**
     * Each constant's value is the view type id returned by getItemViewType and tested in
     * onCreateViewHolder.
     */
    enum RowType{
        HEADER(0), CHILD(1);

        private int val;

        RowType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView bt_device_name , bt_device_address , pair_unpair_btn , bt_category_name , bt_battery_level;
        LinearLayout pair_unpair_btn_containner , battery_info_containner;
        ImageView batteryImg;

        public ChildViewHolder(View itemView) {
            super(itemView);
            bt_device_name = (TextView) itemView.findViewById(R.id.txtv_bt_device_name);
            bt_device_address = (TextView) itemView.findViewById(R.id.txtv_bt_device_address);
            pair_unpair_btn_containner = (LinearLayout) itemView.findViewById(R.id.lin_pair_unpair_btn_containner);
            pair_unpair_btn = (TextView) itemView.findViewById(R.id.txtv_pair_unpair_btn);
            bt_category_name = (TextView) itemView.findViewById(R.id.txtv_bt_category_name);
            battery_info_containner = (LinearLayout) itemView.findViewById(R.id.lin_battery_info_containner);
            batteryImg = (ImageView) itemView.findViewById(R.id.batteryImg);
            bt_battery_level = (TextView) itemView.findViewById(R.id.txtv_bt_battery_level);
            // Only device rows get these listeners, so the reported position refers to a device
            // entry of data; with no listener set, the tap is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(changeConnectionListner != null){
                        changeConnectionListner.itemConnectionChangeListner(itemView, getPosition(), data.get(getPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(bleLongPressListner != null){
                        bleLongPressListner.BLELongPress(itemView,getPosition(), data.get(getPosition()));
                    }
                    // Returning true consumes the long press, so a normal click does not also fire
                    // after it.
                    return true;
                }
            });

        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView section_name ;
        public HeaderViewHolder(View view) {
            super(view);
            section_name = (TextView) view.findViewById(R.id.section_name);
        }
    }

    public BLEListDeviceSectionAdapter(Context context, LinkedHashMap<String, LinkedHashSet<BLEDevice>> bleMapData) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.data = processBLEMAPData(bleMapData);
    }

    /**
     * Headers carry the section key as their name and null as their address, and sections whose
     * set is null or empty produce no header. LinkedHashMap and LinkedHashSet iterate in insertion
     * order, so rows follow the caller's order. For example, a map of "Paired" to [A, B] then
     * "Nearby" to an empty set becomes [header "Paired", A, B].
     */
    private ArrayList<BLEDevice> processBLEMAPData(LinkedHashMap<String, LinkedHashSet<BLEDevice>> bleMapData){
        ArrayList<BLEDevice> temp = new ArrayList<>();
        for(Map.Entry<String, LinkedHashSet<BLEDevice>> entry: bleMapData.entrySet()){
            if(entry.getValue() != null && entry.getValue().size() > 0){
                BLEDevice head = new BLEDevice(null , entry.getKey());
                temp.add(head);
                temp.addAll(entry.getValue());
            }
        }
        return temp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than HEADER (0) gets the child layout.
        if(viewType == RowType.HEADER.getVal()){
            View view = inflater.inflate(R.layout.scan_ble_section_header, parent, false);
            HeaderViewHolder header = new HeaderViewHolder(view);
            return header;
        }else{
            View view = inflater.inflate(R.layout.scan_ble_section_child, parent, false);
            ChildViewHolder child = new ChildViewHolder(view);
            return child;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BLEDevice current = data.get(position);
        // A null address marks a header row, the same test getItemViewType uses, so the cast
        // matches the holder created for that type.
        if(current.getBtAddress() == null){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.section_name.setText(current.getBtName());
        }else {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            childViewHolder.bt_device_name.setText(current.getBtName() == null ? context.getResources().getString(R.string.unknown_ble_device_name) : current.getBtName());
            childViewHolder.bt_device_address.setText(current.getBtAddress());
            /** Check CONNECTED STATUS and set Pair UnPair Button Text */
            if(current.getConnectedStatus() != BLEConstantUtils.ConnectionState.SAVED.getVal()){
                String btnname = "";
                if(current.getConnectedStatus() == BLEConstantUtils.ConnectionState.NEW_DEVICE.getVal()){
                    btnname =context.getResources().getString(R.string.pair_device);
                }else{
                    btnname= context.getResources().getString(R.string.unpair_device);
                }
            childViewHolder.pair_unpair_btn.setText(btnname);
            }else{
                childViewHolder.pair_unpair_btn.setText("");
            }
            /** Check CONNECTED STATUS and set SWITCH_CATEGORY */
            if(current.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal() || current.getConnectedStatus() == BLEConstantUtils.ConnectionState.SAVED.getVal() ){
                String category = "";
                if(current.getSwitchCategory() == BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()){
                    category = context.getResources().getString(R.string.btmSwitchtext2);
                }else if(current.getSwitchCategory() == BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal()){
                    category = context.getResources().getString(R.string.kidsmSwitchtext2);
                }
                childViewHolder.bt_category_name.setText(category);
            }else{
                childViewHolder.bt_category_name.setText("");
            }

            // Battery info is shown only for connected devices; INVISIBLE rather than GONE keeps
            // the row's layout the same size.
            if(current.getConnectedStatus() == BLEConstantUtils.ConnectionState.CONNECTED.getVal()){
                childViewHolder.battery_info_containner.setVisibility(View.VISIBLE);
                setBatetryImageandLevel(current , childViewHolder);
            }else{
                childViewHolder.battery_info_containner.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Picks the drawable and percentage text by range: 50 to 100 full, 30 to 49 medium, 1 to 29
     * low. Any other value, such as 0, a negative number or one above 100, hides the container and
     * leaves the old image and text in place unseen. For example, 42 selects R.drawable.battery
     * and the text "42%".
     */
    private void setBatetryImageandLevel(BLEDevice current, ChildViewHolder childViewHolder){
            int imageid = 0;
            String battery_level = "";
            int batteryLevel = current.getBatteryLevel();
            childViewHolder.battery_info_containner.setVisibility(View.VISIBLE);
            if(batteryLevel >= 50 && batteryLevel <= 100){
                imageid = R.drawable.full_battery;
                battery_level = batteryLevel+"%";
            } else if(batteryLevel >= 30 && batteryLevel < 50){
                imageid = R.drawable.battery;
                battery_level = batteryLevel+"%";
            } else if(batteryLevel >= 1 && batteryLevel < 30){
                imageid = R.drawable.low_battery;
                battery_level = batteryLevel+"%";
            }else{
                childViewHolder.battery_info_containner.setVisibility(View.INVISIBLE);
            }
        if(!battery_level.isEmpty() && imageid != 0){
            childViewHolder.batteryImg.setImageResource(imageid);
            childViewHolder.bt_battery_level.setText(battery_level);
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass result is discarded; the type depends only on whether the row's address
        // is null.
        super.getItemViewType(position);
        if(data.get(position).getBtAddress() == null){
            return RowType.HEADER.getVal();
        }else {
            return RowType.CHILD.getVal();
        }
    }

    /**
     * Rebuilds the whole flattened list and refreshes every row, since the positions of headers
     * and devices may all shift.
     */
    public void dataSetChange(LinkedHashMap<String, LinkedHashSet<BLEDevice>> bleMapData) {
        this.data = processBLEMAPData(bleMapData);
        notifyDataSetChanged();
    }

    public void setChangeConnectionListner(ChangeConnectionListner changeConnectionListner){
        this.changeConnectionListner = changeConnectionListner;
    }

    public void setBLELongPressListner(BLELongPressListner bleLongPressListner){
        this.bleLongPressListner = bleLongPressListner;
    }


}
