/*
 * Carries a single card identifier string that stays null until set.
 */
package com.cynebex.bean;

public class GetCardBalance {
	
	private String dgcardid=null;

	public String getDgcardid() {
		return dgcardid;
	}

	public void setDgcardid(String dgcardid) {
		this.dgcardid = dgcardid;
	}
	

}
