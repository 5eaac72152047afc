/*
 * Each test puts data on the backend or signs in the demo user, opens one screen and waits until
 * it shows what the backend sends: the wallet balance, the referral share, the FAQ page and the
 * about text.
 */
package com.example.ease_my_life;

import static com.example.ease_my_life.Wait.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Screens that show what the backend answers.
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
	@Test
	public void walletShowsTheBalance() throws Exception {
		String[] c = Wait.newClient();
		// The amount goes straight into the wallet with no payment step, so a fresh client's
		// balance should read exactly 120.
		Wait.post("https://service.example/webservices/add_wallet_amount_without_gateway",
				"client_id=" + c[0] + "&amount=120&coupon_code=FREE100");
		Add_Wallet a = Robolectric.buildActivity(Add_Wallet.class).setup().get();
		Wait.until(() -> text(a, R.id.textView2).equals("120"));
	}

	@Test
	public void referUsSharesTheReferralCode() {
		demo();
		Refer_Us a = Robolectric.buildActivity(Refer_Us.class).setup().get();
		a.findViewById(R.id.submit_referal).performClick();
		Intent[] i = {null};
		Wait.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The share goes through a chooser whose wrapped intent is a plain-text send.
		assertEquals(Intent.ACTION_CHOOSER, i[0].getAction());
		Intent send = i[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The demo user's referral code ends the shared text.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Referal Code: EML1001"));
	}

	@Test
	public void faqShowsTheFaq() {
		demo();
		WebView w = Robolectric.buildActivity(Faq.class).setup().get().findViewById(R.id.webView1);
		// The FAQ arrives as HTML loaded with a base URL, and the shadow records that load.
		Wait.until(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Which services are offered?"));
	}

	@Test
	public void aboutUsShowsTheText() {
		demo();
		About_Us a = Robolectric.buildActivity(About_Us.class).setup().get();
		Wait.until(() -> text(a, R.id.webView1).startsWith("About us"));
		assertTrue(text(a, R.id.webView1).contains("We bring drivers, maids, plumbers and electricians"));
	}

	private static void demo() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
	}
}
