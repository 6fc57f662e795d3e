package com.cynebex.bean;

import java.io.Serializable;

/**
 * One card of the card list: its picture and an HTML description. Passed to CardDetailsActivity
 * as the "card_details" extra.
 */
public class CardBean implements Serializable {

	private int cardImage;
	private String cardDescription;

	public int getCardImage() {
		return cardImage;
	}

	public void setCardImage(int cardImage) {
		this.cardImage = cardImage;
	}

	public String getCardDescription() {
		return cardDescription;
	}

	public void setCardDescription(String cardDescription) {
		this.cardDescription = cardDescription;
	}
}
