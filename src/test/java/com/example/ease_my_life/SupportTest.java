/*
 * Runs Support for the signed-in demo client. It picks a "Regarding" entry from its dialog, sends
 * a filled form and sees it reset, and checks the form's local rules for blank fields and a short
 * mobile. fill sets every field except Regarding, so each test sets that one separately, through
 * the picker or by setting its text directly.
 */
package com.example.ease_my_life;

import static com.example.ease_my_life.Wait.set;
import static com.example.ease_my_life.Wait.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ease.my.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The Support contact form, its "Regarding" picker, and sending it to support.
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	private Support a;

	@Before
	public void open() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		a = Robolectric.buildActivity(Support.class).setup().get();
	}

	@Test
	public void pickSendAndReset() {
		a.findViewById(R.id.re_for).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Regarding", ((TextView) d.findViewById(R.id.textView1)).getText().toString());
		ListView lv = d.findViewById(R.id.listView1);
		// Clicking position 1 picks the second entry, which must close the dialog and copy that
		// entry into re_for.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertFalse(d.isShowing());
		assertEquals("Wallet Query", text(a, R.id.re_for));
		fill("9876543210");
		a.findViewById(R.id.submit).performClick();
		// A cleared name field signals that the request came back and the form was reset, so the
		// toast and the other fields are checked only after it.
		Wait.until(() -> text(a, R.id.name).isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you. Your request #"));
		// Joining three fields and expecting an empty string asserts that all of them were
		// cleared.
		assertEquals("", text(a, R.id.re_for) + text(a, R.id.msg) + text(a, R.id.phone));
	}

	@Test
	public void formRules() {
		// Nothing is filled in, so the blank-field rule fires before the mobile check.
		a.findViewById(R.id.submit).performClick();
		assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());
		set(a, R.id.re_for, "Service Query");
		fill("98765");
		a.findViewById(R.id.submit).performClick();
		assertEquals("Please enter valid mobile", ShadowToast.getTextOfLatestToast());
	}

	private void fill(String mobile) {
		set(a, R.id.name, "Demo User");
		set(a, R.id.email, "demo@example.com");
		set(a, R.id.phone, mobile);
		set(a, R.id.msg, "My refund has not arrived.");
	}
}
