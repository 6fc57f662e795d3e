/*
 * Holds shared intent constants and a mutable static login type that defaults to 1.
 */
package com.cynebex.common;

public class GlobalVar {

	public static final String ACTION_VALUE = "action";
	public static final String CLICK_ACTION = "myswitch.intent.action.click";
	public static int LOGIN_TYPE = 1;

}
