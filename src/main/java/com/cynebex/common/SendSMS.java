/*
 * Decodes a JSON array of contacts from the "sender_info" extra with Gson and texts the
 * "sms_message" extra to each contact's phone number. The messages go one at a time on the
 * IntentService worker thread.
 */
package com.cynebex.common;

import android.app.IntentService;
import android.content.Intent;
import android.telephony.SmsManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynebex.bean.SOSContact;
import com.cynebex.log.LOG;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SendSMS extends IntentService {

	private static final String TAG = "SendSMS";

	public SendSMS() {
		super(SendSMS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LOG.log(TAG, "Service Started");
		intent.getStringExtra("sms_type");
		String SMS_MESSAGE = intent.getStringExtra("sms_message");
		String senderinfo = intent.getStringExtra("sender_info");

		// The TypeToken keeps the generic element type, so Gson builds SOSContact objects rather
		// than untyped maps.
		Type listType = new TypeToken<ArrayList<SOSContact>>() {
		}.getType();

		Gson gson = new Gson();
		ArrayList<SOSContact> sosContactList = gson.fromJson(senderinfo,
				listType);
		// An empty JSON array yields size 0, and nothing is sent.
		if (sosContactList.size() > 0) {
			LOG.log(TAG, sosContactList.toString());
			for (int i = 0; i < sosContactList.size(); i++) {
				sendSMS(sosContactList.get(i).getPhno(), SMS_MESSAGE);
			}
		}
	}

	private void sendSMS(String address, String SMS_MESSAGE) {
		try {
			LOG.log(TAG, "Address: " + address + " message: " + SMS_MESSAGE);
			// The sent and delivery intents are null, so no sending or delivery status comes back
			// to the app.
			SmsManager.getDefault().sendTextMessage(address, null,
					SMS_MESSAGE, null, null);
		} 
		catch (SecurityException e) {
			// A missing SMS permission raises SecurityException; catching it per address lets the
			// loop try the remaining contacts.
			e.printStackTrace();
		}
	}
}
