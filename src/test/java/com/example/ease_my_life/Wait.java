/*
 * Helpers for Robolectric tests of the app's screens: signIn writes the signed-in client into the
 * "user_info" shared preferences, the until methods drive the main looper while a screen's
 * background work finishes, text and set read and fill TextViews, and post calls the backend
 * directly. newClient chains post and signIn, so a screen built after it starts as that new
 * client.
 */
package com.example.ease_my_life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

// Test helper: a signed-in client in "user_info" (the seeded demo one, or a new one a test may change), and waiting for the screens' AsyncTasks,
// which talk to the backend stand-in on a background thread and post back to the main looper.
final class Wait {
	static void signIn(String id, String email, String fullname, String mobile) {
		// Mode 0 is Context.MODE_PRIVATE; commit writes before it returns, and its boolean result
		// is ignored.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
				.putString("id", id).putString("email", email).putString("fullname", fullname)
				.putString("mobile_no", mobile).commit();
	}

	// Runs the main looper until the condition holds; fails after about 10 s.
	static void until(BooleanSupplier condition) {
		until(condition, 10000);
	}

	static void until(BooleanSupplier condition, long millis) {
		// The condition is checked before any idling, so one that already holds returns at once;
		// the deadline is checked only after a failed check, so with 10000 ms and 50 ms naps there
		// are about 200 rounds.
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// Runs the main-looper tasks that are due, which is how results posted from a
			// background thread reach the views; the nap gives that thread time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			// The interrupt is rethrown unchecked so callers need no throws clause.
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	static String text(Activity a, int id) {
		// A missing id gives a null view and a NullPointerException; a view that is not a TextView
		// or subclass gives a ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	// Posts a form to the backend stand-in (a test's set-up or check, not the app's call) and answers its JSON.
	static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With output enabled, HttpURLConnection sends a POST instead of its default GET.
		c.setDoOutput(true);
		// The form must already be URL-encoded; no Content-Type header is set.
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// getInputStream throws on an HTTP error status such as the backend's 404, so a failing
		// call ends the test rather than returning JSON.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	// Registers a new client (password "rose&thorn5", form-encoded as Register sends it) and signs it in; answers {id, email, fullname, mobile}.
	static String[] newClient() throws Exception {
		String m = Outbox.newMobile();
		// Order is {id, email, fullname, mobile}; the email and name are built from the mobile,
		// and the id is filled in from the reply.
		String[] c = {null, "c" + m + "@example.com", "Client " + m, m};
		// "%26" is the encoded '&' of the password; client_data is read as a string and parsed
		// again to reach its id.
		c[0] = new JSONObject(post("https://service.example/app/webservices/register_client", "fullname=" + c[2]
				+ "&email=" + c[1] + "&mobile_no=" + m + "&password=rose%26thorn5").getString("client_data")).getString("id");
		signIn(c[0], c[1], c[2], m);
		return c;
	}
}
