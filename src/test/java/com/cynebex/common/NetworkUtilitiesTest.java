/*
 * Drives the account calls against the shared test server. A signup returns a request key. Sign-in
 * before verification answers 302. Verifying with the OTP the server issued for that mobile
 * returns a user id, and sign-in then gives 200 with the same user id. The second test covers a
 * wrong OTP (401) and a wrong password (304). The two tests use different mobile numbers because
 * one server instance serves every test.
 */
package com.cynebex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynebex.bean.LoginBean;
import com.cynebex.bean.Register;
import com.cynebex.bean.UserProfile;
import com.cynebex.bean.VerifyBean;
import com.cynebex.server.KeyCutServer;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NetworkUtilities against the stand-in server on a free port, with the requests built as
 * SignupActivity, SigninActivity and VerificationFragment build them.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilitiesTest {

	/**
	 * Assigned once in startServer and read by both tests for its port and issued OTPs.
	 */
	private static KeyCutServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.get();
	}

	@Test
	public void signUpVerifyTheMobileAndSignIn() throws Exception {
		// Confirms NetworkUtilities resolved its base URL to the local server's port.
		assertEquals("http://127.0.0.1:" + server.port(), NetworkUtilities.BASE_URL);
		JSONObject signup = new JSONObject(NetworkUtilities.signup(register("9876543210", "secret1")));
		assertEquals("200", signup.getString("code"));
		// The request key from signup is sent back as req_key when verifying the mobile.
		String requestkey = signup.getJSONObject("data").getString("requestkey");

		// Not verified yet: SigninActivity opens the OTP dialog on 302.
		assertEquals("302", new JSONObject(NetworkUtilities.signin(login("9876543210", "secret1"))).getString("code"));

		VerifyBean verify = new VerifyBean();
		verify.setApppin("YOUR_APP_PIN");
		verify.setCheckBit("YOUR_CHECK_BIT");
		// otpFor returns the code the server issued for this mobile at signup.
		verify.setOtp(server.otpFor("9876543210"));
		verify.setMobile("9876543210");
		verify.setReq_key(requestkey);
		verify.setDevice(DevInfo.getAllDeviceInfo(RuntimeEnvironment.getApplication()));
		JSONObject verified = new JSONObject(NetworkUtilities.mobileVerify(new Gson().toJson(verify)));
		assertEquals("200", verified.getString("code"));

		JSONObject signin = new JSONObject(NetworkUtilities.signin(login("9876543210", "secret1")));
		assertEquals("200", signin.getString("code"));
		JSONObject data = signin.getJSONObject("data");
		assertEquals("Asha", data.getString("name"));
		// The same userid from verify and sign-in shows both answers refer to the one account.
		assertEquals(verified.getJSONObject("data").getString("userid"), data.getString("userid"));
		assertFalse(data.getString("token").isEmpty());
		assertNotNull(data.getString("loginid"));
	}

	@Test
	public void aWrongPasswordOrOtpFails() throws Exception {
		// The signup result is not checked; this call only creates the account the rest of the
		// test uses.
		NetworkUtilities.signup(register("9123456780", "secret2"));

		VerifyBean verify = new VerifyBean();
		// The bean carries only an OTP and the mobile. A wrong OTP is answered with 401.
		verify.setOtp("0000000");
		verify.setMobile("9123456780");
		assertEquals("401", new JSONObject(NetworkUtilities.mobileVerify(new Gson().toJson(verify))).getString("code"));

		// The same bean, now holding the issued OTP, verifies.
		verify.setOtp(server.otpFor("9123456780"));
		assertEquals("200", new JSONObject(NetworkUtilities.mobileVerify(new Gson().toJson(verify))).getString("code"));
		JSONObject wrong = new JSONObject(NetworkUtilities.signin(login("9123456780", "secret3")));
		// A wrong password gets 304, with a message and no data object.
		assertEquals("304", wrong.getString("code"));
		assertTrue(wrong.has("msg"));
		assertFalse(wrong.has("data"));
	}

	/** As SignupActivity.sendSignupRequest builds it. */
	private static String register(String mobile, String password) {
		// Gson serialises the bean's fields as set here. Email is an empty string and social login
		// is false.
		Register register = new Register();
		register.setApppin("<APP_PIN>");
		register.setCheckBit("<CHECK_BIT>");
		register.setPswd(password);
		UserProfile profile = new UserProfile();
		profile.setFullName("Asha");
		profile.setEmail("");
		profile.setMobile(mobile);
		profile.setDob("1990-05-01");
		profile.setSex("Female");
		profile.setSocialConnected(false);
		register.setUserProfile(profile);
		register.setDevice(DevInfo.getAllDeviceInfo(RuntimeEnvironment.getApplication()));
		return new Gson().toJson(register);
	}

	/** As SigninActivity.generateJSON builds it. */
	private static String login(String uname, String password) {
		// uname carries the mobile number used at signup.
		LoginBean login = new LoginBean();
		login.setApppin("YOUR_APP_PIN");
		login.setCheckBit("YOUR_CHECK_BIT");
		login.setUname(uname);
		login.setPswd(password);
		login.setDevice(DevInfo.getAllDeviceInfo(RuntimeEnvironment.getApplication()));
		return new Gson().toJson(login);
	}
}
