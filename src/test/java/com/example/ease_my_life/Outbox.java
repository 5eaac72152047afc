package com.example.ease_my_life;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

// Test helper: a form post to the backend stand-in (for a test's own setup), and the text it "sent" to a mobile.
final class Outbox {
	static JSONObject post(String endpoint, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/eml/webservices/" + endpoint).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
			try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) { return new JSONObject(in.useDelimiter("\\A").next()); }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject sms(String mobile) {
		return post("sms_outbox", "mobile_no=" + mobile);
	}

	// A mobile number no other run has registered.
	static String newMobile() {
		return "7" + String.format("%09d", System.nanoTime() % 1000000000L);
	}
}
