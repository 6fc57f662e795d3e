package com.cynebex.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Finds the email address of the device's account, used to pre-fill email fields and to tell
 * the server who the user is.
 */
public class PrimaryEmailFetch {

	/**
	 * @return the name of the first account that is an email address, or null when there is
	 *         none. Throws SecurityException where reading accounts needs a permission that is
	 *         not granted.
	 */
	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}
}
