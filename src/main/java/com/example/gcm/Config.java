package com.example.gcm;

/**
 * Defining some global variables
 *
 */
public interface Config {

	// CONSTANTS
	String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	/**
	 * Server endpoint; the query string sets shareRegId to 1.
	 */
	String APP_SERVER_URL = "http://203.0.113.17/gcm/gcm.php?shareRegId=1";

	// Message Key
	String MESSAGE_KEY = "message";
}
