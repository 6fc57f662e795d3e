/*
 * Drives whole account flows under Robolectric: most tests launch EnterActivity from the package's
 * launch intent, click through the real screens, and follow each started Intent with next().
 * Accounts and OTP codes come from the KeyCutServer returned by TestServer.get(). account() seeds
 * users through NetworkUtilities, and server.otpFor() reads the code an OTP dialog expects.
 * Results are checked in SharedPreferences and toasts. Background work is awaited with waitFor(),
 * which pumps the main looper until a condition holds, while idle() only drains what is already
 * queued. The static helpers are shared with AccountRulesTest, which imports them.
 */
package com.cynebex.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynebex.authentication.fragments.VerificationFragment;
import com.cynebex.common.GlobalVar;

import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.TestServer;
import com.cynebex.common.WarningDialog;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;
import com.cynebex.keycut.SosJobTest;
import com.cynebex.server.KeyCutServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

/** The account jobs from the start screen, through the real screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	/**
	 * The shared server; its otpFor(address) gives the OTP it currently holds for a mobile or
	 * email, which is how the tests answer OTP dialogs.
	 */
	private KeyCutServer server;
	/**
	 * The app's preferences file; the assertions read sign-in results such as user_id, token and
	 * fullname from it.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = TestServer.get();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.cynebex.keycut", 0);
		// Marks the feature screen as already seen, so a finished sign-in or sign-up opens
		// KeyCutActivity directly; AccountRulesTest leaves this unset and gets FeatureActivity
		// instead. commit() writes synchronously, before the first activity reads it.
		prefs.edit().putBoolean("is_feature_activity_viewed", true).commit();
	}

	@Test
	public void signUpWithMobileAndEmailOtp() throws Exception {
		Activity start = start();
		start.findViewById(R.id.txtv_signup).performClick();
		SignupActivity signup = next(start, SignupActivity.class);
		type(signup, R.id.edt_signup_name, "Ravi Kumar");
		type(signup, R.id.edt_signup_email, "ravi@example.com");
		type(signup, R.id.edt_signup_mobile, "9855500010");
		((RadioButton) signup.findViewById(R.id.rb_signup_male)).setChecked(true);
		// The first click only checks the name, email and mobile step and moves the form on; the
		// button reading "Join" after idle() is the sign that the second step is shown.
		signup.findViewById(R.id.btn_signin).performClick();
		idle();
		assertEquals("Join", ((Button) signup.findViewById(R.id.btn_signin)).getText().toString());
		type(signup, R.id.edt_signup_password, "secret10");
		type(signup, R.id.edt_signup_conpass, "secret10");
		type(signup, R.id.edt_signup_dob, "05/03/1990");
		// This second click sends the sign-up; the mobile OTP dialog comes first and the email OTP
		// dialog after it.
		signup.findViewById(R.id.btn_signin).performClick();

		// enterOtp waits on the dialog heading, so the second call cannot act on the mobile dialog
		// while it is still on screen.
		enterOtp(signup, "9855500010", "Enter the OTP sent to your mobile number");
		enterOtp(signup, "ravi@example.com", "Enter the OTP sent to your email address");
		// waitFor rather than idle(), because the sign-up and OTP checks finish on background
		// threads.
		waitFor(signup::isFinishing);
		next(signup, KeyCutActivity.class);
		assertEquals("Ravi Kumar", prefs.getString("fullname", null));
		assertNotNull(prefs.getString("user_id", null));
	}

	@Test
	public void signInByEmail() throws Exception {
		// account() always sends the same full name, which is where the welcome toast text below
		// comes from.
		account("9855500001", "asha@example.com", "secret1", true);
		SigninActivity signin = signinScreen("asha@example.com", "secret1");
		waitFor(signin::isFinishing);
		assertEquals("Welcome, Asha", ShadowToast.getTextOfLatestToast());
		next(signin, KeyCutActivity.class);
		// A stored token shows the sign-in response was saved, not just that the screen closed.
		assertNotNull(prefs.getString("token", null));
	}

	/** A mobile not yet verified answers 302: the OTP dialog, a new OTP on resend, then the main screen. */
	@Test
	public void signInByMobileVerifiesItFirstWithAResentOtp() throws Exception {
		// verified false leaves the mobile OTP unanswered, so the sign-in takes the
		// unverified-mobile path.
		account("9855500002", "", "secret2", false);
		SigninActivity signin = signinScreen("9855500002", "secret2");
		// The fragment is added asynchronously and has a view only once created, so both must be
		// non-null before use.
		waitFor(() -> dialog(signin) != null && dialog(signin).getView() != null);
		// Kept to prove the resend makes the server issue a different code; enterOtp then reads
		// the new one.
		String first = server.otpFor("9855500002");
		dialog(signin).getView().findViewById(R.id.resend).performClick();
		waitFor(() -> "A new OTP has been sent to 9855500002".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(first, server.otpFor("9855500002"));
		enterOtp(signin, "9855500002", "Enter the OTP sent to your mobile number");
		waitFor(signin::isFinishing);
		next(signin, KeyCutActivity.class);
		assertNotNull(prefs.getString("user_id", null));
	}

	@Test
	public void forgotPasswordChecksItsTwoSteps() throws Exception {
		// With an empty user, signinScreen fills the fields but does not press Sign in, so this
		// only reaches the screen.
		SigninActivity signin = signinScreen("", "");
		signin.findViewById(R.id.txtv_signin_forgetpwd).performClick();
		ForgotpwdActivity forgot = next(signin, ForgotpwdActivity.class);
		type(forgot, R.id.edt_forgotpwd_emailmob, "asha@example.com");
		// With only the email or mobile filled, the first submit moves to the reset step; the
		// label staying "Submit" is the check made here.
		forgot.findViewById(R.id.btn_only_submit).performClick();
		idle();
		assertEquals("Submit", ((Button) forgot.findViewById(R.id.btn_only_submit)).getText().toString());
		type(forgot, R.id.edt_forgotpwd_resetcode, "4821");
		type(forgot, R.id.edt_forgotpwd_newpass, "newpass1");
		type(forgot, R.id.edt_forgotpwd_conpass, "newpass1");
		forgot.findViewById(R.id.btn_only_submit).performClick();
		// No waitFor: the second submit finishes the screen at once, before any background work is
		// pumped.
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void verifycodeTakesANumericCodeToTheMainScreen() {
		// Built on its own; setup() runs create, start and resume without coming from another
		// screen.
		VerifycodeActivity verify = Robolectric.buildActivity(VerifycodeActivity.class).setup().get();
		type(verify, R.id.edt_verifycode_code, "4821");
		verify.findViewById(R.id.btn_only_submit).performClick();
		assertEquals(KeyCutActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
		// The numeric-code submit sets the static login type to 2; the value is compared as it
		// stands.
		assertEquals(2, GlobalVar.LOGIN_TYPE);
	}

	/** Skip opens the main screen, which registers the device with the server once the email alert is closed. */
	@Test
	public void skipOpensTheMainScreenAndRegistersTheDeviceSilently() throws Exception {
		// Granted before any activity is created, so the main screen finds the permissions already
		// held.
		grantPermissions();
		Activity start = start();
		start.findViewById(R.id.btn_start_skip).performClick();
		KeyCutActivity main = next(start, KeyCutActivity.class);
		// Skip records itself in preferences before the main screen is even created.
		assertTrue(prefs.getBoolean("login_already_skip", false));
		// Lets the main screen post its EmailAlertFragment; skip_success is set only after that
		// alert is closed, and by background work, hence waitFor.
		idle();
		DialogFragment alert = (DialogFragment) main.getFragmentManager().findFragmentByTag("EmailAlertFragment");
		alert.getView().findViewById(R.id.closeWindow).performClick();
		waitFor(() -> prefs.getBoolean("skip_success", false));
	}

	/** A signed-in user opens straight on the main screen; Log out in its drawer goes back to the start screen. */
	@Test
	public void logOutFromTheDrawer() throws Exception {
		// A stored user_id makes the start screen forward straight to KeyCutActivity, which next()
		// checks without any click.
		prefs.edit().putString("user_id", "1042").commit();
		Activity start = start();
		KeyCutActivity main = next(start, KeyCutActivity.class);
		SosJobTest.clickDrawer(main, "Log out");
		// Log out opens a confirmation AlertDialog; ShadowAlertDialog keeps the latest one shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Log out?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming removes user_id entirely rather than blanking it, then finishes the main
		// screen and starts EnterActivity.
		assertFalse(prefs.contains("user_id"));
		assertTrue(main.isFinishing());
		next(main, EnterActivity.class);
	}

	/** The Facebook button opens the SDK's login screen; Facebook's sign-in can't be reached from here. */
	@Test
	public void facebookButtonOpensTheSdkLoginScreen() {
		Activity start = start();
		start.findViewById(R.id.btn_start_facebook).performClick();
		// Only the started Intent's class is checked; the SDK activity itself is never built.
		assertEquals("com.facebook.FacebookActivity", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/** After a Facebook login the app asks for the mobile number and registers it with the social data. */
	@Test
	public void facebookAccountRegistersWithTheMobileItAsksFor() throws Exception {
		// The fields the SDK's login would fill are set by hand, and the mobile prompt is already
		// showing.
		EnterActivity start = afterFacebookLogin("fb-77", "Meera Nair");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Mobile No.", shadowOf(ask).getMessage().toString());
		((EditText) ((FrameLayout) shadowOf(ask).getView()).getChildAt(0)).setText("9855500020");
		// The prompt's content is a FrameLayout whose first child is the EditText; OK starts the
		// registration, which is awaited below until the screen finishes.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(start::isFinishing);
		assertEquals("Welcome, Meera Nair", ShadowToast.getTextOfLatestToast());
		next(start, KeyCutActivity.class);
		assertNotNull(prefs.getString("user_id", null));
	}

	// ---- helpers ----

	/** An account made on the server as the app's sign-up makes it; verified: its mobile OTP given. */
	private void account(String mobile, String email, String password, boolean verified) {
		// Builds the sign-up JSON by plain concatenation, so the arguments must not contain quotes
		// or backslashes; the full name is fixed.
		NetworkUtilities.signup("{\"pswd\":\"" + password + "\",\"user_profile\":{\"full_name\":\"Asha\",\"email\":\""
				+ email + "\",\"mobile\":\"" + mobile + "\"}}");
		// A verified account has its mobile OTP answered at once, read from the server before the
		// call.
		if (verified) {
			NetworkUtilities.mobileVerify("{\"mobile\":\"" + mobile + "\",\"otp\":\"" + server.otpFor(mobile) + "\"}");
		}
	}

	private SigninActivity signinScreen(String user, String password) {
		Activity start = start();
		start.findViewById(R.id.btn_signin).performClick();
		SigninActivity signin = next(start, SigninActivity.class);
		type(signin, R.id.edt_signin_email_mobile, user);
		type(signin, R.id.edt_signin_password, password);
		// An empty user skips the click, for tests that only need the filled-in screen.
		if (!user.isEmpty()) signin.findViewById(R.id.btn_signin).performClick();
		return signin;
	}

	/**
	 * The mobile and email OTP dialogs share this tag, so the result is whichever is added now, or
	 * null when none is.
	 */
	static VerificationFragment dialog(Activity activity) {
		return (VerificationFragment) activity.getFragmentManager().findFragmentByTag("VerificationFragment");
	}

	/** Waits for the OTP dialog with the heading, types the OTP the server made for the address, and submits it. */
	private void enterOtp(Activity activity, String to, String heading) throws Exception {
		// Matching the sub-heading tells the mobile dialog from the email dialog; without it the
		// email OTP could be typed into a mobile dialog still on screen.
		waitFor(() -> dialog(activity) != null && dialog(activity).getView() != null
				&& heading.equals(((TextView) dialog(activity).getView().findViewById(R.id.txtvSubHeading)).getText().toString()));
		View view = dialog(activity).getView();
		((EditText) view.findViewById(R.id.edt_otp)).setText(server.otpFor(to));
		view.findViewById(R.id.btn_done).performClick();
	}

	/**
	 * Granted through the application shadow, so permission checks report them as held.
	 */
	private static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Each call builds a new EnterActivity and leaves the intents it starts queued for next().
	 */
	static Activity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cynebex.keycut");
		// Gives the app's package record a signature before EnterActivity is created, as
		// EnterActivityTest also does.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.cynebex.keycut").signatures = new Signature[] {new Signature("cafe")};
		return Robolectric.buildActivity(EnterActivity.class, launch).setup().get();
	}

	/** The start screen as the SDK's login leaves it (getUserInfo's fields), with the dialog that askForMobileNumber shows. */
	static EnterActivity afterFacebookLogin(String id, String name) {
		EnterActivity start = (EnterActivity) start();
		start.user_id = id;
		start.fullName = name;
		start.strAccessToken = "token-" + id;
		start.accessTokenExpiresDate = new Date();
		// Opens the mobile-number input dialog on the start screen; idle() then lets it show, so
		// ShadowAlertDialog.getLatestAlertDialog() finds it.
		WarningDialog.getInput(start, start.getString(R.string.app_name), "Enter Mobile No.", start.getString(R.string.dialog_pobttnok),
				start.getString(R.string.dialog_ngtbtn), R.drawable.ic_launcher, InputType.TYPE_CLASS_PHONE, R.string.signup_mobile, 10,
				InputType.TYPE_CLASS_PHONE);
		idle();
		return start;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the oldest started intent not yet consumed; the non-null assertion fails fast when
		// the screen started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The target is created with that same Intent, so its extras reach the new screen as in a
		// real start.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Casts without a check, so the id must name an EditText in the activity's current layout.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Runs only the tasks already due on the main looper; it does not wait for background threads.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background work (AsyncTasks, threads, the server) makes it true. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 10000 ms budget: a condition still false after about ten seconds fails with "timed
		// out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass sleeps 20 ms so background threads can post, then idles the looper so
			// those posts run before the next check; a condition already true returns without
			// sleeping.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
