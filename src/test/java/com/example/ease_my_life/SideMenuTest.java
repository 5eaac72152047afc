/*
 * Checks the side menu on Payment_History: opening and closing it, and each item starting its
 * screen. The items are also checked on Profile, which wires the menu separately. It also covers
 * the wallet balance popup and logout. open builds the screen and waits for its loading dialog to
 * close, so actions run on a loaded screen. Items and screens are parallel arrays matched by
 * index.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The side menu (shown on Payment_History; every screen has the same one).
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	private Activity open() {
		Activity a = Robolectric.buildActivity(Payment_History.class).setup().get();
		// This assumes the screen shows a dialog while loading, since the wait reads the latest
		// dialog.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	@Test
	public void menuOpensClosesAndEachItemOpensItsScreen() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		Activity a = open();
		View menu = a.findViewById(R.id.menu_layout);
		// The menu button is the imageView1 inside the custom_top bar, so the search starts from
		// the bar and not from the whole screen.
		a.findViewById(R.id.custom_top).findViewById(R.id.imageView1).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Tapping the content area outside the menu hides it as INVISIBLE, not GONE.
		a.findViewById(R.id.other_layout).performClick();
		assertEquals(View.INVISIBLE, menu.getVisibility());

		int[] items = {R.id.make_booking, R.id.my_profile, R.id.booking_history, R.id.payment_history, R.id.my_wallet,
				R.id.refer_us, R.id.support, R.id.faq, R.id.about_us, R.id.change_password};
		Class<?>[] screens = {Home_Screen.class, Profile.class, Booking_History.class, Payment_History.class, Add_Wallet.class,
				Refer_Us.class, Support.class, Help.class, About_Us.class, Change_Password.class};
		// Profile handles the menu itself: the same items there
		for (Activity on : new Activity[] {a, Robolectric.buildActivity(Profile.class).setup().get()})
			for (int i = 0; i < items.length; i++) {
				// Each click's intent is popped straight away, so the assertion always sees that
				// item's screen and never an earlier one.
				on.findViewById(items[i]).performClick();
				assertEquals(screens[i].getName(), shadowOf(on).getNextStartedActivity().getComponent().getClassName());
			}
	}

	// The top bar's wallet button shows the balance from wallet_client.
	@Test
	public void walletPopupShowsTheBalance() throws Exception {
		String[] c = Wait.newClient();
		// The fresh client is credited 75 with a coupon and no payment gateway, so the popup
		// should show exactly that amount.
		Wait.post("https://service.example/webservices/add_wallet_amount_without_gateway", "client_id=" + c[0] + "&amount=75&coupon_code=FREE100");
		Activity a = open();
		a.findViewById(R.id.wallet_amt).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.amt) != null);
		assertEquals("75", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.amt)).getText().toString());
	}

	@Test
	public void logoutClearsTheSessionAndOpensMain() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		Activity a = open();
		a.findViewById(R.id.logout).performClick();
		// Logout empties the whole user_info file, not just some of its keys.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getAll().isEmpty());
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
