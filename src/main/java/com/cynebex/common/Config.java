package com.cynebex.common;

/**
 * Interface fields are implicitly public static final and are inherited by implementors.
 */
public interface Config {
	
	// Google project id
	static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	
	
	// Message key
	static final String MESSAGE_KEY = "message";

}
