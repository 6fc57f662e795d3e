/*
 * Returns a new list of three hard-coded DynamicCardBean samples. Each has a masked number, a
 * holder name, a network type given as both an int code and a display name, a drawable, an expiry
 * month and year, a CVV and a bank name. Each int type constant pairs with the name constant for
 * the same network.
 */
package com.cynebex.dummydata;

import android.content.Context;

import com.cynebex.bean.DynamicCardBean;
import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicCardData {
	/**
	 * These are the codes stored through setCardType; each is set together with its matching
	 * *_NAME string.
	 */
	public static final int MASTER_CARD = 1;
	public static final int VISA_CARD = 2;
	public static final int MAESTRO_CARD = 3;
	
	public static final String MASTER_CARD_NAME = "MASTER CARD";
	public static final String VISA_CARD_NAME = "VISA CARD";
	public static final String MAESTRO_CARD_NAME = "MAESTRO CARD";
	

	public static List<DynamicCardBean> getCardData(Context context) {
		ArrayList<DynamicCardBean> cardList = new ArrayList<DynamicCardBean>();

		DynamicCardBean dynamicCardBean1 = new DynamicCardBean();

		// Card ids are plain strings and nothing here checks them; each sample uses a distinct id.
		dynamicCardBean1.setCardID("abc1234");
		// Only the last four digits are real characters; the rest are the literal letter x.
		dynamicCardBean1.setCardNo("xxxx xxxx xxxx 1234");
		dynamicCardBean1.setCardHolderName("JOHN DOE");
		dynamicCardBean1.setCardType(MASTER_CARD);
		dynamicCardBean1.setCardTypeName(MASTER_CARD_NAME);
		dynamicCardBean1.setCardImage(R.drawable.master);
		// Month and year are stored as two separate ints rather than as one date value.
		dynamicCardBean1.setCardexpiryMonth(10);
		dynamicCardBean1.setCardexpiryYear(2035);
		dynamicCardBean1.setCvv("000");
		dynamicCardBean1.setBankName("HDFC");

		cardList.add(dynamicCardBean1);
		
		
		DynamicCardBean dynamicCardBean2 = new DynamicCardBean();

		dynamicCardBean2.setCardID("def5678");
		dynamicCardBean2.setCardNo("xxxx xxxx xxxx 5678");
		dynamicCardBean2.setCardHolderName("Jane Roe");
		dynamicCardBean2.setCardType(VISA_CARD);
		dynamicCardBean2.setCardTypeName(VISA_CARD_NAME);
		dynamicCardBean2.setCardImage(R.drawable.visa);
		dynamicCardBean2.setCardexpiryMonth(7);
		dynamicCardBean2.setCardexpiryYear(2040);
		dynamicCardBean2.setCvv("034");
		dynamicCardBean2.setBankName("ICICI");

		cardList.add(dynamicCardBean2);
		
		
		DynamicCardBean dynamicCardBean3 = new DynamicCardBean();

		dynamicCardBean3.setCardID("ghi9999");
		dynamicCardBean3.setCardNo("xxxx xxxx xxxx 9999");
		dynamicCardBean3.setCardHolderName("Max sample");
		dynamicCardBean3.setCardType(MAESTRO_CARD);
		dynamicCardBean3.setCardTypeName(MAESTRO_CARD_NAME);
		dynamicCardBean3.setCardImage(R.drawable.master);
		dynamicCardBean3.setCardexpiryMonth(1);
		dynamicCardBean3.setCardexpiryYear(2022);
		dynamicCardBean3.setCvv("120");
		dynamicCardBean3.setBankName("HDFC");

		cardList.add(dynamicCardBean3);

		return cardList;
	}
	
	
	
	
	

}
