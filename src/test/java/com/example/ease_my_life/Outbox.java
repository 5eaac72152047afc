/*
 * Posts forms to the webservices path and rethrows any failure unchecked. It also reads back the
 * texts sent to a mobile and makes fresh ten-digit mobiles.
 */
package com.example.ease_my_life;

import org.json.JSONObject;

// Test helper: a form post to the backend stand-in (for a test's own setup), and the text it "sent" to a mobile.
final class Outbox {
	static JSONObject post(String endpoint, String form) {
		try {
			return Wait.post("https://api.example/eml/webservices/" + endpoint, form);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject sms(String mobile) {
		return post("sms_outbox", "mobile_no=" + mobile);
	}

	// A mobile number no other run has registered.
	static String newMobile() {
		// nanoTime modulo 10^9, padded to nine digits, follows a leading 7: for example, 12345
		// gives 7000012345.
		return "7" + String.format("%09d", System.nanoTime() % 1000000000L);
	}
}
