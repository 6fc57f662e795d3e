package com.cynebex.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The text message and the phone numbers it goes to, sent as "extra" in a Register request.
 */
public class Extra {

	@Expose
	private String message;
	@Expose
	private ArrayList<String> reciepentlist;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReciepentlist(ArrayList<String> reciepentlist) {
		this.reciepentlist = reciepentlist;
	}
}
