package com.cynebex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OTP verify and resend request: mobile or email names what is being verified, req_key is the
 * request key the sign-up reply gave.
 */
public class VerifyBean {

	@Expose
	private String apppin;
	@SerializedName("check_bit")
	@Expose
	private String checkBit;
	@Expose
	private String location;
	@Expose
	private String otp;
	@Expose
	private String mobile;
	@Expose
	private String email;
	/**
	 * Left as req_key so the field name, and thus the JSON key, keeps the underscore.
	 */
	@Expose
	private String req_key;
	@Expose
	private Device device;

	public void setApppin(String apppin) {
		this.apppin = apppin;
	}

	public void setCheckBit(String checkBit) {
		this.checkBit = checkBit;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setReq_key(String req_key) {
		this.req_key = req_key;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
