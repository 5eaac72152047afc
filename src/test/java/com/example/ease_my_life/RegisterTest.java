/*
 * Drives Register's form through its local checks, a full registration verified by a delivered SMS
 * broadcast, the timeout when no SMS comes, Async_Register's dialog path, and the terms dialog.
 * Each test gets a new Register from the @Before method. A fresh mobile from Outbox.newMobile
 * keeps registrations from colliding with earlier ones. The code the server sent is read back
 * through Outbox.sms, so the SMS body or the typed code matches exactly.
 */
package com.example.ease_my_life;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ease.my.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Register -> register_client -> the verification SMS (Sms_Receiver) -> Async_Verify -> Home_Screen.
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Register a;

	@Before
	public void open() {
		a = Robolectric.buildActivity(Register.class).setup().get();
	}

	/**
	 * The ids and the values are paired by index, so both arrays must follow the parameter order.
	 */
	private void register(String name, String email, String mobile, String pas, String confirm) {
		int[] ids = {R.id.full_name, R.id.email, R.id.mobile, R.id.password, R.id.confirm_pas};
		String[] values = {name, email, mobile, pas, confirm};
		for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
		a.findViewById(R.id.register_now).performClick();
	}

	// The SMS as the phone delivers it: a GSM SMS-DELIVER PDU with a UCS-2 body.
	private static Intent smsReceived(String text) {
		// UTF_16BE gives two bytes per character for plain text, so a body of n characters is 2n
		// bytes; the header's last byte takes that length, and the cast keeps only its low eight
		// bits.
		byte[] body = text.getBytes(UTF_16BE);
		byte[] head = {0, 4, 4, (byte) 0x81, 0x55, 0x55, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length};
		byte[] pdu = new byte[head.length + body.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		// The PDU array goes under pdus, with the format under format, matching how the platform's
		// SMS_RECEIVED broadcast packs its extras.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp");
	}

	@Test
	public void validationToasts() {
		// Each call breaks one value of an otherwise valid set (blank email, six-digit mobile,
		// mismatched confirmation), so each toast checks one rule.
		register("Asha", "", "9123456789", "secret", "secret");
		assertEquals("All feilds are required.", ShadowToast.getTextOfLatestToast());
		register("Asha", "asha@example.com", "912345", "secret", "secret");
		assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
		register("Asha", "asha@example.com", "9123456789", "secret", "other");
		assertEquals("Password not matched.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsVerifiesTheNumberStoresTheClientAndOpensHomeScreen() {
		String mobile = Outbox.newMobile();
		register("Asha Rao", "asha" + mobile + "@example.com", mobile, "secret", "secret");
		// Register.code being set and the dialog showing together mean the request has returned
		// and the screen is waiting for the SMS.
		Wait.until(() -> Register.code != null && ShadowDialog.getLatestDialog().isShowing());
		// The body is the outbox entry's msg field, the full text the server sent, from which the
		// screen must pick out the code.
		RuntimeEnvironment.getApplication().sendBroadcast(smsReceived(Outbox.sms(mobile).optString("msg")));
		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Home_Screen.class.getName(), next[0].getComponent().getClassName());
		assertEquals(mobile, a.getSharedPreferences("user_info", 0).getString("mobile_no", null));
		assertEquals("Asha Rao", a.getSharedPreferences("user_info", 0).getString("fullname", null));
	}

	@Test
	public void withNoSmsTheNumberStaysUnverified() {
		String mobile = Outbox.newMobile();
		register("Ravi Kumar", "ravi" + mobile + "@example.com", mobile, "secret", "secret");
		// CheckOwnMobileNumber waits 30 s of real time for the SMS
		Wait.until(() -> "Registration Done but Number Verification Pending.".equals(ShadowToast.getTextOfLatestToast()), 40000);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// com.example.async.Async_Register: the values reach the backend whole, and the texted code is accepted
	@Test
	public void asyncRegisterSendsTheValuesWholeAndTakesTheTextedCode() throws Exception {
		String mobile = Outbox.newMobile(), email = "meera" + mobile + "@example.com";
		// The password holds an ampersand; the login below posts it encoded as %26 and expects
		// errCode -1, so the stored password must include the ampersand and what follows it.
		new com.example.async.Async_Register(a).execute("Meera Nair", email, mobile, "rose&thorn5");
		// Waiting for a dialog that contains the verify field tells the code-entry dialog apart
		// from any progress dialog shown before it.
		Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verify) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.verify)).setText(Outbox.sms(mobile).getString("code"));
		d.findViewById(R.id.verify_btn).performClick();
		assertEquals("Registration successful. Please verify your mobile number.", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", Wait.post("https://backend.example/app/webservices/services?for=login",
				"username=" + email + "&password=rose%26thorn5").getString("errCode"));
	}

	@Test
	public void termsLinkShowsTheTermsDialog() {
		a.findViewById(R.id.terms).performClick();
		// The terms dialog is recognised by its web view, and the test waits until such a dialog
		// is the latest one.
		Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webView1) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Agreement and Terms of Services", ((TextView) d.findViewById(R.id.textView)).getText().toString());
	}
}
