/*
 * Request payload bean grouping string fields, nested device, profile, social and extra objects, a
 * location string, a service request and a free-form data object. Gson annotations decide the JSON
 * shape: @SerializedName renames check_bit, refby_code and user_profile, and @Expose marks the
 * fields that a Gson built to require the annotation will read or write. action, dateTime, the two
 * flags and track_key carry no @Expose, so such a Gson skips them.
 */
package com.cynebex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Register implements Serializable {

	private String action;

	private String dateTime;

	@Expose
	private String apppin;
	/**
	 * The Java name checkBit maps to the JSON key check_bit; renaming the field keeps the key, but
	 * editing the annotation changes the wire format.
	 */
	@SerializedName("check_bit")
	@Expose
	private String checkBit;
	@Expose
	private String pswd;
	@SerializedName("refby_code")
	@Expose
	private String refbyCode;
	@SerializedName("user_profile")
	@Expose
	private UserProfile userProfile;
	@Expose
	private Device device;
	@Expose
	private Extra extra;

	@Expose
	private Socialdata socialdata;

	@Expose
	private String location;

	@Expose
	private ServiceRequest serviceRequest;

	/**
	 * Declared as Object, so Gson writes whatever runtime value is set, but reading JSON into it
	 * yields generic maps, lists, strings, numbers or booleans rather than a typed bean.
	 */
	@Expose
	private Object data;

	/**
	 * Plain booleans default to false; the accessors use the JavaBean is/set form, so the bean
	 * property is walkWithMe while the field, and any Gson key, keeps the is prefix.
	 */
	private boolean isWalkWithMe;
	private boolean isSOS;

	private String track_key;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * 
	 * @return The apppin
	 */
	public String getApppin() {
		return apppin;
	}

	/**
	 * 
	 * @param apppin
	 *            The apppin
	 */
	public void setApppin(String apppin) {
		this.apppin = apppin;
	}

	/**
	 * 
	 * @return The checkBit
	 */
	public String getCheckBit() {
		return checkBit;
	}

	/**
	 * 
	 * @param checkBit
	 *            The check_bit
	 */
	public void setCheckBit(String checkBit) {
		this.checkBit = checkBit;
	}

	/**
	 * 
	 * @return The pswd
	 */
	public String getPswd() {
		return pswd;
	}

	/**
	 * 
	 * @param pswd
	 *            The pswd
	 */
	public void setPswd(String pswd) {
		this.pswd = pswd;
	}

	/**
	 * 
	 * @return The refbyCode
	 */
	public String getRefbyCode() {
		return refbyCode;
	}

	/**
	 * 
	 * @param refbyCode
	 *            The refby_code
	 */
	public void setRefbyCode(String refbyCode) {
		this.refbyCode = refbyCode;
	}

	/**
	 * 
	 * @return The userProfile
	 */
	public UserProfile getUserProfile() {
		return userProfile;
	}

	/**
	 * 
	 * @param userProfile
	 *            The user_profile
	 */
	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	/**
	 * 
	 * @return The device
	 */
	public Device getDevice() {
		return device;
	}

	/**
	 * 
	 * @param device
	 *            The device
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * 
	 * @return The socialdata
	 */
	public Socialdata getSocialdata() {
		return socialdata;
	}

	/**
	 * 
	 * @param socialdata
	 *            The socialdata
	 */
	public void setSocialdata(Socialdata socialdata) {
		this.socialdata = socialdata;
	}

	/**
	 * 
	 * @return The location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * 
	 * @param location
	 *            The location
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * 
	 * @return The serviceRequest
	 */
	public ServiceRequest getServiceRequest() {
		return serviceRequest;
	}

	/**
	 * 
	 * @param serviceRequest
	 *            The serviceRequest
	 */
	public void setServiceRequest(ServiceRequest serviceRequest) {
		this.serviceRequest = serviceRequest;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isWalkWithMe() {
		return isWalkWithMe;
	}

	public void setWalkWithMe(boolean isWalkWithMe) {
		this.isWalkWithMe = isWalkWithMe;
	}

	public boolean isSOS() {
		return isSOS;
	}

	public void setSOS(boolean isSOS) {
		this.isSOS = isSOS;
	}

	public String getTrack_key() {
		return track_key;
	}

	public void setTrack_key(String track_key) {
		this.track_key = track_key;
	}

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

}
