/*
 * Wraps one service identifier string, which stays null until set.
 */
package com.cynebex.bean;

public class ServiceRequest {
	
	private String serviceID = null;

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

}
