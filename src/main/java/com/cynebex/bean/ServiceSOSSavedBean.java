/*
 * Wrapper holding a list of service records under a single data field.
 */
package com.cynebex.bean;

import java.util.ArrayList;

public class ServiceSOSSavedBean {

	ArrayList<MSServiceBean> data;

	public ArrayList<MSServiceBean> getData() {
		return data;
	}

	public void setData(ArrayList<MSServiceBean> data) {
		this.data = data;
	}

	/**
	 * A new instance returns an empty list, not null, until setData replaces it.
	 */
	public ServiceSOSSavedBean() {
		data = new ArrayList<MSServiceBean>();
	}

}
