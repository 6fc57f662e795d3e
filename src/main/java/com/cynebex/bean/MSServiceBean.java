/*
 * Plain data holder for one service record: numeric ids, display texts, an image URL string, terms
 * text with a type code, a type name, and a list of SOS contacts. Fields are package-private with
 * public accessors and carry no Gson annotations, so any Gson serialization uses the field names
 * exactly as written, underscores included.
 */
package com.cynebex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MSServiceBean implements Serializable{
	Integer msserviceid;
	String name;
	String title;
	String shortdesc;
	String detaildesc;
	String img_url;
	String tnc;
	String msServiceTypeName;
	Integer tnctype;
	/**
	 * Primitive int, so an unset or absent value reads as 0, whereas the Integer ids read as null.
	 */
	int msservicetypeid;
	ArrayList<SOSContact> sosContactList;
	public Integer getMsserviceid() {
		return msserviceid;
	}
	public void setMsserviceid(Integer msserviceid) {
		this.msserviceid = msserviceid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShortdesc() {
		return shortdesc;
	}
	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}
	public String getDetaildesc() {
		return detaildesc;
	}
	public void setDetaildesc(String detaildesc) {
		this.detaildesc = detaildesc;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getTnc() {
		return tnc;
	}
	public void setTnc(String tnc) {
		this.tnc = tnc;
	}
	public Integer getTnctype() {
		return tnctype;
	}
	public void setTnctype(Integer tnctype) {
		this.tnctype = tnctype;
	}
	public String getMsServiceTypeName() {
		return msServiceTypeName;
	}
	public void setMsServiceTypeName(String msServiceTypeName) {
		this.msServiceTypeName = msServiceTypeName;
	}
	public int getMsservicetypeid() {
		return msservicetypeid;
	}
	public void setMsservicetypeid(int msservicetypeid) {
		this.msservicetypeid = msservicetypeid;
	}
	/**
	 * Returns the stored list itself, so changes the caller makes show up in this bean; null until
	 * set.
	 */
	public ArrayList<SOSContact> getSosContactList() {
		return sosContactList;
	}
	public void setSosContactList(ArrayList<SOSContact> sosContactList) {
		this.sosContactList = sosContactList;
	}
	
	
}
