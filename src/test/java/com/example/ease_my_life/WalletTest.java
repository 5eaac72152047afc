/*
 * Robolectric tests of the wallet top-up against the backend. Before each test a new client is
 * registered and signed in, the wallet screen is built, and the test waits for its first dialog to
 * close. addMoney fills the amount and can apply a coupon in the payment dialog; pay picks a
 * payment option there and captures the activity it starts. That activity is then built from the
 * captured intent, and the Gateway shadow records what its WebView posts so the URL and form can
 * be checked. The shared static Gateway fields are cleared before every test.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ease.my.life.R;
import com.lorvenia.pg.Add_Wallet_Payu;
import com.sytetix.lib.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.Base64;

// The wallet's top-up by card (WebViewActivity) and by PayU (Add_Wallet_Payu), a coupon that leaves
// nothing to pay, and the top-up's rules.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalletTest.Gateway.class)
public class WalletTest {
	// Keeps what a web view posts (WebView.postUrl loads nothing here).
	@Implements(WebView.class)
	public static class Gateway extends ShadowWebView {
		/**
		 * Static, so the test reads whatever any WebView posted; only the last post is kept.
		 */
		static String url, data;

		@Implementation
		protected void postUrl(String u, byte[] d) {
			url = u;
			// Decoded with the platform default charset.
			data = new String(d);
		}
	}

	private String[] client;
	private Add_Wallet wallet;

	@Before
	public void open() throws Exception {
		// Static fields outlive a test; clearing them keeps a wait for url != null from passing on
		// the previous test's post.
		Gateway.url = Gateway.data = null;
		client = Wait.newClient();
		wallet = Robolectric.buildActivity(Add_Wallet.class).setup().get();
		idle();
	}

	private static void idle() {
		// Needs a dialog to have been shown, since getLatestDialog gives null when none has; it
		// waits until the latest one is dismissed.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	// Enters the amount and taps Add Money; with a coupon, applies it in the payment dialog.
	private Dialog addMoney(String amount, String coupon) {
		Wait.set(wallet, R.id.amount, amount);
		wallet.findViewById(R.id.add_amt).performClick();
		// After a blank amount no new dialog opens, so this is whatever dialog was shown last.
		Dialog d = ShadowDialog.getLatestDialog();
		if (coupon != null) {
			((TextView) d.findViewById(R.id.coupon_code)).setText(coupon);
			d.findViewById(R.id.apply).performClick();
			// Waits for the dialog the coupon check shows; d was taken before, so it still points
			// to the payment dialog.
			idle();
		}
		return d;
	}

	// Picks a way to pay in the dialog and answers the screen it opens.
	private Intent pay(Dialog d, int option) {
		((ListView) d.findViewById(R.id.listView1)).performItemClick(null, option, option);
		// The started activity can come only after a backend call, so the test waits for it.
		Wait.until(() -> shadowOf(wallet).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so a later pay call sees only newer ones.
		return shadowOf(wallet).getNextStartedActivity();
	}

	@Test
	public void cardPagePostsValuesEncryptedWithTheServedKey() throws Exception {
		// With FLAT50 on 100, the amount sent to the card page is 50, as checked below.
		Intent i = pay(addMoney("100", "FLAT50"), 1);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		Robolectric.buildActivity(WebViewActivity.class, i).setup();
		// The card page posts only after its own background work, so the test waits for the shadow
		// to record it.
		Wait.until(() -> Gateway.url != null);

		assertEquals("https://secure.ccavenue.com/transaction/initTrans", Gateway.url);
		// Adding 9 skips "&enc_val=" and takes the rest of the form, so enc_val must be its last
		// field.
		String encVal = Gateway.data.substring(Gateway.data.indexOf("&enc_val=") + 9);
		// The value is URL-decoded, then Base64-decoded; its length equals the 256-byte key
		// modulus.
		assertEquals(256, Base64.getDecoder().decode(URLDecoder.decode(encVal, "UTF-8")).length); // RSA-2048
		// The encoded value is sent as it stands, so the backend decodes it once and decrypts it
		// with its private key; merchant_param1 carries the applied coupon.
		assertEquals("amount=50&currency=INR&billing_country=India&billing_name=" + client[2] + "&billing_email=" + client[1]
				+ "&billing_tel=" + client[3] + "&delivery_country=India&merchant_param1=FLAT50",
				Wait.post("https://service.example/webservices/rsa_decrypt", "enc_val=" + encVal).getString("msg"));
	}

	@Test
	public void payuPageReturnsToTheWallet() throws Exception {
		// a coupon applied in an earlier dialog that was closed is not charged with this one
		addMoney("300", "SAVE10").findViewById(R.id.close).performClick();
		// Option 0 opens the PayU page, as the next line checks.
		Intent i = pay(addMoney("200", null), 0);
		assertEquals(Add_Wallet_Payu.class.getName(), i.getComponent().getClassName());
		Add_Wallet_Payu page = Robolectric.buildActivity(Add_Wallet_Payu.class, i).setup().get();

		// No wait is needed: building the page posts during setup.
		assertEquals("https://secure.payu.in/_payment", Gateway.url);
		// The order id that pay received becomes the txnid; surl and furl appear URL-encoded in
		// the form.
		assertTrue(Gateway.data, Gateway.data.contains("&txnid=" + i.getStringExtra("order_id") + "&amount=200&")
				&& Gateway.data.contains("&surl=https%3A%2F%2Fservice.example%2Fpayu%2Fsuccess&furl=https%3A%2F%2Fservice.example%2Fpayu%2Ffailure"));
		WebView web = page.findViewById(R.id.webview);
		// Calling onPageFinished with the success URL stands for the gateway's redirect.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://service.example/payu/success");
		assertEquals(Add_Wallet.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
		assertEquals("Money added to your wallet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponLeavingNothingToPayAddsWithoutAGateway() throws Exception {
		Dialog d = addMoney("100", "FREE100");
		// FREE100 covers all 100, so the proceed button shows instead of a payment option.
		assertEquals(android.view.View.VISIBLE, d.findViewById(R.id.proceed_btn).getVisibility());
		d.findViewById(R.id.proceed_btn).performClick();
		// The result dialog is the first one that has an ok_btn.
		Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
		assertEquals("Rs. 100 has been added to your wallet.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
		// A new client starts at wallet 0, so 0 plus 100 is returned as "100".
		assertEquals("100", Wait.post("https://service.example/webservices/wallet_client", "client_id=" + client[0]).getString("client_wallet_amount"));
	}

	@Test
	public void blankAmountAndUnknownCouponAreRefused() throws Exception {
		// No amount has been entered yet, so no dialog opens.
		wallet.findViewById(R.id.add_amt).performClick();
		assertEquals("Amount cannot be blank", ShadowToast.getTextOfLatestToast());
		Dialog d = addMoney("100", "NOSUCH");
		assertEquals("Invalid coupon code.", ShadowToast.getTextOfLatestToast());
		// the refused coupon is not sent with the order
		Intent i = pay(d, 1);
		// An extra that is absent reads as null, which the concatenation turns into "null".
		assertEquals("100 null", i.getStringExtra("amount") + " " + i.getStringExtra("merchant_param1"));
	}
}
