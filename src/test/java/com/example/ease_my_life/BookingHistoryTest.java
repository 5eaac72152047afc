/*
 * Each test makes a fresh client and sets up its bookings by posting to the web services directly.
 * It then drives Booking_History under Robolectric and checks both the screen and the backend's
 * records. Loads run in the background, so idle waits after every step that starts one. Rows are
 * read by asking the adapter for a fresh view. One ListView serves every tab, so a tab click
 * refills it rather than replacing it.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ease.my.life.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The booking history's tabs, detail dialog, receipt, rating and cancel; and its rules.
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryTest {
	static final String API = "https://backend.example/api/webservices/";

	// Books a driver for the client (set-up); paid, the job is awarded to the nearest driver (accepted).
	static String book(String client, boolean paid) throws Exception {
		// A driver job booked for later, so it starts out pending.
		JSONObject o = Wait.post("https://service.example/app/webservices/book_service", "client_id=" + client
				+ "&service_id=4&service=Driver&type=book_later&date_time=2030-01-02+10:00&lat=28.6315&long=77.2167&location=CP");
		// Posting a successful payment for the order id is what moves the booking out of pending.
		if (paid) Wait.post("https://booking.example/app/webservices/booking_for_mobik", "orderid=" + o.getString("order_id") + "&status=Success");
		return o.getString("booking_id");
	}

	/**
	 * If no dialog has ever been shown, the latest is null, the instanceof check fails and the
	 * wait ends at once.
	 */
	static void idle() {
		Wait.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	static Booking_History open(int tab) {
		// setup runs create, start and resume, so the first load has begun before idle waits on
		// it.
		Booking_History a = Robolectric.buildActivity(Booking_History.class).setup().get();
		idle();
		a.findViewById(tab).performClick();
		idle();
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, int i) {
		// A new view with no recycled one, so its texts come from the data even for a row that
		// isn't on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	// Taps row i of the list (in the activity or the latest dialog).
	static void tap(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i, i);
		idle();
	}

	@Test
	public void tabsDetailReceiptAndRating() throws Exception {
		String c = Wait.newClient()[0];
		// One client with three bookings: one left unpaid, and two paid that are then sent to
		// completed and cancelled below.
		String pending = book(c, false), done = book(c, true), cancelled = book(c, true);
		// Feedback with a rating of 3 moves the paid booking to completed. The screen's rating of
		// 5 later shows in its place.
		Wait.post(API + "completed_feedback_client", "client_id=" + c + "&booking_id=" + done + "&ratting=3&feedback=ok");
		Wait.post(API + "cancel_service_client", "client_id=" + c + "&booking_id=" + cancelled + "&cancel_service_reson_id=1");

		Booking_History a = open(R.id.pending);
		ListView lv = a.findViewById(R.id.listView1);
		assertEquals(pending, text(row(lv, 0), R.id.booking_id));
		// lv is the same ListView, and it now holds the cancelled tab's rows.
		a.findViewById(R.id.canceled).performClick();
		idle();
		assertEquals(cancelled, text(row(lv, 0), R.id.booking_id));
		assertEquals("cancelled", text(row(lv, 0), R.id.status));
		a.findViewById(R.id.completed).performClick();
		idle();
		// Only the booking given feedback is completed; the pending and cancelled ones don't show
		// here.
		assertEquals(1, lv.getAdapter().getCount());

		row(lv, 0).findViewById(R.id.detail).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Dialog views are read through the window's decor view, since the dialog isn't part of
		// the activity's layout.
		assertEquals(done, text(d.getWindow().getDecorView(), R.id.b_id));
		assertEquals("Driver", text(d.getWindow().getDecorView(), R.id.ser));
		assertEquals("completed", text(d.getWindow().getDecorView(), R.id.cur_status));
		d.findViewById(R.id.receipt).performClick();
		idle();
		// The toast doubles as the failure message, so a wrong toast shows what came instead.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Invoice INV"));

		row(lv, 0).findViewById(R.id.detail).performClick();
		// Tapping the detail dialog's text view opens the rating dialog, which becomes the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.text).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.submit_btn).performClick(); // no stars chosen
		assertEquals("Please enter rating.", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(5);
		((TextView) rate.findViewById(R.id.editText1)).setText("Great");
		rate.findViewById(R.id.submit_btn).performClick();
		idle();
		assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
		// The listing is a JSON array inside a string. With one completed booking, stripping the
		// outer brackets leaves one object to parse.
		JSONObject done2 = new JSONObject(Wait.post(API + "bookings_client_history_completed", "client_id=" + c)
				.getString("listing").replaceAll("^\\[|\\]$", ""));
		// A RatingBar value of 5 comes back as "5.0".
		assertEquals("5.0", done2.getString("rating"));
		assertEquals("Great", done2.getString("feedback"));
	}

	// Opens the accepted tab, taps the first booking's "Please cancel my booking" and answers the reason dialog.
	static Dialog reasons() {
		Booking_History a = open(R.id.accepted);
		tap((ListView) a.findViewById(R.id.listView1), 0);
		// Index 1 of the booking's option list opens the reason dialog.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1), 1);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void cancelWithAListedOrTypedReasonButNotWithNeither() throws Exception {
		String c = Wait.newClient()[0];
		String first = book(c, true), second = book(c, true);

		Dialog d = reasons();
		d.findViewById(R.id.button2).performClick();
		// With neither a listed choice nor typed text, the dialog refuses. The toast's spelling is
		// matched exactly.
		assertEquals("Please eneter a valid reason", ShadowToast.getTextOfLatestToast());
		tap((ListView) d.findViewById(R.id.listView1), 1);
		d.findViewById(R.id.button2).performClick();
		idle();
		// showedToast searches every toast shown, not just the latest one.
		assertTrue(ShadowToast.showedToast("Your booking has been cancelled. Rs. 400 is refunded to your wallet."));

		d = reasons();
		((TextView) d.findViewById(R.id.editText1)).setText("Plans changed");
		d.findViewById(R.id.button2).performClick();
		idle();
		String list = Wait.post(API + "bookings_client_history_cancelled", "client_id=" + c).getString("booking_data");
		// The first round cancelled second and the next one cancelled first, so the accepted tab
		// lists the later booking first.
		assertTrue(list, list.contains("\"id\":\"" + second + "\",") && list.contains("Booked by mistake"));
		assertTrue(list, list.contains("\"id\":\"" + first + "\",") && list.contains("Plans changed"));
	}

	@Test
	public void emptyListShowsItsMessageAndAnUnawardedJobCannotBeRated() throws Exception {
		String c = Wait.newClient()[0];
		// A fresh client has no bookings, so the pending tab shows only its toast.
		open(R.id.pending);
		assertEquals("No pending bookings found.", ShadowToast.getTextOfLatestToast());

		book(c, false);
		Booking_History a = open(R.id.pending);
		tap((ListView) a.findViewById(R.id.listView1), 0);
		// Index 0 of the option list is refused for an unpaid booking, which has no driver yet.
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1), 0);
		assertEquals("Job not awarded yet.", ShadowToast.getTextOfLatestToast());
	}
}
