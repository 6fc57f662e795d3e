package com.cynebex.bean;

public class OneClickPayBean {
	private Device device;
	private Auth auth;
	private String xref_code;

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
	 * @return The auth
	 */
	public Auth getAuth() {
		return auth;
	}

	/**
	 * 
	 * @param auth
	 *            The auth
	 */
	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	/**
	 * 
	 * @return The xref_code
	 */
	public String getXref_code() {
		return xref_code;
	}

	/**
	 * 
	 * @param xref_code
	 *            The xref_code
	 */
	public void setXref_code(String xref_code) {
		this.xref_code = xref_code;
	}
}
