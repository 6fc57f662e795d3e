/*
 * Holds constants shared across the app: the preference file name and the keys stored in it,
 * intent action and extra names, validation result codes, regex patterns for input checks, default
 * SMS texts and small numeric codes. Code on both sides of a preference, extra or broadcast reads
 * the same field, so a string changed here changes both sides at once. Every validation group uses
 * 0 for success and negative numbers for failures. The one non-final member is a mutable static
 * flag shared by all code in the process.
 */
package com.cynebex.common;

/**
 * All members are static, so the class is used by name and nothing here depends on an instance.
 */
public class ConstantUtil {

	public static final String CLASS_NAME = "class_name";
	public static final String NOTIFICATION_MSG = "notification_msg";

	// App details
	public static final String MYSWITCH_PREF = "com.cynebex.keycut";
	/**
	 * Same text as the "NA" fallback that DevInfo returns from appVersion and androidversionName,
	 * though DevInfo writes the literal rather than reading this constant, so changing it here
	 * does not change what DevInfo returns or filters.
	 */
	public static final String DEFAULT_STRING = "NA";
	/**
	 * This and DEFAULT_INTEGER are both -1, so a check against either one gives the same answer.
	 */
	public static final int DEFAULT_INT = -1;
	public static final int DEFAULT_INTEGER = -1;
	public static final int INT_VALUE_ONE = 1;
	/**
	 * A boxed Double, so comparing a value with == tests object identity rather than the number;
	 * equals compares against -1.0.
	 */
	public static final Double DEFAULT_DOUBLE = -1D;
	/**
	 * Holds the same string as MYSWITCH_PREF, but the two are separate fields, so editing one
	 * leaves the other unchanged.
	 */
	public static final String BASE_PACKAGE_NAME = "com.cynebex.keycut";
	public static final boolean DEFAULT_BOOLEAN = false;
	
	/**
	 * Not final: a mutable static that starts as false and keeps whatever any code in the process
	 * assigns; nothing here stores it in preferences, so it resets when the process restarts.
	 */
	public static boolean MYSWITCH_IS_SOCIAL_LOGIN;

	//PIN Validation result
		public static final int PIN_OK 					= 0;
		/**
		 * PIN codes follow the shared scheme of 0 for success and a distinct negative value per
		 * failure, so a caller can test result < 0 for any failure and compare the exact value to
		 * tell which check failed.
		 */
		public static final int PIN_EMPTY 				= -1;
		public static final int PIN_SIZE_LOW 			= -2;
		public static final int PIN_FORMAT_INVALID 		= -3;
		
		//NFC TAgs Validation
		public static final int MYTAGSNO_OK 			= 0;
		/**
		 * Codes repeat across fields, for example -1 means empty for MYTAGSNO, NAME, PASSWORD,
		 * EMAIL, CITY and others, so a code only has meaning together with the field whose check
		 * produced it.
		 */
		public static final int MYTAGSNO_EMPTY 			= -1;
		public static final int NAME_OK					= 0;
		public static final int NAME_EMAPTY 			= -1;
		public static final int NAME_SIZE_LOW 			= -2;
		public static final int PASSWORD_OK 			= 0;
		public static final int PASSWORD_EMAPTY 		= -1;
		public static final int PASSWORD_SIZE_LOW 		= -2;
		public static final int EMAIL_OK 				= 0;
		public static final int EMAIL_EMAPTY 			= -1;
		public static final int EMAIL_INVALID 			= -2;
		public static final int CITY_OK 				= 0;
		public static final int CITY_EMPTY 				= -1;
		public static final int ADDRESS_OK 				= 0;
		public static final int ADDRESS_EMPTY 			= -1;
		public static final int MOBILE_OK 				= 0;
		public static final int MOBILE_EMAPTY 			= -1;
		public static final int MOBILE_INVALID 			= -2;
		public static final int DOB_OK					= 0;
		public static final int DOB_EMPTY				= -1;
		public static final int DOB_INVALID				= -2;
		public static final int CODE_OK					= 0;
		public static final int CODE_EMPTY 				= -1;
		public static final int CODE_SIZE_LOW			= -2;
		public static final int CODE_FORMAT_INVALID		= -3;
		

