/*
 * Each test signs in a demo user, opens After_HomeScreen with a Driver booking and taps a pay
 * button. It then follows the started intents, building each next activity from the intent the
 * last one started. The card path runs WebViewActivity_one, whose post is read back from the
 * Gateway shadow's static url and data. The wallet path runs the SDK's chooser, its payment host
 * and the merchant's response screen. The static paymentMethod and setPay pick the route and the
 * result, and offline cases come from removing the active network.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.example.ease_my_life.Wait.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.calrador.android.CalraDorRequestHandler;
import com.calrador.android.CardOrNetbanking;
import com.calrador.android.Constants;
import com.calrador.android.PaymentHostActivity;
import com.ease.my.life.R;
import com.lorvenia.pg.WalletResponseActivity;
import com.sytetix.lib.activity.WebViewActivity_one;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// Booking and paying, the wallet-payment SDK, and the payment result.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalletTest.Gateway.class)
public class BookingPaymentTest {

	/**
	 * Runs before each test, so every screen finds a signed-in user.
	 */
	@Before
	public void signIn() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
	}

	private static After_HomeScreen booking() {
		// The extras match what Home_Screen's book buttons send, so the screen starts as if it
		// were reached from the map.
		Intent i = new Intent().putExtra("type", "book_now").putExtra("service", "Driver").putExtra("service_id", "4")
				.putExtra("date_time", "2030-01-10 10:00").putExtra("lat", 28.6315).putExtra("long", 77.2167)
				.putExtra("location", "Connaught Place, New Delhi");
		return Robolectric.buildActivity(After_HomeScreen.class, i).setup().get();
	}

	// The next activity a starts, once its tasks have run.
	private static Intent next(Activity a) {
		// A one-slot array lets the lambda store the intent, since a lambda can't assign a local
		// variable.
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started intent is seen
		// once.
		Wait.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	private static Intent pay(After_HomeScreen a, int button) {
		a.findViewById(button).performClick();
		return next(a);
	}

	// The SDK's payment and its return to the merchant's response screen, which reports it.
	private static WalletResponseActivity result(Intent payment) {
		// Only create runs on the payment host; its return is the first intent it starts.
		Intent back = next(Robolectric.buildActivity(PaymentHostActivity.class, payment).create().get());
		// The return intent is resolved through the package manager, as the system would resolve
		// it, to check that it reaches WalletResponseActivity.
		assertEquals(WalletResponseActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(back, 0).activityInfo.name);
		WalletResponseActivity w = Robolectric.buildActivity(WalletResponseActivity.class, back).setup().get();
		// The response screen fills in after a load, so the test waits for the service name before
		// reading anything.
		Wait.until(() -> !text(w, R.id.s_name).isEmpty());
		assertEquals(payment.getStringExtra("orderid"), text(w, R.id.o_id));
		assertEquals("Driver", text(w, R.id.s_name));
		return w;
	}

	@Test
	public void bookingWithCouponGoesToTheCardPage() {
		After_HomeScreen a = booking();
		assertEquals("Driver", text(a, R.id.service));
		assertEquals("2030-01-10 10:00", text(a, R.id.service_date));
		assertEquals("Connaught Place, New Delhi", text(a, R.id.ser_location));
		((EditText) a.findViewById(R.id.coupon_code)).setText("NOSUCH");
		a.findViewById(R.id.apply).performClick();
		Wait.until(() -> "Invalid coupon code.".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.coupon_code)).setText("FLAT50");
		a.findViewById(R.id.apply).performClick();
		Wait.until(() -> !text(a, R.id.dis_amt).isEmpty());
		// FLAT50 takes 50 off: the card amount below is 350, against the 400 the wallet path
		// charges for the same booking with no coupon.
		assertEquals("Discount : 50", text(a, R.id.dis_amt));
		assertEquals("FLAT50", a.getSharedPreferences("coupon", 0).getString("coupon_code", null));

		Intent card = pay(a, R.id.pay_card);
		assertEquals(WebViewActivity_one.class.getName(), card.getComponent().getClassName());
		assertEquals("350", card.getStringExtra("amount"));
		assertTrue(card.getStringExtra("order_id").startsWith("EML"));
		assertEquals("https://service.example/webservices/get_rsa_key", card.getStringExtra("rsa_key_url"));
		assertTrue(card.getStringExtra("redirect_url").contains("booking"));
		assertTrue(card.getStringExtra("cancel_url").contains("booking"));
		assertEquals("Demo User", card.getStringExtra("billing_name"));

		// the card page posts to the gateway; the gateway's return to the booking URL opens the booking history
		WalletTest.Gateway.url = null;
		WebViewActivity_one page = Robolectric.buildActivity(WebViewActivity_one.class, card).setup().get();
		Wait.until(() -> WalletTest.Gateway.url != null);
		// The & on both sides makes the order id match a whole field and not the prefix of a
		// longer one.
		assertTrue(WalletTest.Gateway.data.contains("&order_id=" + card.getStringExtra("order_id") + "&"));
		WebView web = page.findViewById(R.id.webview);
		// true means the client took over the return address instead of loading it, and the next
		// screen it starts is checked below.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, card.getStringExtra("redirect_url")));
		assertEquals(Booking_History.class.getName(), next(page).getComponent().getClassName());

		// with no key served, the card page still posts, with no encrypted values
		WalletTest.Gateway.url = null;
		// The same card intent, with a key address that serves no key.
		Robolectric.buildActivity(WebViewActivity_one.class, new Intent(card).putExtra("rsa_key_url", "https://service.example:9/")).setup();
		Wait.until(() -> WalletTest.Gateway.url != null);
		// The encrypted field is posted last and empty.
		assertTrue(WalletTest.Gateway.data.endsWith("&enc_val="));
	}

	@Test
	public void walletChooserPaidBookingIsConfirmed() {
		Intent sdk = pay(booking(), R.id.pay_wallet);
		assertEquals(CardOrNetbanking.class.getName(), sdk.getComponent().getClassName());
		// 400, since no coupon was applied.
		assertEquals("400", sdk.getStringExtra("pgAmount"));

		CardOrNetbanking c = Robolectric.buildActivity(CardOrNetbanking.class, sdk).setup().get();
		// The chooser has loaded once its saved-card button is hidden, and its main layout is then
		// visible.
		Wait.until(() -> c.findViewById(R.id.button_saved).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, c.findViewById(R.id.layout_card_or_nb_main).getVisibility());
		c.findViewById(R.id.button_credit).performClick();
		Intent payment = next(c);
		assertEquals(PaymentHostActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("400", payment.getStringExtra("pgAmount"));

		// With setPay(true), the result screen thanks the payer.
		PaymentHostActivity.setPay(true);
		WalletResponseActivity w = result(payment);
		assertEquals("Thank you for the payment.", text(w, R.id.top_msg));
		assertEquals("400", text(w, R.id.o_amt));
	}

	@Test
	public void directPathUnpaidIsDeclined() {
		Intent sdk = pay(booking(), R.id.pay_wallet);
		// Set before the chooser is built, this single-method setting sends the chooser straight
		// to payment with its layout left invisible.
		CalraDorRequestHandler.paymentMethod = "mw|dc";
		CardOrNetbanking c = Robolectric.buildActivity(CardOrNetbanking.class, sdk).setup().get();
		assertEquals(View.INVISIBLE, c.findViewById(R.id.layout_card_or_nb_main).getVisibility());
		Intent payment = next(c);
		// These extras show the direct route and that the method is not credit.
		assertEquals("true", payment.getStringExtra("singleOpt"));
		assertEquals(false, payment.getBooleanExtra("methodIsCredit", true));

		WalletResponseActivity w = result(payment);
		assertEquals("However,the transaction has been declined.", text(w, R.id.mid_msg));
		assertEquals(View.VISIBLE, w.findViewById(R.id.f_layout).getVisibility());
		assertEquals("Transaction Declined", text(w, R.id.f_msg));

		// offline, the result screen says why it shows nothing
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Robolectric.buildActivity(WalletResponseActivity.class, w.getIntent()).setup();
		assertEquals("You don't have internet connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownBankReturnsToMerchantWithCode98() {
		// An unknown netbanking code is put on the SDK intent before the chooser reads it.
		Intent sdk = pay(booking(), R.id.pay_wallet).putExtra(Constants.NETBANKING_CODE, "NOBANK");
		CalraDorRequestHandler.paymentMethod = "mw|nb";
		Intent back = next(Robolectric.buildActivity(CardOrNetbanking.class, sdk).setup().get());
		// The chooser returns to the merchant by action with status 98 and keeps the order id.
		assertEquals("com.calrador.android.MERCHANT_RESPONSE", back.getAction());
		assertEquals("98", back.getStringExtra("statuscode"));
		assertEquals(sdk.getStringExtra("orderid"), back.getStringExtra("orderid"));

		// offline, the direct path returns to the merchant too, rather than leave a blank screen
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		CalraDorRequestHandler.paymentMethod = "mw|cc";
		// The same intent on the credit direct route, now offline, also returns at once with 98
		// and a message that says why.
		back = next(Robolectric.buildActivity(CardOrNetbanking.class, sdk).setup().get());
		assertEquals("98", back.getStringExtra("statuscode"));
		assertEquals("User Internet Not Working", back.getStringExtra("statusmessage"));
	}
}
