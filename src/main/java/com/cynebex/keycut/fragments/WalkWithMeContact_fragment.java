/*
 * Keeps a list of emergency contacts, plus the user's own name, own number and a message, in
 * shared preferences. onCreateView rebuilds the form and one row per stored contact through
 * addItem. The contact icon opens the system contact picker, asking for READ_CONTACTS first on M
 * and later. onActivityResult reads the picked contact's name and first phone number and adds a
 * row. Submit checks the form, saves everything as JSON and text, and, when the checkbox allows it
 * and a connection exists, sends each contact a notice through InformAddedContact with the current
 * location.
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

public class WalkWithMeContact_fragment extends Fragment implements
		View.OnClickListener,AddContactResponseListner {

	private static final String TAG = "WalkWithMeContact_fragment";

	private EditText sos_ownName, sos_ownMobile, sos_msg;
	private CheckBox sos_alertcheck;
	private ImageButton sos_contact;
	private TextView sos_addmobmsg;
	private Button sos_cancel, sos_submit;
	private LinearLayout sos_body;
	/**
	 * Request code that onActivityResult matches against the picker result; permission requests
	 * use READ_CONTACTS_PERMISSIONS_REQUEST instead.
	 */
	private int CONTACT_INTENT_REQUEST_CODE = 100;
	/**
	 * Mirrors the rows in sos_body: addItem appends one SOSContact per row and tags the row with
	 * it, and a row's delete button removes both. Submit serializes the whole list.
	 */
	private ArrayList<SOSContact> contactList = new ArrayList<SOSContact>();
	private SharedPreferences mSharedPreferences;
	private ConnectionDetector cd;
	/**
	 * Changed only by clicks on the alert checkbox, so until the first click submit behaves as if
	 * notification is on.
	 */
	private boolean isNotify=true;
	/**
	 * Keep ConstantUtil.DEFAULT_DOUBLE until a GPS fix is read on submit; as fields they keep the
	 * last fix when a later submit gets none.
	 */
	private double latitude=ConstantUtil.DEFAULT_DOUBLE,longitude=ConstantUtil.DEFAULT_DOUBLE;
	GPSTracker gps;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sos, container, false);

		sos_ownName = (EditText) v.findViewById(R.id.edtv_sos_ownName);
		sos_ownMobile = (EditText) v.findViewById(R.id.edtv_sos_ownMobile);
		sos_msg = (EditText) v.findViewById(R.id.edtv_sos_msg);
		// Typed message text is upper-cased as it is entered.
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
		// One named preferences file holds every key this fragment reads and writes: own_name,
		// own_mobile_number, walkwithme_message and walkwithme_contact.
		mSharedPreferences = AwesomeApplication
				.get()
				.getSharedPreferences(
						"com.cynebex.keycut",
						Context.MODE_MULTI_PROCESS);
		sos_msg.setText(mSharedPreferences.getString(
				"walkwithme_message", "Track me live"));
		// "NA" marks a missing value, and the check ignores case, so a stored name of "na" also
		// leaves the field blank.
		String ownName = mSharedPreferences.getString("own_name",
				"NA");
		String ownMobile = mSharedPreferences.getString(
				"own_mobile_number", "NA");
		if (!ownName.equalsIgnoreCase("NA")) {
			sos_ownName.setText(ownName);
		}
		if (!ownMobile.equalsIgnoreCase("NA")) {
			sos_ownMobile.setText(ownMobile);
		}
		// contactList belongs to the fragment instance and outlives its view, so a recreated view
		// would otherwise append every stored contact a second time.
		contactList.clear();
		if (!mSharedPreferences.getString("walkwithme_contact",
				"NA").equals("NA")) {
			Gson mGson = new Gson();
			// The TypeToken subclass keeps the generic type, so Gson builds SOSContact objects
			// rather than generic maps.
			Type contactListType = new TypeToken<ArrayList<SOSContact>>() {
			}.getType();
			ArrayList<SOSContact> list = mGson
					.fromJson(
							mSharedPreferences.getString(
									"walkwithme_contact", "NA"),
							contactListType);
			if (list.size() > 0) {
				LOG.log(TAG, list.toString());
				for (int k = 0; k < list.size(); k++) {

					// addItem both draws the row and appends to contactList, so the restored list
					// is the one saved again on submit.
					addItem(true, list.get(k).getName(), list.get(k).getPhno());

				}
			}

		}

		return v;
	}

	@Override
	public void onClick(View v) {
		cd = new ConnectionDetector(getActivity());

		switch (v.getId()) {
		case R.id.imgb_sos_contact:
			// Below M, READ_CONTACTS is granted at install, so the picker opens at once; on M and
			// later it goes through the runtime check.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent,
						CONTACT_INTENT_REQUEST_CODE);
			} else {
				getPermissionToReadUserContacts();
			}
			break;
		case R.id.txtv_sos_addmobmsg:
			// Opens the system screen for creating a contact; no result comes back here, so the
			// new contact must then be chosen with the picker.
			startActivity(new Intent(Intent.ACTION_INSERT,
					ContactsContract.Contacts.CONTENT_URI));

			break;
		case R.id.btn_sos_submit:
			String ownName = sos_ownName.getText().toString();
			String ownMobile = sos_ownMobile.getText().toString();

			// Saving needs at least one contact and a name and number that are not blank.
			// Whitespace-only input counts as empty, but the untrimmed text is what gets stored.
			if (contactList.size() > 0 && !ownName.trim().isEmpty()
					&& !ownMobile.trim().isEmpty()) {
				Gson gson = new Gson();
				
				// Replaces the stored list as a whole, so rows deleted in the UI leave storage
				// only at this point.
				String contactJson = gson.toJson(contactList);
				sos_ownName.setError(null);
				sos_ownMobile.setError(null);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putString("walkwithme_contact", contactJson);
				// An empty message falls back to "Track me live", the same default used when the
				// form is filled.
				if (!sos_msg.getText().toString().isEmpty()) {
					mEditor.putString("walkwithme_message", sos_msg
							.getText().toString());
				} else {
					mEditor.putString("walkwithme_message",
							"Track me live");
				}
				mEditor.putString("own_name", ownName);
				mEditor.putString("own_mobile_number", ownMobile);
				// commit writes synchronously, so the values are stored before the toast and any
				// network call.
				mEditor.commit();
				Toast.makeText(getActivity(), R.string.sos_save_confirmation,
						Toast.LENGTH_SHORT).show();

				// Preferences are already saved at this point; the notice is sent only when the
				// checkbox allows it and a connection is detected.
				if (isNotify) {
					if (cd.isConnectingToInternet()) {
						gps = new GPSTracker(getActivity());
						// check if GPS enabled
						if (gps.isGetGPSSupported() && gps.canGetLocation()) {

							latitude = gps.getLatitude();
							longitude = gps.getLongitude();

							LOG.log("KeyCutApplication", latitude + "");
							LOG.log("KeyCutApplication", longitude + "");
						}

						InformAddedContact mInformAddedContact=new InformAddedContact(getActivity());
						mInformAddedContact.callApi(latitude, longitude, generateReciepentMsg("I have added you in my emergency contact list.", ownName, ownMobile),  generateReciepentList(contactList));
						mInformAddedContact.setAddContactResponseListner(this);
					} else {
						LOG.toast(getActivity(), getResources().getString(
								R.string.internet_error_heading));
					}
				}
			}

			else {
				// Each failing check is reported independently, so a blank name, a blank number
				// and an empty list can all show at once.
				if (ownName.trim().isEmpty()) {
					sos_ownName.setError(getResources().getString(
							R.string.name_can_not_empty));

				}
				if (ownMobile.trim().isEmpty()) {
					sos_ownMobile.setError(getResources().getString(
							R.string.mobile_can_not_empty));
				}
				if (contactList == null || contactList.size() <= 0) {
					Toast.makeText(getActivity(), R.string.sos_save_alert,
							Toast.LENGTH_SHORT).show();
				}

			}

			break;
		case R.id.chkb_sos_alertcheck:
			if (sos_alertcheck.isChecked()) {
				isNotify = true;

			} else {
				isNotify = false;
				
			}

			break;
		case R.id.btn_sos_cancel:

			break;

		}

	}
	
	@Override
	public void addContactResponse(String msg) {
		LOG.log(TAG, "response "+msg);
		
	}

	private String generateReciepentMsg(String msg, String name, String no) {
		return msg+" -from "+ name+" ("+no+")";
	}

	/**
	 * Returns the phone numbers in list order; a null or empty list gives an empty list.
	 */
	private ArrayList<String> generateReciepentList(
			ArrayList<SOSContact> contacts) {
		ArrayList<String> list = new ArrayList<String>();
		if (contacts != null && contacts.size() > 0) {
			for (SOSContact c : contacts) {
				list.add(c.getPhno());
			}
		}
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results are handled, and a cancelled pick, which is not RESULT_OK, adds
		// nothing.
		if (requestCode == CONTACT_INTENT_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(
						contactData, null, null, null, null);
				if (cursor.moveToFirst()) {
					// The contact's _ID is the key for its phone rows. HAS_PHONE_NUMBER comes back
					// as the string "1" when the contact has a number.
					String id = cursor
							.getString(cursor
									.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					String hasPhone = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					if (hasPhone.equalsIgnoreCase("1")) {
						// Selects the phone data rows whose CONTACT_ID equals the picked id. Only
						// the first row is read, so a contact with several numbers gives just one.
						Cursor phones = getActivity()
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id }, null);
						phones.moveToFirst();
						String phoneNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phones.close();
						String name = cursor
								.getString(cursor
										.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						LOG.log(TAG, "Phone No. " + phoneNumber + " name "
								+ name);

						addItem(true, name, phoneNumber);

					} else {
						Toast.makeText(getActivity(), R.string.pnone_not_found,
								Toast.LENGTH_SHORT).show();
					}

				}
				cursor.close();

			}
		}

	}

	// add items into row dynamically
	private void addItem(boolean isDelete, String name, String phNo) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing sos_body as the parent gives the row its layout params, but attachToRoot is
		// false because addView attaches it below.
		final View row_inner_holder = getActivity().getLayoutInflater()
				.inflate(R.layout.sos_item, sos_body, false);
		final TextView txt_sos_name = (TextView) row_inner_holder
				.findViewById(R.id.txt_sos_name);
		final TextView txt_sos_mobno = (TextView) row_inner_holder
				.findViewById(R.id.txt_sos_mobno);
		final ImageButton imgb_sos_delete = (ImageButton) row_inner_holder
				.findViewById(R.id.imgb_sos_delete);
		txt_sos_name.setText(name);
		txt_sos_mobno.setText(phNo);
		// INVISIBLE hides the delete button but keeps its space, so rows stay aligned.
		if (!isDelete) {
			imgb_sos_delete.setVisibility(View.INVISIBLE);
		}
		sos_body.addView(row_inner_holder);
		SOSContact c = new SOSContact();
		c.setName(name);
		c.setPhno(phNo);
		contactList.add(c);
		// The tag ties the row to its own SOSContact, and the delete listener removes that object
		// from contactList.
		row_inner_holder.setTag(c);
		imgb_sos_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sos_body.removeView(row_inner_holder);
				if (contactList.contains(row_inner_holder.getTag())) {
					contactList.remove(row_inner_holder.getTag());
				}

			}
		});
	}

	/**
	 * Launches the picker once READ_CONTACTS is held; otherwise it requests the permission, and
	 * onRequestPermissionsResult launches the picker when it is granted.
	 */
	private void getPermissionToReadUserContacts() {
		// Always check for permission (even if permission has already been granted)
		// since the user can revoke permissions at any time through Settings
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {

			// The permission is NOT already granted.
			shouldShowRequestPermissionRationale(
					Manifest.permission.READ_CONTACTS);

			// This will show the standard permission request dialog UI
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS },
					READ_CONTACTS_PERMISSIONS_REQUEST);
		} else {
			// Permission has already been granted
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent,
					CONTACT_INTENT_REQUEST_CODE);
		}
	}
	/**
	 * Request code matched in onRequestPermissionsResult to tell this request from others.
	 */
	private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
			// A grant needs exactly one result, and it must be granted; an empty array, as on an
			// interrupted request, counts as a denial.
			if (grantResults.length == 1 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission has been granted
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent,
						CONTACT_INTENT_REQUEST_CODE);
			} else {
				LOG.toast(getActivity(),"Permission required to read contacts!");
			}
		} else {
			// Other request codes are passed to the base Fragment handling.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
