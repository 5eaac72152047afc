/*
 * Runs Profile for a fresh client from Wait.newClient, whose array holds id, email, name and
 * mobile in that order. It checks the view, a successful update, a mobile change that leads to
 * Verify_Edit_Profile, and the edit form's local checks. The edit helper waits for the profile to
 * load, switches to the edit form and waits again, so fields are filled only after the loaded
 * values arrive and can't be overwritten by them.
 */
package com.example.ease_my_life;

import static com.example.ease_my_life.Wait.set;
import static com.example.ease_my_life.Wait.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// Profile shows the client (profile_client), edits and updates it (edit_profile).
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Test
	public void viewShowsTheClient() throws Exception {
		String[] c = Wait.newClient();
		Profile p = Robolectric.buildActivity(Profile.class).setup().get();
		Wait.until(() -> text(p, R.id.name).equals(c[2]));
		assertEquals(c[1], text(p, R.id.email));
		assertEquals(c[3], text(p, R.id.phone));
	}

	@Test
	public void updateIsShown() throws Exception {
		String[] c = Wait.newClient();
		// The controller is kept because the update recreates the screen; ctl.get() then returns
		// the new Profile while p still points to the old one.
		ActivityController<Profile> ctl = Robolectric.buildActivity(Profile.class).setup();
		Profile p = edit(ctl.get());
		set(p, R.id.name, "Renamed Client");
		set(p, R.id.address, "12 MG Road & Sons");
		p.findViewById(R.id.submit).performClick();
		// on success the screen recreates itself and loads the profile again
		Wait.until(() -> ctl.get() != p && text(ctl.get(), R.id.name).equals("Renamed Client"));
		assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast());
		// The mobile is left unchanged, so the update takes the plain success path and not
		// verification.
		assertEquals(c[3], text(ctl.get(), R.id.phone));
		assertEquals("12 MG Road & Sons", text(ctl.get(), R.id.address));
		// stored under the key every screen reads
		assertEquals("Hi Renamed Client", text(ctl.get(), R.id.username));
	}

	@Test
	public void changedMobileGoesToVerify() throws Exception {
		String[] c = Wait.newClient();
		Profile p = edit(Robolectric.buildActivity(Profile.class).setup().get());
		// Adding one gives a different number of the same length, for example 7000012345 becomes
		// 7000012346, so it passes the length check but differs from the stored mobile.
		String mobile = String.valueOf(Long.parseLong(c[3]) + 1);
		set(p, R.id.phone, mobile);
		p.findViewById(R.id.submit).performClick();
		Intent[] i = {null};
		// The intent is captured inside the wait because getNextStartedActivity removes it, so a
		// second call would return null.
		Wait.until(() -> (i[0] = shadowOf(p).getNextStartedActivity()) != null);
		assertEquals(Verify_Edit_Profile.class.getName(), i[0].getComponent().getClassName());
		assertEquals("Profile updated. Enter the verification code sent to " + mobile + ".", ShadowToast.getTextOfLatestToast());
	}

	// The edit form's rules: blank fields, a short mobile; the username (email) can't be changed.
	@Test
	public void editRules() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		Profile p = edit(Robolectric.buildActivity(Profile.class).setup().get());
		set(p, R.id.name, "");
		p.findViewById(R.id.submit).performClick();
		assertEquals("All feilds are required.", ShadowToast.getTextOfLatestToast());
		set(p, R.id.name, "Demo User");
		set(p, R.id.phone, "98765");
		p.findViewById(R.id.submit).performClick();
		assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
		// Only tapping the email field is enough to get the toast; its text is never changed.
		p.findViewById(R.id.email).performClick();
		assertEquals("You cannot change your username.", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.change_password).performClick();
		assertEquals(Change_Password.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	// Waits for the profile, taps Edit and waits for the edit form's profile.
	private static Profile edit(Profile p) {
		// The first wait is for the view mode's load and the second for the edit form's load; name
		// is non-empty in each only once data has arrived.
		Wait.until(() -> !text(p, R.id.name).isEmpty());
		p.findViewById(R.id.edit).performClick();
		Wait.until(() -> !text(p, R.id.name).isEmpty());
		return p;
	}
}
