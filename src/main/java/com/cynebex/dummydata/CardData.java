/*
 * Builds a new list of two hard-coded CardBean entries, each pairing a drawable with an HTML
 * description string. The context argument is not read. The first entry's HTML holds an offer
 * paragraph and an ordered list of redemption steps, and the second holds only an image tag.
 */
package com.cynebex.dummydata;

import android.content.Context;

import com.cynebex.bean.CardBean;
import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.List;

public class CardData {
	
	
	
	public static List<CardBean> getCardData(Context context) {

		// A new ArrayList is made on each call, so a caller can change the result without
		// affecting later calls.
		ArrayList<CardBean> cartList = new ArrayList<CardBean>();

		
		
		CardBean cardbean = new CardBean();
		cardbean.setCardImage(R.drawable.blackdog_card);
		String text3 = "<html><body><p>Verified on 29 Apr 2016. Book your Uber ride today and enjoy 80% discount on your first ride. This is Valid across India. Use the above GrabOn's exclusive Uber code and avail a maximum discount of Rs 200. Ride in style plus at affordable price range with Uber cabs. Book today!\n"
				+ "               Steps to Redeem:"
				+ "</p>"
				+ "<p><ol>\n"+ "               <li> "+ "Download the Uber app and signup"+ "</li>"+ "\n"
				+ "               <li> "+ "Select Promotions tab"+ "</li>"+ "\n"
				+ "               <li> "+ "Enter the code - 80GRAB and click on Apply"+ "</li>"+ "\n"
				+ "               <li> "+ "Now, you can enjoy 80% discount on your first ride."+ "</li></ol> </p></body></html>";
		cardbean.setCardDescription(text3);

		cartList.add(cardbean);
		
	
		CardBean cardbean1 = new CardBean();
		cardbean1.setCardImage(R.drawable.my_card);
		String text = "<html><body><img src=\"http://images.example/gallery/Nexus_5_Front_View.png\"></img></body></html>";
		cardbean1.setCardDescription(text);
		cartList.add(cardbean1);
		

		return cartList;
		
		
	}

}
