/*
 * Runs an InformContact request on a new thread and sends the server response back through a
 * static Handler to the registered listener. Worker and handler are linked only by the static
 * field and by the bundle keys "contactAddedResponse" and the identifier 1001.
 */
package com.cynebex.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cynebex.listner.AddContactResponseListner;

import java.util.ArrayList;

public class InformAddedContact {

	private Context context;
	/**
	 * Static, so each callApi replaces it; a worker still running delivers to whichever handler is
	 * current when it finishes.
	 */
	public static Handler getAddedContactHandler;

	public static final int CONTACT_ADDED_RESPONSE = 1001;
	private AddContactResponseListner addContactResponseListner;

	public InformAddedContact(Context context) {

		this.context = context;

	}

	public void callApi(double latitude, double longitude,String recipentMSg,ArrayList<String>list) {
		InformContact informContact = new InformContact(context,latitude,longitude,recipentMSg,list);
		Thread informContactThread = new Thread(informContact);

		// A Handler built without a Looper binds to the calling thread's looper, so callApi must
		// run on a looper thread, and the listener is invoked there.
		getAddedContactHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg != null) {
					Bundle b = msg.getData();

					int IDENTIFIER = b.getInt("contactAddedResponseIdentifier");

					// Messages carrying any identifier other than 1001 are ignored.
					if (IDENTIFIER == CONTACT_ADDED_RESPONSE) {
						if (b.getString("contactAddedResponse") != null) {

							String response = b.getString("contactAddedResponse");

							// A response arriving before a listener is set is dropped.
							if (addContactResponseListner != null) {

								// Set the info after informing to add contacts.
								addContactResponseListner
										.addContactResponse(response);
							}

						}

					}

				}

			}
		};

		// Start only once the handler that receives the result is in place.
		informContactThread.start();

	}

	public void setAddContactResponseListner(
			AddContactResponseListner addContactResponseListner) {
		this.addContactResponseListner = addContactResponseListner;
	}

}
