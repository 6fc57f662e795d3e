package com.cynebex.bean;

import com.google.gson.annotations.Expose;

/**
 * The code and message every server reply carries.
 */
public class ServiceResponse {

	@Expose
	private String code;
	@Expose
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
