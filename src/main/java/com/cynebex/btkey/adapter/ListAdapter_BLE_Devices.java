/*
 * Fills a ListView row for each BTLE_Device, showing its name, address and whether it is
 * connected. getView reuses the recycled row when one is given, otherwise inflates
 * layoutResourceID, then reads the device at that position from mDevices, the same list object
 * handed to ArrayAdapter.
 */
package com.cynebex.btkey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.btkey.common.BTLE_Device;
import com.cynebex.keycut.R;

import java.util.ArrayList;

public class ListAdapter_BLE_Devices extends ArrayAdapter<BTLE_Device> {

	private Context context;
	private int layoutResourceID;
	private ArrayList<BTLE_Device> mDevices;
	public ListAdapter_BLE_Devices(Context context,
               int layoutResourceID, ArrayList<BTLE_Device> mDevices)
	{
		// The superclass gets the application context, while the passed context is kept for string
		// resources.
		super(context.getApplicationContext(), layoutResourceID, mDevices);
		this.context=context;
		this.layoutResourceID=layoutResourceID;
		this.mDevices=mDevices;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row=convertView;
		if(row==null)
		{
             LayoutInflater inflater=((LayoutInflater)context.getApplicationContext()
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
             row=inflater.inflate(layoutResourceID,parent,false);
		}
		
		BTLE_Device current_device=mDevices.get(position);
		String name =current_device.getBtName();
		String btAddress = current_device.getBtAddress();
		boolean connected = current_device.isConnected();

		final TextView nameTV=(TextView) row.findViewById(R.id.device_name);
		// A null or empty name or address falls back to a placeholder string, so a recycled row
		// never keeps another device's text.
		if(name !=null && name.length()>0)
		{
			nameTV.setText(current_device.getBtName());
		} 
		else {
			nameTV.setText(context.getResources().getString(R.string.no_name));
		}


		final TextView addressTV=(TextView) row.findViewById(R.id.device_address);
		if(btAddress !=null && btAddress.length()>0)
		{
			addressTV.setText(current_device.getBtAddress());
		}
		else{
			addressTV.setText(context.getResources().getString(R.string.no_address));
		}


		ImageView status = (ImageView)row.findViewById(R.id.device_status);
		LinearLayout main_conatiner = (LinearLayout) row.findViewById(R.id.lin_mainContainner);
		// Both branches set the icon and the background, because a reused row may still show the
		// connected look of an earlier device.
		if(connected)
		{
			status.setBackgroundResource(R.drawable.bluetooth_signal);
			//changes to selected background
			main_conatiner.setBackgroundResource(R.drawable.selected_list_item_bg);
		}
		else{
			status.setBackground(null);
			//changes to default background
			main_conatiner.setBackgroundResource(R.drawable.default_list_item_bg);
		}
		return row;
	}
}