		public static final String PARA_SERVICEID = "serviceID";
		public static final String PARA_CONTACT_ADDED_RESPONSE = "contactAddedResponse";
		public static final String PARA_CONTACT_ADDED_RESPONSE_IDENTIFIER = "contactAddedResponseIdentifier";
		
		//REGEX
			public static final String EMAIL_PATTERN 		= "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			/**
			 * Matches exactly ten digits whose first is 7, 8 or 9: a ten-digit string starting
			 * with 9 passes, while one starting with 6, one with a leading +, or one with eleven
			 * digits fails, since ^ and $ anchor the whole input.
			 */
			public static final String MOBILE_NO_PATTERN 	= "^[789]\\d{9}$"; 
	
		public static final String MYSWITCH_ACTION_EMAIL_ALERT_DISMIS = "com.cynebex.email_alert_dismis";
		
	
	public static final String MYSWITCH_APP_PIN 					= "13284";

	
	
	// SOS intent action
	public static final String SOS_ACTION = "com.cynebex.actions.keycut.SOS";

	// SOS service id
	public static final String SOS_MSSERVICETYPEID = "1";

	// Card id
	public static final String CARD_ID = "MYSWITCH_CARD123";

	// Check bit
	public static final String MYSWITCH_CHECK_BIT = "MYSWITCH123";

	// Broadcast intent actions
	public static final String MYSWITCH_WARNING_BUTTON_PRESSED_INTENT = "com.cynebex.buttonpressed";
	/**
	 * Sender and receiver must use the identical action string; a receiver whose filter is built
	 * from one of these matches only an intent carrying exactly that text.
	 */
	public static final String MYSWITCH_VERIFICATION_INTENT = "com.cynebex.verify_request";
	public static final String MYSWITCH_INPUT_DIALOG_PRESSED_INTENT = "com.cynebex.inputpressed";
	public static final String MYSWITCH_LOGOUT_BUTTON_PRESSED_INTENT = "com.cynebex.logoutpressed";
	

	
	/* ********  APP Preference  *********************/
	public static final String PREF_TOKEN 			= "token";
	/**
	 * Keys inside the shared preferences file named by MYSWITCH_PREF; DevInfo reads PREF_DEVICE_ID
	 * from that same file, so renaming a key makes earlier stored values unreachable.
	 */
	public static final String PREF_LOGINID 	 	= "loginid";
	public static final String PREF_USER_ID 	 	= "user_id";
	public static final String PREF_FULLNAME 		= "fullname";
	public static final String PREF_VERIFIED 		= "verified";
	public static final String PREF_EMAIL 			= "email";
	public static final String PREF_MOBILE 			= "mobile";
	public static final String PREF_CREATEPWD 		= "create_pwd";
	public static final String PREF_XREF_CODE		= "xref_code";
	public static final String PREF_APP_VERSION 	= "app_version";
	public static final String PREF_REFRELCODE 		= "refrelcode";
	public static final String PREF_SOCIALCONNECTED = "socialconnected";
	public static final String PREF_TRACK_KEY 		= "track_key";
	public static final String PREF_SEX 	 		= "sex";
	public static final String PREF_DOB 	 		= "dob";
	public static final String PREF_EMAIL_ALERT_SHOW_COUNT 		= "email_alert_show_count";
	public static final String PREF_SKIP_SUCCESS = "skip_success";
	public static final String PREF_IS_USER_ACCEPT_TERMS_AND_CONDITIONS = "is_user_accept_terms_and_conditions";
	
	public static final boolean DEFAULT_SOS_ALERT_OPTION = true;
	
