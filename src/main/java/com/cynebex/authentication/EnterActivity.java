/*
 * Runs the app's entry screen, which routes the user to sign-in, sign-up, Facebook registration or
 * a skip straight to the main screen. On creation, init binds the views and walks a chain of
 * runtime permission requests (phone state, contacts, location, overlay) that ends by reading the
 * device location into latitude and longitude. The Facebook path runs from onFBLogin through a
 * Graph "me" request and getUserInfo, which fills the profile fields, then postOnFB, which asks
 * for a mobile number in a dialog whose answer arrives by broadcast at br. sendData then turns
 * those shared fields into a JSON registration request, and RegisterTask posts it. On a success
 * code, RegisterTask saves the returned profile in shared preferences and opens the main screen.
 * onResume skips this screen once a user_id is stored, and every Facebook result must reach
 * callbackmanager through onActivityResult.
 */
package com.cynebex.authentication;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.cynebex.bean.Register;
import com.cynebex.bean.Socialdata;
import com.cynebex.bean.UserProfile;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DetectNFC;
import com.cynebex.common.DevInfo;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.GetGCM;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.Validation;
import com.cynebex.common.WarningDialog;
import com.cynebex.keycut.FeatureActivity;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG="EnterActivity";
	/**
	 * Request codes that tie each permission prompt to its branch in onRequestPermissionsResult.
	 */
	private static final int READ_LOCATION_PERMISSIONS_REQUEST = 1;
	private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 2;
	private static final int READ_PHONE_STATE_PERMISSIONS_REQUEST = 3;
	/**
	 * Used as the activity request code for the overlay settings screen; onActivityResult matches
	 * it to carry on with reading the location.
	 */
	private static final int READ_OVERLAY_PERMISSIONS_REQUEST = 4;

	private Toolbar mToolbar;
	private ActionBar actionBar;
	private Button btn_start_facebook;
	private Button skip;

	/**
	 * Holds the JSON from the last sendData call.
	 */
	String strRequest=null;
	/**
	 * Both coordinates stay at DEFAULT_DOUBLE until getLocationInfo gets a fix; sendData only
	 * sends a location when both differ from that default and from 0.
	 */
	private double latitude = ConstantUtil.DEFAULT_DOUBLE;
	private double longitude = ConstantUtil.DEFAULT_DOUBLE;

	// Login form
	private Button signin;
	private TextView showtext,signup;
	private LinearLayout text_with_button;

	boolean nfc_supported=false;
	private SharedPreferences mSharedPreferences;

	/**
	 * Static and created in onCreate; the Facebook login callbacks are registered on it, and
	 * onActivityResult forwards results to it so those callbacks fire.
	 */
	public static CallbackManager callbackmanager;
	Set<String> accessTokenPermission;
	String strAccessToken=null;
	Date accessTokenExpiresDate=null;
	/**
	 * Profile fields default to "NA" and keep that value when the Graph response lacks the key, so
	 * "NA" can be sent to the server as is.
	 */
	String user_id="NA";
	String fullName="NA";
	String email="NA";
	String gender="NA";
	String birthday="NA";
	String last_update="NA";
	/**
	 * Raw text of the Graph response, sent as the social record's raw data.
	 */
	private String jsonresult;

	GPSTracker gps;
	Context context;
	/**
	 * Empty until the first onResume registers with GCM; later resumes of this instance reuse the
	 * stored id.
	 */
	String regId;


	@Override
	protected void onCreate(Bundle savebundle){

		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savebundle);
		// The Facebook SDK must be initialized before LoginManager or CallbackManager are used
		// below.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_start);
		// MODE_PRIVATE is 0, so the sum is simply the multi-process flag with private access.
		mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
				"com.cynebex.keycut", Context.MODE_MULTI_PROCESS+Context.MODE_PRIVATE);
		// init also starts the permission chain or the direct location read, so it runs before the
		// NFC check and the callback manager setup.
		init();
		if (DetectNFC.returnNFCState(this) == ConstantUtil.NFC_NOT_SUPPORTED) {
			nfc_supported = false;
		} else {
			nfc_supported = true;
		}
		printHashKey();
		// Login starts only from a button click, so the manager exists before any Facebook result
		// can arrive.
		callbackmanager = CallbackManager.Factory.create();

	}
	/**
	 * Logs a Base64 SHA digest of each signing certificate of the package; if the package or the
	 * algorithm is not found, nothing is logged.
	 */
	private void printHashKey() {

		// Print out the key hash
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.cynebex.keycut",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				LOG.log("EnterActivity","KeyHash: "+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

	}

	/**
	 * Binds the toolbar, the Facebook, sign-in, sign-up and skip controls to this listener, then
	 * gets the location.
	 */
	private void init() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_start_include);
		setSupportActionBar(mToolbar);
		actionBar=getSupportActionBar();
		actionBar.setTitle("");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.dark_statusbar_grey));
		}

		// FB Login
		btn_start_facebook = (Button) findViewById(R.id.btn_start_facebook);
		btn_start_facebook.setOnClickListener(this);

		// Login form
		text_with_button = (LinearLayout) findViewById(R.id.len_text_with_button);
		// The sign-in button and its texts live inside the included container, so they are looked
		// up through it.
		signin = (Button) text_with_button.findViewById(R.id.btn_signin);
		signin.setOnClickListener(this);
		signin.setText(getResources().getString(R.string.signin));

		showtext = (TextView) text_with_button.findViewById(R.id.txtv_showtext);
		showtext.setText(getResources().getString(R.string.show_text));

		signup = (TextView) text_with_button.findViewById(R.id.txtv_signup);
		signup.setText(getResources().getString(R.string.signup));
		signup.setOnClickListener(this);

		skip = (Button) findViewById(R.id.btn_start_skip);
		skip.setOnClickListener(this);
		// Below API 23 permissions are granted at install time, so the location is read directly;
		// from API 23 on it is read only at the end of the permission chain.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			getLocationInfo();
		}else{
			getPermissionState();
		}
	}

	@Override
	public void onClick(View v) {
		// Sign-in and sign-up pass the caller's name and finish this screen, so back does not
		// return here.
		switch (v.getId()) {
		case R.id.btn_signin:
			Intent signin=new Intent(this, SigninActivity.class);
			signin.putExtra("CLASSNAME", "EnterActivity");
			startActivity(signin);
			finish();
			break;
		case R.id.txtv_signup:
			Intent signup=new Intent(this, SignupActivity.class);
			signup.putExtra("CLASSNAME", "EnterActivity");
			startActivity(signup);
			finish();
			break;
		case R.id.btn_start_facebook:
			onFBLogin(); 
			break;
		case R.id.btn_start_skip:
			// Close last activity, stop all its functions and start new activity
			goToMainActivityViaSkip();
			LOG.log("EnterActivity", "skip");
			break;
		}
	}

	// Facebook part
	private void onFBLogin() {
		// Starts the login with read permissions, then registers the callback; the result only
		// reaches it later, when onActivityResult hands it to callbackmanager.
		LoginManager.getInstance().logInWithReadPermissions(this, 
				Arrays.asList("public_profile","user_friends","email","user_birthday"));

		LoginManager.getInstance().registerCallback(callbackmanager, 
				new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				LOG.log(TAG, "On Success");
				AccessToken accesstoken = loginResult.getAccessToken();

				// The token's value, expiry and permissions are kept in fields because sendData
				// reads them after the mobile number is entered.
				if(accesstoken!=null){

					strAccessToken=accesstoken.getToken();
					accessTokenExpiresDate=accesstoken.getExpires();
					accessTokenPermission=accesstoken.getPermissions();
					LOG.log(TAG, "Access token received");
					LOG.log(TAG, "Access token expairesDate"+accessTokenExpiresDate);
					LOG.log(TAG, "Access token permission"+accessTokenPermission);

					// Asks the Graph API for the user's own profile; only the listed fields are
					// requested, and a response without an error goes on to getUserInfo.
					GraphRequest request = GraphRequest.newMeRequest(
							accesstoken,
							new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject object,GraphResponse response) {
									if(response.getError()!=null){
										LOG.log(TAG, "Error");
									}else{
										LOG.log(TAG, "Success");
										getUserInfo(object);
									}
								}
							});

					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,name,email,gender,birthday,updated_time");
					request.setParameters(parameters);
					request.executeAsync();
				}

			}

			@Override
			public void onCancel() {
				LOG.log(TAG, "On Cancel");
			}

			@Override
			public void onError(FacebookException exception) {
				LOG.log(TAG, "On Error");
				exception.printStackTrace();
				// On an authorization error while a token is still current, logs out and starts
				// the login again; any other error, or an authorization error with no token, ends
				// the flow here.
				if (exception instanceof FacebookAuthorizationException) {
					if (AccessToken.getCurrentAccessToken() != null) {
						// Log out it if there was an authorization problem
						LoginManager.getInstance().logOut();
						LOG.log(TAG, "Again login");
						onFBLogin();
					}
				} 
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to callbackmanager first, so Facebook login results are handled
		// whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook activity code
		callbackmanager.onActivityResult(requestCode, 
				resultCode, data);
		// Returning from the overlay settings screen continues to the location read whether or not
		// the user granted the overlay.
		if (requestCode == READ_OVERLAY_PERMISSIONS_REQUEST) {
			getLocationInfo();
		}
	}

	/**
	 * The dialog does not return the number; its input comes back as a "com.cynebex.inputpressed"
	 * broadcast handled by br, which is only registered while this screen is resumed.
	 */
	private void askForMobileNumber() {
		WarningDialog.getInput(this, getResources().getString(R.string.app_name), "Enter Mobile No.",
				getResources().getString(R.string.dialog_pobttnok),
				getResources().getString(R.string.dialog_ngtbtn),
				R.drawable.ic_launcher,InputType.TYPE_CLASS_PHONE,R.string.signup_mobile,10,InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * The skip flag is written after finish(); finish only schedules the close, so the commit
	 * still runs.
	 */
	private void goToMainActivityViaSkip() {
		Intent bn = new Intent(this,mainScreen(mSharedPreferences));
		bn.putExtra("CLASSNAME", "EnterActivity");
		startActivity(bn);
		finish();
		registerLoginAlreadySkip();
	}

	private void registerLoginAlreadySkip() {
		SharedPreferences.Editor e = mSharedPreferences.edit();
		e.putBoolean("login_already_skip", true);
		e.commit();
	}

	// method to retrieve different information's of user's facebook account
	private void getUserInfo(JSONObject object) {
		// A null object is ignored. A JSONException stops before postOnFB, so the mobile number
		// dialog is not shown.
		if(object!=null){
			try {
				jsonresult = String.valueOf(object);
				LOG.log(TAG, "JSON Result " + jsonresult);

				if(object.has("id")){
					user_id=object.getString("id");
					LOG.log(TAG, "User ID " + user_id);
				}
				if(object.has("name")){
					fullName=object.getString("name");  
					LOG.log(TAG, "Full Name " + fullName);
				}
				if(object.has("email")){
					email=object.getString("email");  
					LOG.log(TAG, "Email " + email);
				}
				if(object.has("gender")){
					gender=object.getString("gender");  
					LOG.log(TAG, "Gender " + gender);
				}
				if(object.has("birthday")){
					birthday=object.getString("birthday");  
					LOG.log(TAG, "Birthday " + birthday);
				}
				if(object.has("updated_time")){
					last_update=object.getString("updated_time");  
					LOG.log(TAG, "Last updates " + last_update);
				}
				// Continues the chain to the publish permission check and then the mobile number
				// dialog.
				postOnFB();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	// Asks for the publish permission if missing, then asks for the mobile number
	private void postOnFB(){
		// With publish_actions already granted the dialog opens at once; otherwise publish
		// permissions are requested first.
		AccessToken currentaccessToken = AccessToken.getCurrentAccessToken();
		if(currentaccessToken!=null){
			LOG.log(TAG, "profile not null");
			if(currentaccessToken.getPermissions().contains("publish_actions")){
				LOG.log(TAG, "permission contain publish_permission");
				askForMobileNumber();
			}else{


				Toast.makeText(this, "Publish permission is required to fb post", Toast.LENGTH_SHORT).show();
				List<String> permissions = Arrays.asList("publish_actions");
				LoginManager.getInstance().logInWithPublishPermissions(this, permissions);
				LoginManager.getInstance().registerCallback(callbackmanager, 
						new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						LOG.log(TAG, "On Success");
						AccessToken accessToken = AccessToken.getCurrentAccessToken();
						Set<String> grantedPermission =  accessToken.getPermissions();
						LOG.log(TAG, "grantedPermission "+grantedPermission);
						if(grantedPermission.contains("publish_actions")){
							LOG.log(TAG, "try to post");
							askForMobileNumber();
						}
					}

					@Override
					public void onCancel() {
						LOG.log(TAG, "on cancel");
						// Cancelling the publish prompt still leads to the mobile number dialog,
						// so registration can go on without it.
						askForMobileNumber();
					}

					@Override
					public void onError(FacebookException exception) {
						LOG.log(TAG, "on error");
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receiver
		registerReceiver(br, new IntentFilter("com.cynebex.inputpressed"));
		LOG.log(TAG, mSharedPreferences.getString("user_id", "NA"));
		// A stored user_id other than "NA" means a registration already succeeded
		// (saveResponseData writes it), so this screen is skipped.
		if (!mSharedPreferences.getString("user_id", "NA").equals("NA")) {
			goToKeyCutActivity();
		}
		context = getApplicationContext();
		GetGCM getGCM=new GetGCM(context);
		if (TextUtils.isEmpty(regId)) {
			// Registration is not present, register now with GCM
			regId = getGCM.registerGCM();
			LOG.log("EnterActivity", "GCM RegId: "+regId);

		}else {
			LOG.log("EnterActivity", "Already Registered with GCM Server!");
		}
	}

	/**
	 * Creates a new tracker on each call; coordinates are taken only when GPS is supported and a
	 * location is available, otherwise the fields keep their previous values.
	 */
	private void getLocationInfo() {
		gps = new GPSTracker(EnterActivity.this);
		if (gps.isGetGPSSupported()) {
			if (gps.canGetLocation()) {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude(); // return longitude
				LOG.log("EnterActivity", latitude+"");
				LOG.log("EnterActivity", longitude+"");
			}
		}
	}
	@Override
	protected void onPause() {
		// Unregister the receiver so that it does not leak
		super.onPause();
		try {
			// Exceptions, such as a receiver that is not registered, are printed and ignored so
			// onPause always completes.
			unregisterReceiver(br);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	BroadcastReceiver br=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Check if the broadcast comes from the mobile number input dialog
			String action = intent.getAction();
			if (action.equals("com.cynebex.inputpressed")) {
				// When WarningDialog.optionSelected2 is set, the INPUTVALUE extra is validated;
				// otherwise a toast says the mobile number is mandatory and the dialog is not
				// reopened.
				if(WarningDialog.optionSelected2){
					mobileNoEnter=intent.getStringExtra("INPUTVALUE"); 
					// An empty or invalid number shows a toast and reopens the dialog, so the loop
					// runs until a valid number is sent or the flag is unset.
					int isMobileValid=Validation.mobileValidation(mobileNoEnter);
					if(isMobileValid==ConstantUtil.MOBILE_EMAPTY){
						LOG.toast(getApplicationContext(),getResources().getString(R.string.signup_mobile)+" is required!");
						askForMobileNumber(); 
					}else if(isMobileValid==ConstantUtil.MOBILE_INVALID){
						LOG.toast(getApplicationContext(),getResources().getString(R.string.invalid_mobile));
						askForMobileNumber();
					}else{
						sendData(mobileNoEnter);
					}
				}else{
					LOG.toast(EnterActivity.this,getResources().getString(R.string.mobile_mandatory));
				}
			}
		}
	};
	String mobileNoEnter=null;

	/**
	 * Builds the Register bean from the Facebook fields, the location and the device info, then
	 * serializes it with Gson and posts it in the background.
	 */
	private void sendData(String mobileNo) {
		//  registeration api
		Register register=new Register();
		register.setApppin("YOUR_APP_PIN");
		register.setCheckBit("YOUR_CHECK_BIT");
		// Example: latitude 12.5 and longitude 77.25 give the location string "12.5,77.25"; a 0 or
		// default coordinate leaves the location unset.
		if((latitude!= ConstantUtil.DEFAULT_DOUBLE) && (longitude!=ConstantUtil.DEFAULT_DOUBLE) && (latitude!=0) && (longitude!=0))
			register.setLocation(latitude+","+longitude);
		UserProfile userProfile=new UserProfile();
		userProfile.setFullName(fullName);
		userProfile.setEmail(email);
		if (!TextUtils.isEmpty(mobileNo))
			userProfile.setMobile(mobileNo);
		// Sets the shared static flag for the whole app, not just this request, before copying it
		// into the profile.
		ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN = true;
		userProfile.setSocialConnected(ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN);
		register.setDevice(DevInfo.getAllDeviceInfo(this));
		Socialdata socialdata=new Socialdata();
		socialdata.setSocialTypeId(ConstantUtil.MYSWITCH_SOCIAL_TYPEID);
		socialdata.setSocialTypeName("FACEBOOK");
		socialdata.setUserId(user_id);
		socialdata.setToken1(strAccessToken);
		socialdata.setFullName(fullName);
		socialdata.setEmail(email);
		if (!TextUtils.isEmpty(mobileNo))
			socialdata.setMobile(mobileNo);
		socialdata.setDob(birthday);
		// The expiry date comes from the login's onSuccess, which runs before the chain that
		// reaches this method.
		socialdata.setToken1Expiry(accessTokenExpiresDate.toString());
		socialdata.setSex(gender);
		socialdata.setRawDate(jsonresult);
		userProfile.setSocialdata(socialdata);
		register.setUserProfile(userProfile);
		// Gson turns the nested Register, UserProfile and Socialdata beans into one JSON object.
		strRequest = new Gson().toJson(register);
		if (strRequest != null) {
			// Asyn task
			new RegisterTask()
			.execute(strRequest);
		}
	}
	/**
	 * Shows a modal progress dialog, sends the JSON through NetworkUtilities.signup off the main
	 * thread, then reads the reply back on the main thread.
	 */
	public class RegisterTask extends AsyncTask<String, Void, String> {

		public ProgressDialog Dialog = new ProgressDialog(EnterActivity.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getResources().getString(R.string.processing));
			// The dialog cannot be cancelled or touched away, so the user waits until
			// onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			if (params[0] != null) {
				LOG.log(TAG, "Sending request");
				return NetworkUtilities.signup(params[0]);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			try {
				// A null or empty reply, or a reply missing "code" or "msg" (which throws in
				// getString), shows the server-not-found toast.
				if (result != null && result.length() > 0) {
					LOG.log(TAG, result);
					JSONObject resultObj = new JSONObject(result);
					String msgCode = resultObj.getString("code");
					String msg = resultObj.getString("msg");
					// Only code "000" counts as success; any other code just shows the server's
					// message and stays on this screen.
					if (msgCode.equals("000")) {
						// display
						LOG.toast(EnterActivity.this, msg);
						// The profile is saved before navigation, so the next onResume finds
						// user_id and skips this screen.
						if (resultObj.has("data")) saveResponseData(resultObj.getJSONObject("data"));
						// go to next activity
						goToKeyCutActivity();
					} else {
						// error occured
						// msg print
						LOG.toast(EnterActivity.this, msg);
					}
				} else {
					Toast.makeText(EnterActivity.this, getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(EnterActivity.this, getResources().getString(R.string.server_notfound), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Copies each key the server sent into preferences under its own name, for example "userId" to
	 * "user_id" and "createPswd" to "create_pwd"; absent keys keep their old values.
	 */
	private void saveResponseData(JSONObject data) {
		if (data!=null){
			LOG.log(TAG, "user profile "+data.toString());
			try {
				SharedPreferences.Editor e = mSharedPreferences.edit();
				if (data.has("userId")){
					e.putString("user_id", data.getString("userId"));
				}
				if (data.has("verified")){
					e.putInt("verified", data.getInt("verified"));
				}
				if (data.has("createPswd")){
					e.putBoolean("create_pwd", data.getBoolean("createPswd"));
				}
				if (data.has("fullName")){
					e.putString("fullname", data.getString("fullName"));
				}
				if (data.has("email")){
					e.putString("email", data.getString("email"));
				}
				if (data.has("mobile")){
					e.putString("mobile", data.getString("mobile"));
				}
				if (data.has("dob")){
					e.putString("dob", data.getString("dob"));
				}
				if (data.has("sex")){
					e.putString("sex", data.getString("sex"));
				}
				if(data.has("refrelCode")){
					e.putString("refrelcode", data.getString("refrelCode"));
				}
				
				// commit writes synchronously, so the read-backs below already see the new values.
				e.commit();
				LOG.log(TAG, mSharedPreferences.getString("user_id", "NA"));
				LOG.log(TAG, mSharedPreferences.getInt("verified", -1)+"");
				LOG.log(TAG, mSharedPreferences.getBoolean("create_pwd", false)+"");
				LOG.log(TAG, mSharedPreferences.getString("fullname", "NA"));
				LOG.log(TAG, mSharedPreferences.getString("email", "NA"));
				LOG.log(TAG, mSharedPreferences.getString("mobile", "NA"));
				LOG.log(TAG, mSharedPreferences.getString("dob", "NA"));
				LOG.log(TAG, mSharedPreferences.getString("sex", "NA"));
				LOG.log(TAG, mSharedPreferences.getString("refrelcode", "NA"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/** The one choice for every way in to the main screen: the feature screen until it has been viewed once. */
	static Class<?> mainScreen(SharedPreferences prefs) {
		// Example: on a fresh install the flag reads false, so FeatureActivity opens; this class
		// only reads the flag and never sets it.
		return prefs.getBoolean("is_feature_activity_viewed", false) ? KeyCutActivity.class : FeatureActivity.class;
	}

	/**
	 * The target comes from mainScreen, so it is FeatureActivity until the feature screen has been
	 * viewed.
	 */
	private void goToKeyCutActivity() {
		Intent bn = new Intent(this,mainScreen(mSharedPreferences));
		bn.putExtra("CLASSNAME", "EnterActivity");
		startActivity(bn);
		finish();
	}

	/**
	 * Set by the first back press and cleared two seconds later.
	 */
	boolean doubleBackToExitPressedOnce=false;
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms leaves the screen; the first press only shows a toast and
		// arms the flag.
		if(doubleBackToExitPressedOnce){
			super.onBackPressed();
			return;
		}
		this.doubleBackToExitPressedOnce=true;
		LOG.toast(this,getResources().getString(R.string.back_msg));
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;
			}
		}, 2000);
	}

	/**
	 * First link of the permission chain: each step either requests its permission and waits for
	 * onRequestPermissionsResult, or goes straight on to the next step.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void getPermissionState() {
		int permissionCheck = ContextCompat.checkSelfPermission(EnterActivity.this,
				android.Manifest.permission.READ_PHONE_STATE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) 
		{
			shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE);
			requestPermissions(
					new String[]{android.Manifest.permission.READ_PHONE_STATE},
					READ_PHONE_STATE_PERMISSIONS_REQUEST);
		} else {
			getPermissionToReadUserContacts();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void getPermissionToReadUserContacts() {
		int hasReadContactsPermission = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.READ_CONTACTS);
		if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
			shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS);
			requestPermissions(
					new String[]{android.Manifest.permission.READ_CONTACTS},
					READ_CONTACTS_PERMISSIONS_REQUEST);
		} else {
			getPermissionTogetLocation();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void getPermissionTogetLocation() {
		int hasACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		int hasACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// The request is made only when both location permissions are missing; either one granted
		// moves on to the overlay check.
		if (hasACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED&&
				hasACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			requestPermissions(
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
					READ_LOCATION_PERMISSIONS_REQUEST);
		} else {
			checkdrawPermission();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void checkdrawPermission() {
		// Without the overlay permission, opens the system settings screen for this package and
		// waits for onActivityResult.
		if(!Settings.canDrawOverlays(this)){
			// ask for setting
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			try {
				startActivityForResult(intent, READ_OVERLAY_PERMISSIONS_REQUEST);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				getLocationInfo();
			}
		}else{
			getLocationInfo();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		if (requestCode == READ_PHONE_STATE_PERMISSIONS_REQUEST) {
			// Check if the only required permission has been granted
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getPermissionToReadUserContacts();
			} else {
				getPermissionToReadUserContacts();
			}

		}else if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
			// Check if the only required permission has been granted
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getPermissionTogetLocation();
			} else {
				getPermissionTogetLocation();
			}

		}else if (requestCode == READ_LOCATION_PERMISSIONS_REQUEST) {
			// Check if the only required permission has been granted
			if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
				getLocationInfo();
				checkdrawPermission();
			} else {
				checkdrawPermission();
			}

		}else if(requestCode==READ_OVERLAY_PERMISSIONS_REQUEST){

			Settings.canDrawOverlays(this);

		}else {
			// Unknown request codes go to the default handling, so fragments or libraries still
			// get their results.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
