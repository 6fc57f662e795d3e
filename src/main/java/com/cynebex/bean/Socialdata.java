/*
 * Write-only Gson bean for the social account block: every field is @Expose and set through its
 * setter, with snake_case keys from @SerializedName where the field name differs. UserProfile
 * nests it under socialdata.
 */
package com.cynebex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The social network account a user signed up with, sent inside user_profile.
 */
public class Socialdata {

	/**
	 * socialTypeId is an int, so it is written as 0 when never set, while unset strings are left
	 * out by Gson's default of skipping nulls.
	 */
	@SerializedName("social_type_id")
	@Expose
	private int socialTypeId;
	@SerializedName("social_type_name")
	@Expose
	private String socialTypeName;
	@SerializedName("user_id")
	@Expose
	private String userId;
	@Expose
	private String token1;
	@SerializedName("full_name")
	@Expose
	private String fullName;
	@Expose
	private String email;
	@Expose
	private String mobile;
	@Expose
	private String dob;
	/**
	 * token1Expiry is a plain string, so its format is whatever the caller passes.
	 */
	@SerializedName("token1_expiry")
	@Expose
	private String token1Expiry;
	@Expose
	private String sex;
	@SerializedName("raw_date")
	@Expose
	private String rawDate;

	public void setSocialTypeId(int socialTypeId) {
		this.socialTypeId = socialTypeId;
	}

	public void setSocialTypeName(String socialTypeName) {
		this.socialTypeName = socialTypeName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken1(String token1) {
		this.token1 = token1;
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

	public void setToken1Expiry(String token1Expiry) {
		this.token1Expiry = token1Expiry;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setRawDate(String rawDate) {
		this.rawDate = rawDate;
	}
}
