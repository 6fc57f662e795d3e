/*
 * Checks what the account screens accept and refuse. An invalid field must set an EditText error
 * and send nothing, while a server refusal must show a toast and leave the screen open. It reuses
 * AccountJobTest's static helpers and seeds accounts through NetworkUtilities on the shared
 * KeyCutServer, whose otpFor() supplies the codes. Unlike AccountJobTest, it never marks the
 * feature screen as seen, so a finished sign-in or sign-up opens FeatureActivity.
 * assertVerifyReceiverNotExported scans the registered broadcast receivers for the OTP result
 * action.
 */
package com.cynebex.authentication;

import static com.cynebex.authentication.AccountJobTest.afterFacebookLogin;
import static com.cynebex.authentication.AccountJobTest.dialog;
import static com.cynebex.authentication.AccountJobTest.idle;
import static com.cynebex.authentication.AccountJobTest.next;
import static com.cynebex.authentication.AccountJobTest.start;
import static com.cynebex.authentication.AccountJobTest.type;
import static com.cynebex.authentication.AccountJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cynebex.authentication.fragments.VerificationFragment;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.FeatureActivity;
import com.cynebex.keycut.R;
import com.cynebex.server.KeyCutServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account screens take as success or failure, and the messages they show. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * The server's otpFor() gives a mobile's pending OTP and returns null once that code has been
	 * used, which the sign-up test relies on.
	 */
	private KeyCutServer server;

	@Before
	public void setUp() {
		server = TestServer.get();
	}

	@Test
	public void signinChecksItsFieldsBeforeSending() {
		// Both fields empty: one click sets a required error on each.
		SigninActivity signin = signin("", "");
		assertError(signin, R.id.edt_signin_email_mobile, "Email or mobile number is required!");
		assertError(signin, R.id.edt_signin_password, "Password is required!");

		// "12345" is rejected as a mobile and "abc" is under the six-character minimum; both
		// errors appear from one click.
		send(signin, "12345", "abc");
		assertError(signin, R.id.edt_signin_email_mobile, "Invalid mobile number");
		assertError(signin, R.id.edt_signin_password, "Password must have at least 6 characters");

		// An address with no dot after the @ fails the email check; no toast and an open screen
		// show that nothing was sent.
		send(signin, "asha@host", "secret1");
		assertError(signin, R.id.edt_signin_email_mobile, "Invalid email address");
		assertNull(ShadowToast.getLatestToast());
		assertFalse(signin.isFinishing());
	}

	/** 304 (wrong password) only shows the message; 302 opens the OTP dialog only for a mobile number. */
	@Test
	public void signinStaysOnAWrongPasswordOrAnUnverifiedEmail() throws Exception {
		// Registered but never verified, so the password is right and the mobile unconfirmed.
		register("9855500101", "dev@example.com", "secret1");
		SigninActivity signin = signin("9855500101", "wrong-pass");
		waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));

		// The same unverified account reached by email gets the not-verified toast, but the OTP
		// dialog opens only for a mobile sign-in.
		send(signin, "dev@example.com", "secret1");
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Your mobile number is not verified yet"));
		// idle() gives any dialog fragment the chance to be added before its absence is checked.
		idle();
		assertNull(dialog(signin));
		assertFalse(signin.isFinishing());
	}

	/** The OTP dialog checks the code's length; a wrong code keeps it open, and closing it unverified keeps the screen. */
	@Test
	public void otpDialogRejectsShortOrWrongCodesAndClosingIsNotVerifying() throws Exception {
		register("9855500102", "", "secret2");
		SigninActivity signin = signin("9855500102", "secret2");
		waitFor(() -> dialog(signin) != null && dialog(signin).getView() != null);
		View view = dialog(signin).getView();
		EditText otp = view.findViewById(R.id.edt_otp);
		// An empty code sets an error and sends nothing.
		view.findViewById(R.id.btn_done).performClick();
		assertEquals("Please enter the OTP", otp.getError().toString());
		// Three digits are one short of the four-digit minimum.
		otp.setText("123");
		view.findViewById(R.id.btn_done).performClick();
		assertEquals("The OTP has at least 4 digits", otp.getError().toString());

		// Seven zeros pass the length check and go to the server, which rejects them; the dialog
		// must stay up for another try.
		otp.setText("0000000");
		view.findViewById(R.id.btn_done).performClick();
		waitFor(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(true, dialog(signin).getDialog().isShowing());

		// cancel() rather than Done: closing without a verified code only toasts and leaves the
		// sign-in screen unfinished.
		dialog(signin).getDialog().cancel();
		idle();
		assertEquals("Mobile number verification is required", ShadowToast.getTextOfLatestToast());
		assertFalse(signin.isFinishing());
	}

	/**
	 * A rotation while the OTP dialog is up is no close, and the check still running then is dropped
	 * with its progress dialog; the dialog comes back, and the result reaches only this app's receiver.
	 */
	@Test
	public void otpDialogOutlivesARotationEvenWithTheCheckRunning() throws Exception {
		register("9855500106", "", "secret6");
		Activity start = start();
		start.findViewById(R.id.btn_signin).performClick();
		// The ActivityController is kept so recreate() can rotate the same screen; screen.get()
		// then returns the new instance, so every lookup below goes through it.
		ActivityController<SigninActivity> screen = Robolectric.buildActivity(SigninActivity.class,
				shadowOf(start).getNextStartedActivity()).setup();
		send(screen.get(), "9855500106", "secret6");
		waitFor(() -> dialog(screen.get()) != null && dialog(screen.get()).getView() != null);
		// Checked before the rotation, while the first instance holds the receiver.
		assertVerifyReceiverNotExported();
		// Recreating must not count as closing the dialog; a "verification is required" toast
		// would raise the count above 1.
		screen.recreate();
		idle();
		assertEquals(1, ShadowToast.shownToastCount()); // only the "not verified yet" of the sign-in
		View view = dialog(screen.get()).getView();
		((EditText) view.findViewById(R.id.edt_otp)).setText(server.otpFor("9855500106"));
		// The correct OTP is submitted, and the screen is recreated at once while the check is
		// still in flight.
		view.findViewById(R.id.btn_done).performClick();
		screen.recreate();
		// Gives the background check time to finish and post its result to a screen that no longer
		// exists; the restored dialog must still be showing after that.
		Thread.sleep(500);
		idle();
		assertTrue(dialog(screen.get()).getDialog().isShowing());
	}

	@Test
	public void signupChecksEachStepBeforeGoingOn() {
		// "Al" is one short of three characters, the email domain has no dot, and the mobile is
		// empty; the button staying "Next" shows the form did not move on.
		SignupActivity signup = signup("Al", "ravi@host", "");
		assertError(signup, R.id.edt_signup_name, "Name must have at least 3 characters");
		assertError(signup, R.id.edt_signup_email, "Invalid email address");
		assertError(signup, R.id.edt_signup_mobile, "Mobile number is required!");
		assertEquals("Next", ((Button) signup.findViewById(R.id.btn_signin)).getText().toString());

		// Name and email are cleared; with only a valid mobile, the first step passes.
		type(signup, R.id.edt_signup_name, "");
		type(signup, R.id.edt_signup_email, "");
		type(signup, R.id.edt_signup_mobile, "9855500103");
		signup.findViewById(R.id.btn_signin).performClick();
		idle();
		// "12345" fails the six-character minimum before the two passwords are compared.
		type(signup, R.id.edt_signup_password, "12345");
		type(signup, R.id.edt_signup_conpass, "123456");
		signup.findViewById(R.id.btn_signin).performClick();
		assertError(signup, R.id.edt_signup_password, "Password must have at least 6 characters");
		// Now long enough, but "1234567" and "123456" differ, so only the match check fails.
		type(signup, R.id.edt_signup_password, "1234567");
		signup.findViewById(R.id.btn_signin).performClick();
		assertError(signup, R.id.edt_signup_conpass, "Passwords do not match");
		// No sign-up was sent, so no OTP dialog exists, and the verify receiver is registered once
		// for the screen.
		idle();
		assertNull(dialog(signup));
		assertVerifyReceiverNotExported();
	}

	/** A verified mobile can't sign up again; the email OTP is optional: closing its dialog still goes on to the main screen. */
	@Test
	public void signupRefusesAKnownMobileAndTheEmailOtpCanBeSkipped() throws Exception {
		register("9855500104", "", "secret4");
		// The mobile OTP is answered, so the number counts as registered for the join below.
		verify("9855500104");
		SignupActivity taken = join("9855500104", "");
		waitFor(() -> "This mobile number is already registered, please sign in".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertNull(dialog(taken));

		// A new mobile with an email: once the mobile OTP is accepted, the email OTP dialog
		// follows.
		SignupActivity signup = join("9855500105", "sam@example.com");
		waitFor(() -> dialog(signup) != null && dialog(signup).getView() != null);
		VerificationFragment mobileDialog = dialog(signup);
		View view = mobileDialog.getView();
		((EditText) view.findViewById(R.id.edt_otp)).setText(server.otpFor("9855500105"));
		view.findViewById(R.id.btn_done).performClick();
		// otpFor() returning null shows the mobile OTP was used; a dialog with a different view
		// shows that the email dialog replaced the mobile one.
		waitFor(() -> server.otpFor("9855500105") == null && dialog(signup) != null && dialog(signup).getView() != view
				&& dialog(signup).getView() != null);
		assertFalse(mobileDialog.isAdded());
		// Cancelling the email dialog still completes the sign-up.
		dialog(signup).getDialog().cancel();
		idle();
		next(signup, FeatureActivity.class); // a first run: the feature screen comes before the main screen
	}

	/** The mobile number the Facebook sign-in asks for is checked; Cancel gives up with a message. */
	@Test
	public void facebookAsksAgainForAnInvalidMobile() throws Exception {
		// afterFacebookLogin leaves the mobile prompt showing.
		Activity start = afterFacebookLogin("fb-78", "Kiran Rao");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((FrameLayout) shadowOf(ask).getView()).getChildAt(0)).setText("12345");
		// "12345" fails the mobile check: a toast, then a new prompt replaces the old one instead
		// of reusing it.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(true, again != ask && again.isShowing());

		// Cancel gives up with a toast, but the start screen stays open.
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("A mobile number is required to continue", ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
	}

	@Test
	public void forgotPasswordAndVerifycodeCheckTheirFields() {
		// Built on its own; the first submit with the field empty only sets the required error.
		ForgotpwdActivity forgot = Robolectric.buildActivity(ForgotpwdActivity.class).setup().get();
		forgot.findViewById(R.id.btn_only_submit).performClick();
		assertError(forgot, R.id.edt_forgotpwd_emailmob, "Email or mobile number is required!");
		type(forgot, R.id.edt_forgotpwd_emailmob, "12345");
		forgot.findViewById(R.id.btn_only_submit).performClick();
		assertError(forgot, R.id.edt_forgotpwd_emailmob, "Invalid mobile number");

		// A valid mobile moves the form to its reset step; idle() lets the step change run.
		type(forgot, R.id.edt_forgotpwd_emailmob, "9855500106");
		forgot.findViewById(R.id.btn_only_submit).performClick();
		idle();
		// "12a4" contains a letter and fails the code check, and the empty new password gets its
		// own error from the same click.
		type(forgot, R.id.edt_forgotpwd_resetcode, "12a4");
		type(forgot, R.id.edt_forgotpwd_conpass, "newpass1");
		forgot.findViewById(R.id.btn_only_submit).performClick();
		assertError(forgot, R.id.edt_forgotpwd_resetcode, "Please enter a valid code");
		assertError(forgot, R.id.edt_forgotpwd_newpass, "New password is required!");
		// A valid code and a new password, but the confirmation still holds "newpass1", so only
		// the match error remains.
		type(forgot, R.id.edt_forgotpwd_resetcode, "1234");
		type(forgot, R.id.edt_forgotpwd_newpass, "newpass2");
		forgot.findViewById(R.id.btn_only_submit).performClick();
		assertError(forgot, R.id.edt_forgotpwd_conpass, "Passwords do not match");
		assertFalse(forgot.isFinishing());

		VerifycodeActivity verify = Robolectric.buildActivity(VerifycodeActivity.class).setup().get();
		// First an empty code, then "12ab" with letters; neither starts another screen.
		verify.findViewById(R.id.btn_only_submit).performClick();
		assertError(verify, R.id.edt_verifycode_code, "Verification code is required!");
		type(verify, R.id.edt_verifycode_code, "12ab");
		verify.findViewById(R.id.btn_only_submit).performClick();
		assertError(verify, R.id.edt_verifycode_code, "Please enter a valid code");
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	/** On a first run, a sign-in opens the feature screen before the main screen, as Skip does. */
	@Test
	public void firstSigninOpensTheFeatureScreen() throws Exception {
		// Registered and verified, so the sign-in succeeds and, with the feature screen not yet
		// seen, opens FeatureActivity.
		register("9855500106", "", "secret6");
		verify("9855500106");
		SigninActivity signin = signin("9855500106", "secret6");
		waitFor(signin::isFinishing);
		next(signin, FeatureActivity.class);
	}

	// ---- helpers ----

	private void register(String mobile, String email, String password) {
		// The same JSON shape as AccountJobTest.account, built without escaping; the full name is
		// always "Dev".
		NetworkUtilities.signup("{\"pswd\":\"" + password + "\",\"user_profile\":{\"full_name\":\"Dev\",\"email\":\""
				+ email + "\",\"mobile\":\"" + mobile + "\"}}");
	}

	private void verify(String mobile) {
		// Reads the mobile's pending OTP before the call and answers it through the same API the
		// OTP dialog uses.
		NetworkUtilities.mobileVerify("{\"mobile\":\"" + mobile + "\",\"otp\":\"" + server.otpFor(mobile) + "\"}");
	}

	private static SigninActivity signin(String user, String password) {
		Activity start = start();
		start.findViewById(R.id.btn_signin).performClick();
		SigninActivity signin = next(start, SigninActivity.class);
		// Unlike AccountJobTest.signinScreen, this always presses Sign in, even with empty fields.
		send(signin, user, password);
		return signin;
	}

	private static void send(SigninActivity signin, String user, String password) {
		type(signin, R.id.edt_signin_email_mobile, user);
		type(signin, R.id.edt_signin_password, password);
		signin.findViewById(R.id.btn_signin).performClick();
	}

	/**
	 * Fills only the first step and presses Next; the caller then checks errors or goes on.
	 */
	private static SignupActivity signup(String name, String email, String mobile) {
		Activity start = start();
		start.findViewById(R.id.txtv_signup).performClick();
		SignupActivity signup = next(start, SignupActivity.class);
		type(signup, R.id.edt_signup_name, name);
		type(signup, R.id.edt_signup_email, email);
		type(signup, R.id.edt_signup_mobile, mobile);
		signup.findViewById(R.id.btn_signin).performClick();
		return signup;
	}

	/** Both sign-up steps filled in and sent. */
	private static SignupActivity join(String mobile, String email) {
		// The full name is fixed; idle() lets the second step appear before its fields are typed.
		SignupActivity signup = signup("Sam Lee", email, mobile);
		idle();
		type(signup, R.id.edt_signup_password, "secret9");
		type(signup, R.id.edt_signup_conpass, "secret9");
		type(signup, R.id.edt_signup_dob, "01/01/1990");
		signup.findViewById(R.id.btn_signin).performClick();
		return signup;
	}

	/** The screen's receiver for the OTP dialog's result takes no broadcast from other apps. */
	private static void assertVerifyReceiverNotExported() {
		int found = 0;
		// Every receiver registered in the application is scanned, not only those of one screen.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction("com.cynebex.verify_request")) {
				// Masking with RECEIVER_NOT_EXPORTED checks that this flag is set, whatever other
				// flags are present.
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
				found++;
			}
		}
		// Exactly one: a second registration, such as one left over after a recreate, fails as
		// surely as none.
		assertEquals(1, found);
	}

	private static void assertError(Activity activity, int id, String error) {
		CharSequence shown = ((EditText) activity.findViewById(id)).getError();
		// The error is turned into a String first, so an expected null means the field shows no
		// error.
		assertEquals(error, shown == null ? null : shown.toString());
	}
}
