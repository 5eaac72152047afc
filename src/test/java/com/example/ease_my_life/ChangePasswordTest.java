/*
 * Each test fills Change_Password's three fields and taps save through save, which returns the
 * latest toast. The good change uses a fresh client and confirms the result by signing in with the
 * new password. The rules test uses the demo user and checks, in order, the form's own checks, a
 * refusal from the backend and the offline check.
 */
package com.example.ease_my_life;

import static com.example.ease_my_life.Wait.set;
import static com.example.ease_my_life.Wait.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

// Change_Password posts the old and new password to change_password.
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	@Test
	public void goodChangeIsStored() throws Exception {
		// A fresh client, so changing its password leaves other tests' users alone. c[1] is the
		// username used to sign in below.
		String[] c = Wait.newClient();
		Change_Password a = Robolectric.buildActivity(Change_Password.class).setup().get();
		// The & in the old password would split the form body unless the value is URL-encoded
		// before it is posted.
		save(a, "rose&thorn5", "newpass", "newpass");
		Wait.until(() -> "Password changed successfully.".equals(ShadowToast.getTextOfLatestToast()));
		// The old-password field is cleared after a success.
		assertEquals("", text(a, R.id.old_pas));
		// the new password now signs the client in
		assertEquals("-1", Wait.post("https://backend.example/app/webservices/services?for=login",
				"username=" + c[1] + "&password=newpass").getString("errCode"));
	}

	// The form's rules, then the backend refusing a wrong old password (the form kept), then offline.
	@Test
	public void rulesAndRefusals() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		Change_Password a = Robolectric.buildActivity(Change_Password.class).setup().get();
		// "" is also shorter than five characters, so the empty check must run before the length
		// check.
		assertEquals("Please enter password.", save(a, "demo123", "", "abcde"));
		// Four characters, one short of the five-character minimum.
		assertEquals("Password must be atleast of 5 characters.", save(a, "demo123", "abcd", "abcd"));
		// The lengths are equal but the texts differ, so only the match check fails.
		assertEquals("Password not matched.", save(a, "demo123", "abcde", "abcdf"));
		// This input passes the form and reaches the backend, whose answer comes later, hence the
		// wait.
		save(a, "wrong12", "abcde", "abcde");
		Wait.until(() -> "Old password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the form keeps what was typed.
		assertEquals("wrong12", text(a, R.id.old_pas));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network is present but disconnected, so the offline check must look at the connection
		// state and not only at whether a network exists.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The input is valid, so only the missing connection can stop it.
		assertEquals("You don't have internet connection.", save(a, "demo123", "abcde", "abcde"));
	}

	private static String save(Change_Password a, String old, String pass, String confirm) {
		set(a, R.id.old_pas, old);
		set(a, R.id.new_pas, pass);
		set(a, R.id.confir_newpas, confirm);
		a.findViewById(R.id.save_pas).performClick();
		// Returns whatever toast is latest right after the click. For answers from the backend,
		// callers wait instead.
		return ShadowToast.getTextOfLatestToast();
	}
}
