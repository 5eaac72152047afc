/*
 * Fills Sign_In's username and password, taps sign in and checks what follows. A good login stores
 * id, full name, email and mobile in user_info and starts Home_Screen. A fresh client's password
 * containing an ampersand still works. A wrong password toasts the server's message. Blank fields
 * or no network are rejected on the screen. A new Sign_In is built before each test.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ease.my.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Sign_In -> AsyncTaskSignin -> JsonParser against the backend stand-in.
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private Sign_In a;

	@Before
	public void open() {
		a = Robolectric.buildActivity(Sign_In.class).setup().get();
	}

	private void signIn(String user, String pass) {
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(pass);
		a.findViewById(R.id.sign_in).performClick();
	}

	@Test
	public void goodCredentialsStoreTheClientAndOpenHomeScreen() {
		signIn("demo@example.com", "demo123");
		Intent[] next = new Intent[1];
		// The intent is captured inside the wait because getNextStartedActivity pops it, and it is
		// then reused to build Home_Screen.
		Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Home_Screen.class.getName(), next[0].getComponent().getClassName());
		SharedPreferences user = a.getSharedPreferences("user_info", 0);
		// Joining the four stored values into one string checks them all in one assertion and
		// shows them all if it fails.
		assertEquals("1 Demo User demo@example.com 9876543210", user.getString("id", null) + " " + user.getString("fullname", null)
				+ " " + user.getString("email", null) + " " + user.getString("mobile_no", null));
		// Building Home_Screen from that intent checks that the stored full name reaches its
		// greeting.
		Home_Screen home = Robolectric.buildActivity(Home_Screen.class, next[0]).setup().get();
		assertEquals("Hi Demo User", ((TextView) home.findViewById(R.id.username)).getText().toString());
	}

	// a password with '&' that Register stores signs in too
	@Test
	public void registeredPasswordWithAmpersandSignsIn() throws Exception {
		String[] c = Wait.newClient();
		// This relies on Wait.newClient registering the client with this same password.
		signIn(c[1], "rose&thorn5");
		Wait.until(() -> shadowOf(a).getNextStartedActivity() != null);
		assertEquals(c[0], a.getSharedPreferences("user_info", 0).getString("id", null));
	}

	@Test
	public void wrongCredentialsToastTheBackendsResponse() {
		signIn("demo@example.com", "wrong");
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Login failed: wrong username or password.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void blankFieldsAndOfflineToast() {
		signIn("", "");
		assertEquals("Username & Password cannot be blank", ShadowToast.getTextOfLatestToast());
		// With no active network, the same credentials that succeed elsewhere must now get the
		// offline toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		signIn("demo@example.com", "demo123");
		assertEquals("You don't have internet connection.", ShadowToast.getTextOfLatestToast());
	}
}
