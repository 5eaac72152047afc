/*
 * Checks Main's routing. With a client stored by Wait.signIn, it forwards to Home_Screen and
 * finishes itself. With none stored, it stays open and its two buttons start Sign_In and Register.
 * Robolectric records started intents instead of launching them, so each getNextStartedActivity
 * returns the intent that the action just before it produced.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The launcher.
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void storedClientGoesStraightToHomeScreen() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		Activity a = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(Home_Screen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutClientOffersSignInAndRegister() {
		// No client is signed in here, so the test relies on each test starting with empty shared
		// preferences.
		Activity a = Robolectric.buildActivity(Main.class).setup().get();
		a.findViewById(R.id.sign_in).performClick();
		assertEquals(Sign_In.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.register).performClick();
		assertEquals(Register.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