	// EDIT FORM VALIDATION CHECK
		public static final String VALIDATION_PURPOSE_MOBILE 		= "mobile";
		public static final String VALIDATION_PURPOSE_EMAIL 		= "email";
		public static final String VALIDATION_PURPOSE_CODE 			= "code";
		public static final String VALIDATION_PURPOSE_PASSWORD 		= "password";
		public static final String VERIFICATION_TYPE 				= "verification_type";
		public static final String PREF_SOS_MESSAGE 				= "sos_message";
		public static final String PREF_WALKWITHME_MESSAGE 			= "walkwithme_message";
		public static final String PREF_PRIMARY_EMAIL 				= "primary_email";
		
		public static final String PREF_ADDED_CARD 					= "added_card";
		
		// OUTLET CATEGORIES
		public static final String PREF_ACTIVE_CATEGORY 						= "activeCategory";
		
		// LOCATION STORE IN SIGNUP FORM
		public static final String SIGNUP_LOCATION 										= "signup_location";
		public static final String PREF_SOS_OWN_NAME 									= "sos_own_name";
		public static final String PREF_SOS_OWN_MOBILE_NUMBER 							= "sos_own_mobile_number";
		
		/**
		 * These keys differ from the sos_own_ keys above, so the SOS and walk-with-me features
		 * keep separate stored name and number values.
		 */
		public static final String PREF_WALKWITHME_OWN_NAME 							= "own_name";
		public static final String PREF_WALKWITHME_OWN_MOBILE_NUMBER 					= "own_mobile_number";

		
		// Full SERVICE LIST NAME
		public static final String SERVICE_LIST = "service_list";
		
		//CARD DETAILS
		public static final String CARD_DETAILS_INTENT_PARAMETER	 = "card_details";
		
		public static final String PARA_SOSRESPONSE = "sosResponse";
		public static final String PARA_SOSRESPONSE_IDENTIFIER = "sosResponseIdentifier";
		
		public static final String PREF_SOS_ALERT_OPTION = "sos_alert_option";
		public static final String PREF_IS_ONE_CLICK_PAYMENT_ACTIVE = "isOneClickPaymentActive";
		public static final String PREF_SOS_CONTACT = "sos_contact";
		public static final String PREF_WALKWITHME_CONTACT = "walkwithme_contact";
		

		// SMS TYPE
		public static final String SMS_TYPE1=  "notify";
		public static final String SMS_TYPE2  = "emergency";
		
		
		// SMS DEFAULT MESSAGE
		public static final String SOS_DEFAULT_MESSAGE=  "I AM IN DANGER!!";
		public static final String WALK_WITH_ME_DEFAULT_MESSAGE  = "Track me live";
		public static final String NOTIFY_SMS= "I have added you in my emergency contact list.";

	// *********************************************END*********************************************************************
	public static final String PREF_ISSOS = "isSOS";
	public static final String PREF_ISWALKWITHME = "isWalkWithMe";
	/**
	 * Read by DevInfo.getAllDeviceInfo as the push key, with "" as its default; a missing or empty
	 * stored value leaves the device's push key unset.
	 */
	public static final String PREF_DEVICE_ID = "gcm_device_id";
	public static final String PREF_DISCLOSURE_T_AND_C = "disclosure_t_and_c";
	public static final String PREF_TOTAL_SERVICE_PREF = "total_service_pref";
	public static final String PREF_LOGIN_ALREADY_SKIP = "login_already_skip";
	public static final String MOBILE_TO_BE_VERIFIED 		= "mobile_to_be_verified";
	public static final String EMAIL_TO_BE_VERIFIED  		= "email_to_be_verified";
	public static final String REQUEST_KEY = "requestkey";
	
