package com.cynebex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Device implements Serializable {

	@SerializedName("dev_uid")
	@Expose
	private String devUid;
	@SerializedName("push_key")
	@Expose
	private String pushKey;
	/**
	 * Boxed types let "not known" stay null rather than false or 0; Gson leaves null fields out of
	 * the JSON unless serializeNulls() is set.
	 */
	@Expose
	private Boolean nfcexist;
	@Expose
	private Integer osid;
	@Expose
	private String osver;
	@Expose
	private String osvername;
	@SerializedName("mob_operator")
	@Expose
	private String mobOperator;
	@Expose
	private String manufacturer;
	@Expose
	private String model;
	@SerializedName("app_ver")
	@Expose
	private String appVer;
	@Expose
	private String zone;

	/**
	 * 
	 * @return The devUid
	 */
	public String getDevUid() {
		return devUid;
	}

	/**
	 * 
	 * @param devUid
	 *            The dev_uid
	 */
	public void setDevUid(String devUid) {
		this.devUid = devUid;
	}

	/**
	 * 
	 * @return The pushKey
	 */
	public String getPushKey() {
		return pushKey;
	}

	/**
	 * 
	 * @param pushKey
	 *            The push_key
	 */
	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	/**
	 * 
	 * @return The nfcexist
	 */
	public Boolean getNfcexist() {
		return nfcexist;
	}

	/**
	 * 
	 * @param nfcexist
	 *            The nfcexist
	 */
	public void setNfcexist(Boolean nfcexist) {
		this.nfcexist = nfcexist;
	}

	/**
	 * 
	 * @return The osid
	 */
	public Integer getOsid() {
		return osid;
	}

	/**
	 * 
	 * @param osid
	 *            The osid
	 */
	public void setOsid(Integer osid) {
		this.osid = osid;
	}

	/**
	 * 
	 * @return The osver
	 */
	public String getOsver() {
		return osver;
	}

	/**
	 * 
	 * @param osver
	 *            The osver
	 */
	public void setOsver(String osver) {
		this.osver = osver;
	}

	/**
	 * 
	 * @return The osvername
	 */
	public String getOsvername() {
		return osvername;
	}

	/**
	 * 
	 * @param osvername
	 *            The osvername
	 */
	public void setOsvername(String osvername) {
		this.osvername = osvername;
	}

	/**
	 * 
	 * @return The mobOperator
	 */
	public String getMobOperator() {
		return mobOperator;
	}

	/**
	 * 
	 * @param mobOperator
	 *            The mob_operator
	 */
	public void setMobOperator(String mobOperator) {
		this.mobOperator = mobOperator;
	}

	/**
	 * 
	 * @return The manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * 
	 * @param manufacturer
	 *            The manufacturer
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * 
	 * @return The model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * 
	 * @param model
	 *            The model
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * 
	 * @return The appVer
	 */
	public String getAppVer() {
		return appVer;
	}

	/**
	 * 
	 * @param appVer
	 *            The app_ver
	 */
	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	/**
	 * 
	 * @return The zone
	 */
	public String getZone() {
		return zone;
	}

	/**
	 * 
	 * @param zone
	 *            The zone
	 */
	public void setZone(String zone) {
		this.zone = zone;
	}

}
