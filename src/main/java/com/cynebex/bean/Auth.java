package com.cynebex.bean;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user's credentials sent as "auth" with the one-click payment (OneClickPayBean).
 */
public class Auth {

	@Expose
	private String token;
	@Expose
	private String userid;
	@Expose
	private String loginid;

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
}
