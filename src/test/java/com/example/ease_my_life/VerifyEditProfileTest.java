/*
 * Checks Verify_Edit_Profile's empty-code toast, a wrong code, and the full path where a mobile
 * change made through edit_profile is confirmed with the texted code. The good-code test sets up
 * server state directly through Outbox. It registers a client and requests a change to a second
 * fresh mobile. It then signs in locally with the old mobile, and only then opens the screen.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ease.my.life.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Verify_Edit_Profile confirms the mobile that edit_profile left pending.
@RunWith(RobolectricTestRunner.class)
public class VerifyEditProfileTest {
	private static void verify(Activity a, String code) {
		((EditText) a.findViewById(R.id.verify)).setText(code);
		a.findViewById(R.id.verify_btn).performClick();
	}

	@Test
	public void emptyOrWrongCodeToasts() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		Activity a = Robolectric.buildActivity(Verify_Edit_Profile.class).setup().get();
		verify(a, "");
		assertEquals("Please enter the verification code", ShadowToast.getTextOfLatestToast());
		verify(a, "000");
		// The wrong code needs a server round trip, so the toast is awaited and not read at once.
		Wait.until(() -> "Invalid verification code.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void goodCodeConfirmsTheNewMobile() throws Exception {
		String old = Outbox.newMobile(), fresh = Outbox.newMobile();
		JSONObject client = new JSONObject(Outbox.post("register_client", "fullname=Ravi&email=ravi" + old + "@example.com&mobile_no="
				+ old + "&password=secret").getString("client_data"));
		String id = client.getString("id");
		// The test goes on only if edit_profile answers with errCode 2 for the new mobile.
		assertEquals("2", Outbox.post("edit_profile", "user_id=" + id + "&fullname=Ravi&mobile_no=" + fresh).getString("errCode"));
		// The stored mobile is still the old one, so the later user_info check shows that the
		// screen itself wrote the new mobile.
		Wait.signIn(id, client.getString("email"), "Ravi", old);

		Activity a = Robolectric.buildActivity(Verify_Edit_Profile.class).setup().get();
		verify(a, Outbox.sms(fresh).getString("code"));
		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Profile.class.getName(), next[0].getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(fresh, a.getSharedPreferences("user_info", 0).getString("mobile_no", null));
		EditText phone = Robolectric.buildActivity(Profile.class, next[0]).setup().get().findViewById(R.id.phone);
		// The reopened Profile loads its data again, so waiting for the new mobile there shows the
		// change reached the profile it loads too.
		Wait.until(() -> fresh.equals(phone.getText().toString()));
	}
}
