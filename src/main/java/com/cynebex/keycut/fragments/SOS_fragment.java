/*
 * Lets the user edit an emergency setup: their own name and number, an alert message, and a list
 * of contacts shown as removable rows in sos_body. With no serviceID argument the setup is kept in
 * shared preferences under the sos_* keys. With one, it lives inside the matching MSServiceBean of
 * the JSON array stored as total_service_pref, found through getServiceAlreadysaved and
 * getServiceByID. Contacts come in through the system contact picker, with READ_CONTACTS checked
 * first on M and later, and are handled in onActivityResult. Submit saves everything and, while
 * isNotify holds, sends a notice to every listed number through InformAddedContact.
 */
package com.cynebex.keycut.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynebex.bean.MSServiceBean;
import com.cynebex.bean.SOSContact;
import com.cynebex.common.ConnectionDetector;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.InformAddedContact;
import com.cynebex.keycut.R;
import com.cynebex.listner.AddContactResponseListner;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOS_fragment extends Fragment implements View.OnClickListener ,AddContactResponseListner
{
	private CheckBox sos_alertcheck;
	private TextView sos_addmobmsg;
	private ImageButton sos_contact;
	private Button sos_cancel, sos_submit;
	private LinearLayout sos_body;
	private EditText sos_ownName, sos_ownMobile, sos_msg;
	private SharedPreferences mSharedPreferences;
	/**
	 * Matched in onActivityResult so that only contact-picker results are handled.
	 */
	private int CONTACT_INTENT_REQUEST_CODE = 100;
	/**
	 * Holds the contacts that submit saves and notifies. The name/number overload of addItem
	 * appends here, and in service mode the list is replaced by the bean's list.
	 */
	private ArrayList<SOSContact> contactList = new ArrayList<>();
	private static final String TAG = "SOS_fragment";
	private ConnectionDetector cd;
	/**
	 * Matched in onRequestPermissionsResult to recognise the READ_CONTACTS request.
	 */
	private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
	/**
	 * Changed only by clicks on sos_alertcheck, so it stays true until the box is first clicked.
	 */
	private boolean isNotify = true;
	/**
	 * "NA" selects standalone mode; any other value is parsed with Integer.parseInt, so it must be
	 * numeric text.
	 */
	private String serviceID = "NA";
	/**
	 * These are sent as they are when no location fix is obtained.
	 */
	private double latitude = ConstantUtil.DEFAULT_DOUBLE, longitude = ConstantUtil.DEFAULT_DOUBLE;
	/**
	 * Stays "NA" unless a saved service bean supplies a description.
	 */
	String detailsDesc = "NA";
	GPSTracker gps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_sos, container, false);

		sos_ownName = (EditText) v.findViewById(R.id.edtv_sos_ownName);
		sos_ownMobile = (EditText) v.findViewById(R.id.edtv_sos_ownMobile);

		sos_msg = (EditText) v.findViewById(R.id.edtv_sos_msg);
		// Upper-cases whatever is typed into the message.
		sos_msg.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		sos_alertcheck = (CheckBox) v.findViewById(R.id.chkb_sos_alertcheck);
		sos_alertcheck.setOnClickListener(this);

		sos_addmobmsg = (TextView) v.findViewById(R.id.txtv_sos_addmobmsg);
		sos_addmobmsg.setOnClickListener(this);

		sos_contact = (ImageButton) v.findViewById(R.id.imgb_sos_contact);
		sos_contact.setOnClickListener(this);

		sos_cancel = (Button) v.findViewById(R.id.btn_sos_cancel);
		sos_cancel.setOnClickListener(this);

		sos_submit = (Button) v.findViewById(R.id.btn_sos_submit);
		sos_submit.setOnClickListener(this);

		sos_body = (LinearLayout) v.findViewById(R.id.len_sos_body);

		mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);

		MSServiceBean mssb = null;
		// A serviceID argument switches the screen to editing that service's saved description and
		// contacts.
		if (getArguments() != null && getArguments().containsKey("serviceID"))
		{
			serviceID = getArguments().getString("serviceID");
			LOG.log(TAG, "serviceID " + serviceID);
			mssb = getServiceByID(Integer.parseInt(serviceID), mSharedPreferences);
			if (mssb != null)
			{
				detailsDesc = mssb.getDetaildesc();
				// From here on, contactList is the bean's own list, so the service-mode rows and
				// submit work on it.
				contactList = mssb.getSosContactList();
			}
			LOG.log(TAG, "detailsDesc " + detailsDesc);
		}

		// Saved standalone values are also shown when the service has no description of its own.
		// For example, a service whose bean still says "NA" shows the stored sos_message together
		// with the user's saved name and number.
		if (serviceID.equalsIgnoreCase("NA") || detailsDesc.equalsIgnoreCase("NA"))
		{

			// "I AM IN DANGER!!" is used when nothing has been saved yet.
			sos_msg.setText(mSharedPreferences.getString("sos_message", "I AM IN DANGER!!"));

			String name_data = mSharedPreferences.getString("sos_own_name", "NA");
			String mobile_data = mSharedPreferences.getString("sos_own_mobile_number", "NA");
			if (!name_data.equalsIgnoreCase("NA"))
			{
				sos_ownName.setText(name_data);
			}
			if (!mobile_data.equalsIgnoreCase("NA"))
			{
				sos_ownMobile.setText(mobile_data);
			}
		} else
		{
			sos_msg.setText(detailsDesc);
		}


		// A fragment's fields outlive its view, so contactList is cleared before the rows are
		// rebuilt. Otherwise each recreated view would append the saved contacts a second time.
		if (serviceID.equalsIgnoreCase("NA"))
		{
			contactList.clear();
			if (!mSharedPreferences.getString("sos_contact", "NA").equals("NA"))
			{
				Type type = new TypeToken<ArrayList<SOSContact>>() {
				}.getType();
				ArrayList<SOSContact> savedContacts = new Gson().fromJson(mSharedPreferences.getString("sos_contact", "NA"), type);
				if (savedContacts.size() > 0)
				{
					for (int i = 0; i < savedContacts.size(); i++)
					{
						// This overload adds both a row and a list entry, so contactList ends up
						// matching the saved JSON.
						addItem(true, savedContacts.get(i).getName(), savedContacts.get(i).getPhno());
					}
				}
			}
		} else
		{
			new TypeToken<ArrayList<SOSContact>>() {
			}.getType();
			if (mssb != null)
			{
				ArrayList<SOSContact> soscontact = mssb.getSosContactList();
				if (soscontact != null && soscontact.size() > 0)
				{
					
					LOG.log(TAG, "1:"+System.currentTimeMillis());
					LOG.log(TAG, "" + soscontact.size()+"\n"+soscontact.toString());
					if (soscontact.size() > 0)
					{
						LOG.log(TAG, soscontact.toString());
						for (int i = 0; i < soscontact.size(); i++)
						{
							// This overload only adds a row, because these contacts already sit in
							// the bean's list.
							addItem(true, soscontact.get(i), soscontact);
						}
					}
				}
			}
			LOG.log(TAG, "2:"+System.currentTimeMillis());
		}
		return v;
	}

	@Override
	public void onClick(View v)
	{
		// Made fresh on each click; only the submit branch uses it.
		cd = new ConnectionDetector(getActivity());
		switch (v.getId())
		{
			case R.id.chkb_sos_alertcheck:
				if (sos_alertcheck.isChecked())
				{
					isNotify = true;
				} else
				{
					isNotify = false;
				}
				break;
			// Opens the system screen for creating a new contact; no result comes back here.
			case R.id.txtv_sos_addmobmsg:
				Intent addint = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				startActivity(addint);
				break;
			case R.id.imgb_sos_contact:
				// Below M, contacts need no runtime permission, so the picker opens at once.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, CONTACT_INTENT_REQUEST_CODE);
				} else
				{
					getPermissionToReadUserContacts();
				}

				break;
			case R.id.btn_sos_submit:
				String yourname = sos_ownName.getText().toString();
				String yourmno = sos_ownMobile.getText().toString();
				// Saving needs at least one contact plus a non-blank name and number. Otherwise
				// the else branch flags each missing part on its own.
				if (contactList != null && contactList.size() > 0 && !yourname.trim().isEmpty() && !yourmno.trim().isEmpty())
				{
					// Used only by the standalone branch; service mode stores the list inside the
					// bean instead.
					String contactJson = new Gson().toJson(contactList);
					if (serviceID.equalsIgnoreCase("NA"))
					{
						sos_ownName.setError(null);
						sos_ownMobile.setError(null);
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putString("sos_contact", contactJson);
						// An empty message is stored as the default text rather than left blank.
						if (!sos_msg.getText().toString().isEmpty())
						{
							editor.putString("sos_message", sos_msg.getText().toString());
						} else
						{
							editor.putString("sos_message", "I AM IN DANGER!!");
						}
						editor.putString("sos_own_name", yourname);
						editor.putString("sos_own_mobile_number", yourmno);
						// commit writes synchronously, so the toast only appears after the values
						// are on disk.
						editor.commit();
						Toast.makeText(getActivity(), R.string.sos_save_confirmation, Toast.LENGTH_SHORT).show();
					} else
					{
						// Rebuilds the whole service array and changes only the entry whose id
						// matches. For example, with serviceID "3" and stored ids 1, 3 and 5, only
						// bean 3 gets the new message and contacts, and all three are written
						// back.
						ArrayList<MSServiceBean> allServices = new ArrayList<>();
						if (!mSharedPreferences.getString("total_service_pref", "NA").equalsIgnoreCase("NA"))
						{
							try
							{
								JSONArray services = new JSONArray(mSharedPreferences.getString("total_service_pref", "NA"));
								if (services != null && services.length() > 0)
								{
									for (int i = 0; i < services.length(); i++)
									{
										JSONObject serviceJson = services.getJSONObject(i);
										MSServiceBean msb = new Gson().fromJson(serviceJson.toString(), MSServiceBean.class);
										if (msb.getMsserviceid().equals(Integer.parseInt(serviceID)))
										{
											// An empty message leaves the service's existing
											// description in place.
											if (!sos_msg.getText().toString().isEmpty())
											{
												msb.setDetaildesc(sos_msg.getText().toString());
											}
											msb.setSosContactList(contactList);
										}
										allServices.add(msb);
									}
								}
							} catch (JSONException e)
							{
								// If parsing fails partway through, allServices holds only the
								// entries read so far, and that is what gets written below.
								e.printStackTrace();
							}
							String outputString = new Gson().toJson(allServices);
							LOG.log(TAG, "outputString " + outputString);
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putString("total_service_pref", outputString);
							editor.commit();
							Toast.makeText(getActivity(), R.string.sos_save_confirmation, Toast.LENGTH_SHORT).show();
						}
					}
					// Notification runs after saving in both modes. With no connection it stops
					// after a toast, but the data has already been saved.
					if (isNotify)
					{
						if (!cd.isConnectingToInternet())
						{
							LOG.toast(getActivity(), getResources().getString(R.string.internet_error_heading));
							return;
						} else
						{
							// The coordinates are updated only when GPS is supported and a
							// location is available.
							gps = new GPSTracker(getActivity());
							if (gps.isGetGPSSupported())
							{
								if (gps.canGetLocation())
								{
									latitude = gps.getLatitude();
									longitude = gps.getLongitude();
									LOG.log("KeyCutApplication", "" + latitude);
									LOG.log("KeyCutApplication", "" + longitude);

								}
							}
							InformAddedContact informAddedContact = new InformAddedContact(getActivity());
							String message = generateReciepentMsg("I have added you in my emergency contact list.", yourname, yourmno);
							// Every number in contactList gets the same message.
							informAddedContact.callApi(latitude, longitude, message, generateReciepentList(contactList));
							informAddedContact.setAddContactResponseListner(this);
						}

					}
				} else
				{
					if (yourname.trim().isEmpty())
					{
						// The name and number errors are set independently, so both can show at
						// once.
						sos_ownName.setError(getResources().getString(R.string.name_can_not_empty));
					}
					if (yourmno.trim().isEmpty())
					{
						sos_ownMobile.setError(getResources().getString(R.string.mobile_can_not_empty));
					}
					if (contactList == null || contactList.size() <= 0)
					{
						Toast.makeText(getActivity(), R.string.sos_save_alert, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}

	}


	@Override
	public void addContactResponse(String response) {
		// The server response is only logged.
		LOG.log(TAG,"response "+response);
	}

	/**
	 * Appends the sender's details. For example, msg "Hi", name "N" and number "555" give "Hi
	 * -from N (555)".
	 */
	private String generateReciepentMsg(String msg, String name, String reciepent) {
		return msg + " -from " + name + " (" + reciepent + ")";
	}

	/**
	 * Collects the phone number of each contact, in list order; null or empty input gives an empty
	 * list.
	 */
	private ArrayList<String> generateReciepentList(ArrayList<SOSContact> receipements) {
		ArrayList<String> mReceipements = new ArrayList<>();
		if (receipements != null && receipements.size() > 0) {
			for (SOSContact reciepent : receipements) {
				mReceipements.add(reciepent.getPhno());
			}

		}
		return mReceipements;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// check whether the result is ok
		if (requestCode == CONTACT_INTENT_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			// get the contact uri
			Uri contactUri = data.getData();
			// query the cursor
			Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
			// move the cursor to the first
			if (cursor.moveToFirst()) {
				// retrieve the contact id
				String contactid = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				// retrieve the has phone number
				String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER is "1" when the contact has at least one number; otherwise a
				// toast is shown.
				if (hasPhone.equalsIgnoreCase("1"))
				{
					// Queries the phone rows for this contact id and takes the number from the
					// first row only.
					Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactid, null, null);
					phones.moveToFirst();
					// retrieve the phone number
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phones.close();
					// retrieve the contact name
					String contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					LOG.log(TAG, "Phone No. " + phoneNumber + " name " + contactName);
					// Adds the picked contact as a deletable row and appends it to contactList.
					addItem(true, contactName, phoneNumber);
				} else
				{
					Toast.makeText(getActivity(), R.string.pnone_not_found, Toast.LENGTH_SHORT).show();
				}
			}
			cursor.close();
		}
	}

	


	/**
	 * Inflates one sos_item row, fills it, adds it to sos_body and appends a new SOSContact to
	 * contactList. Its delete button removes both the row and that entry.
	 */
	private void addItem(boolean showDelete, final String name, final String number)
	{

		// Inflate one row from "sos_item.xml" and fill it from code
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

		// inflate the xml design
		final View newView = getActivity().getLayoutInflater().inflate(R.layout.sos_item, sos_body, false);

		TextView txtv_sos_name = (TextView) newView.findViewById(R.id.txt_sos_name);
		final TextView txtv_sos_mobno = (TextView) newView.findViewById(R.id.txt_sos_mobno);

		ImageButton imgb_sos_delete = (ImageButton) newView.findViewById(R.id.imgb_sos_delete);

         /* Setting the Data in XML */
		txtv_sos_name.setText(name);
		txtv_sos_mobno.setText(number);
		if (!showDelete)
		{
			imgb_sos_delete.setVisibility(View.INVISIBLE);
		}

		sos_body.addView(newView);
		final SOSContact sosContact = new SOSContact();
		sosContact.setName(name);
		sosContact.setPhno(number);


		

		LOG.log(TAG, "3->" + System.currentTimeMillis());

		// contactList can be null after it was replaced by the service bean's list.
		if (contactList == null)
		{
			contactList = new ArrayList<>();
		}

		contactList.add(sosContact);

		// The tag ties the row to its own list entry, and delete removes that object from the
		// list.
		newView.setTag(sosContact);

		LOG.log(TAG, "4->" + System.currentTimeMillis());

		imgb_sos_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sos_body.removeView(newView);
				LOG.log(TAG, "5->" + System.currentTimeMillis());
				// contains and remove use SOSContact's equals, and remove drops only the first
				// matching entry.
				if (contactList.contains(newView.getTag()))
				{
					contactList.remove(newView.getTag());
					LOG.log(TAG, "6->" + System.currentTimeMillis());
				}
				LOG.log(TAG, "7->" + System.currentTimeMillis());
			}
		});
	}
	
	/**
	 * Shows an existing contact as a row without adding it to any list. Delete removes the row and
	 * removes the contact from soscontactList, the list passed in.
	 */
	private void addItem(boolean showDelete, final SOSContact sosContact, final ArrayList<SOSContact> soscontactList)
	{
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

		// inflate the xml design
		final View newView = getActivity().getLayoutInflater().inflate(R.layout.sos_item, sos_body, false);

		TextView txtv_sos_name = (TextView) newView.findViewById(R.id.txt_sos_name);
		final TextView txtv_sos_mobno = (TextView) newView.findViewById(R.id.txt_sos_mobno);

		ImageButton imgb_sos_delete = (ImageButton) newView.findViewById(R.id.imgb_sos_delete);

         /* Setting the Data in XML */
		txtv_sos_name.setText(sosContact.getName());
		txtv_sos_mobno.setText(sosContact.getPhno());
		if (!showDelete)
		{
			imgb_sos_delete.setVisibility(View.INVISIBLE);
		}

		sos_body.addView(newView);

		LOG.log(TAG, "3->" + System.currentTimeMillis());

		newView.setTag(sosContact);

		LOG.log(TAG, "4->" + System.currentTimeMillis());

		imgb_sos_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sos_body.removeView(newView);
				LOG.log(TAG, "5->" + System.currentTimeMillis());
				if (soscontactList.contains(newView.getTag()))
				{
					soscontactList.remove(newView.getTag());
					LOG.log(TAG, "6->" + System.currentTimeMillis());
				}
				LOG.log(TAG, "7->" + System.currentTimeMillis());
			}
		});
		
	}

	/**
	 * Reloads detailsDesc and contactList for serviceID from the saved service array. A
	 * non-numeric serviceID such as "NA" throws NumberFormatException, which the catch below
	 * absorbs.
	 */
	private void getAPIData()
	{
		if (!mSharedPreferences.getString("total_service_pref", "NA").equalsIgnoreCase("NA"))
		{
			HashMap<Integer, MSServiceBean> savedServices;
			try
			{
				savedServices = getServiceAlreadysaved(mSharedPreferences);
				if (savedServices != null && savedServices.size() > 0)
				{
					MSServiceBean mssb = savedServices.get(Integer.parseInt(serviceID));
					if (mssb != null)
					{
						detailsDesc = mssb.getDetaildesc();
						if (mssb.getSosContactList() != null)
						{
							contactList = mssb.getSosContactList();
						}
					} else
					{
						// Leaves the fields untouched when no bean has this id.
						return;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps each saved service's id to its bean. When two entries share an id, the later one wins.
	 * Returns null if the preference is missing or not valid JSON, and an empty map for an empty
	 * array.
	 */
	private HashMap<Integer, MSServiceBean> getServiceAlreadysaved(SharedPreferences mSharedPreferences)
	{
		HashMap<Integer, MSServiceBean> oldMsServiceMap = new HashMap<>();
		if (!mSharedPreferences.getString("total_service_pref", "NA").equalsIgnoreCase("NA"))
		{
			try
			{
				JSONArray services = new JSONArray(mSharedPreferences.getString("total_service_pref", "NA"));
				if (services != null && services.length() > 0)
				{
					for (int i = 0; i < services.length(); i++)
					{
						JSONObject serviceJson = services.getJSONObject(i);
						MSServiceBean msb = new Gson().fromJson(serviceJson.toString(), MSServiceBean.class);
						oldMsServiceMap.put(msb.getMsserviceid(), msb);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		} else
		{
			return null;
		}
		return oldMsServiceMap;
	}

	/**
	 * Returns null when nothing is saved, the JSON cannot be parsed, or no bean has this id.
	 */
	private MSServiceBean getServiceByID(Integer aServiceID, SharedPreferences mSharedPreferences)
	{
		HashMap<Integer, MSServiceBean> savedServices;
		savedServices = getServiceAlreadysaved(mSharedPreferences);
		if (savedServices == null || savedServices.size() <= 0)
		{
			return null;
		}
		MSServiceBean mssb = savedServices.get(aServiceID);
		if (mssb != null)
		{
			return mssb;
		}
		return null;
	}

	/**
	 * Requests read user contacts permission
	 */
	private void getPermissionToReadUserContacts()
	{
		// Always check for permission (even if permission has already been granted) since the user
		// can revoke permissions at any time through Settings
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		{

			// The permission is NOT already granted; the rationale result is not used
			shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
			// This will show the standard permission request dialog UI
			requestPermissions(new String[]{ Manifest.permission.READ_CONTACTS }, READ_CONTACTS_PERMISSIONS_REQUEST);
		} else
		{
			// Permission has already been granted
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// Runs straight away when the permission is already held; otherwise the picker opens
			// from onRequestPermissionsResult.
			startActivityForResult(intent, CONTACT_INTENT_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST)
		{
			// A cancelled request comes back with an empty array and so goes to the denied branch.
			if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				// We can now safely use the API we requested access to
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, CONTACT_INTENT_REQUEST_CODE);
			}
			else
					{
				// Permission was denied or request was cancelled
				LOG.toast(getActivity(), "Permission required to read contacts!");
			}

		}
		else
		{
			// Other request codes are passed on to the default handling.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
