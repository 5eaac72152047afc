/*
 * Makes a paid booking for a fresh client, then opens Payment_History and checks its single row
 * and the detail dialog that the row's button opens. The adapter is only set once the history has
 * loaded, so the test waits for it before counting rows. Rows are built straight from the adapter
 * with getView, not taken from the ListView's laid-out children.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The payment history's list and a payment's detail dialog.
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryTest {
	@Test
	public void listsThePaymentsAndShowsOnesDetail() throws Exception {
		String booking = BookingHistoryTest.book(Wait.newClient()[0], true);
		Payment_History a = Robolectric.buildActivity(Payment_History.class).setup().get();
		ListView lv = a.findViewById(R.id.listView1);
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(booking, BookingHistoryTest.text(row, R.id.textView6));
		assertEquals("Driver", BookingHistoryTest.text(row, R.id.textView11));

		row.findViewById(R.id.detail).performClick();
		// The dialog's fields are read from the decor view of the latest dialog's window.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("400", BookingHistoryTest.text(d, R.id.amt));
		assertEquals("Success", BookingHistoryTest.text(d, R.id.status));
		assertEquals("debit", BookingHistoryTest.text(d, R.id.action));
		assertEquals("INV" + booking, BookingHistoryTest.text(d, R.id.invoice_id));
	}
}