	// EmptyFields Error Msg
	public static final String EMPTY_FIELD_ERROR_MSG = " is required!";
	public static final String VERIFICATION_RESULT = "verification_result";
	
	
	// Alert type
	public static final int MYSWITCH_WARNING_QUIT = 0;
	/**
	 * Values overlap within this group: MYSWITCH_WARNING_OK and
	 * MYSWITCH_MOBILE_VERIFICATION_NEEDED are both 1, and MYSWITCH_WORNING_LOGOUT and
	 * MYSWITCH_OTP_MIN_LENGTH are both 4, so a single switch cannot list two of them as separate
	 * cases.
	 */
	public static final int MYSWITCH_WARNING_OK = 1;
	public static final int MYSWITCH_WORNING_LOGOUT = 4;
	public static final int MYSWITCH_MOBILE_VERIFICATION_NEEDED = 1;
	public static final int MYSWITCH_EMAIL_VERIFICATION_NEEDED = 2;
	public static final int MYSWITCH_WORNING_MOBILE = 3;
	public static final int MYSWITCH_OTP_MIN_LENGTH = 4;

	// VARIABLES
	public static final int NOT_VERIFIED = -10;
	/**
	 * Together with NOT_VERIFIED just above, these verification results (-10, 10, 20) do not
	 * collide with the 0, -1, -2 and -3 validation codes earlier in the class.
	 */
	public static final int MOBILE_SUCCESSFULLY_VERIFIED = 10;
	public static final int EMAIL_SUCCESSFULLY_VERIFIED = 20;

	// Action
	public static final int MYSWITCH_SOCIAL_TYPEID = 1;
	public static final String MYSWITCH_SOCIAL_TYPENAME = "FACEBOOK";
	/**
	 * Set as the OS id on every Device built by DevInfo.getAllDeviceInfo, with no check.
	 */
	public static final int MYSWITCH_OSID = 2;

	// BT KEYFOB
	public static final String PARA_BT_NAME = "para_bt_name";
	/**
	 * PARA_BT_NAME just above is the extra PlayTextToSpeechService reads; when present its text is
	 * spoken before the found message, so a name K gives "K M switch is found", and without it the
	 * service keeps the name from an earlier start.
	 */
	public static final String PARA_BT_ADDRESS = "para_bt_address";
	public static final String BT_PREF_NAME = "bt_name";
	public static final String BT_PREF_ADDRESS = "bt_address";
	public static final String BT_PREF_ISCONNECTED = "is_connected";
	public static final String BT_PREF_CLICKCOUNT = "click_count";
	public static final String BT_PREF_LASTCLICKED = "last_clicked";
	public static final String PARA_IMMEDIATE_ALERT_VALUE = "para_immediate_alert";
	public static final String PARA_DISTANCE_VALUE = "para_distance";
	public static final String BT_PREF_IS_IMMEDIATE_ALERT_ENABLE = "is_immediate_alert_enable";
	public static final String BT_PREF_IS_FIND_SERVICE_RUNNING = "is_find_service_running";
	public static final String PARA_CONNECTION_STATUS = "para_connection_status";
	
	public static final int STATIC_RSSI = 10;
	public static final String PARA_IS_FIND_PHONE_ALARM = "is_find_phone_alarm";

	// NFC state
		public static final int NFC_UNKNOWN_STATE 		= -1;
		/**
		 * DetectNFC.returnNFCState returns one of these; getAllDeviceInfo treats both 1 and 2 as
		 * NFC present and only 0 as absent, and -1 is the fallback after all three of its checks
		 * fail.
		 */
		public static final int NFC_NOT_SUPPORTED 			= 0;
		public static final int NFC_SUPPORTED_BUT_NOT_ENABLED 	= 1;
		public static final int NFC_SUPPORTED_AND_ENABLED 	= 2;

	public static final String IS_FEATURE_ACTIVITY_VIEWED = "is_feature_activity_viewed";
	public static final String IS_SEQUENCE_ACTIVITY_VIEWED = "is_sequence_activity_viewed";
	
	public static final String PREF_HOME_PAGE_OPEN_COUNTER = "home_page_open_counter";
}
