/*
 * Holds one user-added card as a Gson bean: each @Expose field is written under its
 * @SerializedName key, and selected under its own name. The cvv field is transient, which Gson
 * skips by default, and it has a setter but no getter. Getters exist only for the id, number,
 * image, bank name and selection flag, so the other values go one way into JSON.
 */
package com.cynebex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A card the user added; the list of them is kept as JSON in the "added_card" preference.
 */
public class DynamicCardBean {

	@SerializedName("card_id")
	@Expose
	private String cardID;
	@SerializedName("card_no")
	@Expose
	private String cardNo;
	/** Never written to the preference: nothing reads the security code back. */
	private transient String cvv;
	/**
	 * cardType is an int and cardTypeName a string, set separately, so nothing here keeps the two
	 * in step.
	 */
	@SerializedName("card_type")
	@Expose
	private int cardType;
	@SerializedName("card_type_name")
	@Expose
	private String cardTypeName;
	@SerializedName("card_image")
	@Expose
	private int cardImage;
	@SerializedName("bank_name")
	@Expose
	private String bankName;
	/**
	 * Month and year are separate ints, so an expiry reads back as two numbers rather than a
	 * formatted string; both stay 0 when their setters are never called.
	 */
	@SerializedName("cardexpiry_month")
	@Expose
	private int cardexpiryMonth;
	@SerializedName("cardexpiry_year")
	@Expose
	private int cardexpiryYear;
	@SerializedName("card_holder_name")
	@Expose
	private String cardHolderName;
	@Expose
	private boolean selected;

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public int getCardImage() {
		return cardImage;
	}

	public void setCardImage(int cardImage) {
		this.cardImage = cardImage;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setCardexpiryMonth(int cardexpiryMonth) {
		this.cardexpiryMonth = cardexpiryMonth;
	}

	public void setCardexpiryYear(int cardexpiryYear) {
		this.cardexpiryYear = cardexpiryYear;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
