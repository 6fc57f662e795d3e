/*
 * Write-only Gson bean for the user block of a registration; fields map to snake_case keys where
 * @SerializedName gives one.
 */
package com.cynebex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user part of a Register request (key "user_profile").
 */
public class UserProfile {

	@SerializedName("user_id")
	@Expose
	private String userId;
	@SerializedName("full_name")
	@Expose
	private String fullName;
	@Expose
	private String email;
	@Expose
	private String mobile;
	@Expose
	private String dob;
	@Expose
	private String sex;
	/**
	 * socialConnected is a primitive, so it is always written, as false unless set, whether or not
	 * socialdata is filled; the two are set independently.
	 */
	@SerializedName("social_connected")
	@Expose
	private boolean socialConnected;
	@Expose
	private Socialdata socialdata;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSocialConnected(boolean socialConnected) {
		this.socialConnected = socialConnected;
	}

	public void setSocialdata(Socialdata socialdata) {
		this.socialdata = socialdata;
	}
}
