/*
 * Builds a Register request from the location, stored user id, account email, device info and the
 * message with its recipients. It serializes the request with Gson and posts it through
 * NetworkUtilities.informAddedContact on its own thread. It then hands the response string to
 * InformAddedContact's static handler. InformAddedContact.callApi creates that handler before
 * starting this thread.
 */
package com.cynebex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.cynebex.bean.Extra;
import com.cynebex.bean.Register;
import com.cynebex.bean.UserProfile;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.util.ArrayList;

class InformContact implements Runnable {

	private Context context;
	private double latitude = ConstantUtil.DEFAULT_DOUBLE;
	private double longitude = ConstantUtil.DEFAULT_DOUBLE;
	ArrayList<String> reciepentlist = new ArrayList<String>();
	private String reciepentMSG;

	private static final String TAG = InformAddedContact.class.getSimpleName();

	/**
	 * Static and reassigned by each construction; every instance reads the same file, so sharing
	 * it changes nothing.
	 */
	private static SharedPreferences mSharedPreferences;

	public InformContact(Context context, double latitude, double longitude,String reciepentMsg,ArrayList<String>reciepentlist) {
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.reciepentMSG = reciepentMsg;
		this.reciepentlist = reciepentlist;
		mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
				"com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
	}

	@Override
	public void run() {
		Register register = new Register();
		register.setApppin("YOUR_APP_PIN");
		register.setCheckBit("YOUR_CHECK_BIT");
		// DEFAULT_DOUBLE marks "no location". Both coordinates must differ from it before location
		// is set, for example 12.5 and 77.6 give "12.5,77.6".
		if (latitude != ConstantUtil.DEFAULT_DOUBLE
				&& longitude != ConstantUtil.DEFAULT_DOUBLE) {
			register.setLocation(latitude + "," + longitude);
		}

		UserProfile userProfile = new UserProfile();
		// "NA" is the sentinel for no stored user id, in which case the profile carries no id.
		String userId = mSharedPreferences.getString("user_id", "NA");
		if (!userId.equals("NA")) {
			userProfile.setUserId(userId);
		}
		String emailId = PrimaryEmailFetch.getEmail(context);
		if (emailId != null) {
			userProfile.setEmail(emailId);
		}

		register.setUserProfile(userProfile);
		register.setDevice(DevInfo.getAllDeviceInfo(context));
		register.setSOS(false);
		register.setWalkWithMe(false);
		Extra extra = new Extra();
		extra.setMessage(reciepentMSG);
		extra.setReciepentlist(reciepentlist);
		register.setExtra(extra);
		
		Gson gson = new Gson();
		String request = gson.toJson(register);
		LOG.log(TAG, "Request " + request);
		// A blocking network call, acceptable here only because run executes on a dedicated
		// thread.
		String addedContactResponse = NetworkUtilities.informAddedContact(request);
		LOG.log(TAG, "SOSMSGResponse " + addedContactResponse);
	
		Message msg = new Message();
		Bundle b = new Bundle();
		
		b.putString("contactAddedResponse", addedContactResponse);
		b.putInt("contactAddedResponseIdentifier",
				InformAddedContact.CONTACT_ADDED_RESPONSE);
		msg.setData(b);
		// The identifier 1001 lets the handler accept this message; the response string may be
		// null if the call returned none.
		InformAddedContact.getAddedContactHandler.sendMessage(msg);
	}
}
