/*
 * Carries a sign-in request as Gson fields: it has only setters, so it is filled and serialized,
 * never read back here. check_bit is the one renamed key, and device nests the Device bean.
 */
package com.cynebex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-in request: uname is the email or mobile number the user typed.
 */
public class LoginBean {

	@Expose
	private String apppin;
	@SerializedName("check_bit")
	@Expose
	private String checkBit;
	@Expose
	private String location;
	@Expose
	private String uname;
	@Expose
	private String pswd;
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

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setPswd(String pswd) {
		this.pswd = pswd;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
