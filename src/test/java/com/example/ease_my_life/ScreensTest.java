/*
 * Opens screens that need no signed-in client or server data and checks their content: Time_Slot's
 * list of four slots, and that some text in Service_Estimate's window names the screen. The texts
 * helper walks the view tree depth-first. It appends each TextView's text on its own line,
 * including hidden views and buttons, since Button extends TextView.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The screens the host starts show their content.
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void timeSlotListsTheSlots() {
		ListView lv = Robolectric.buildActivity(Time_Slot.class).setup().get().findViewById(R.id.listView1);
		assertEquals(4, lv.getAdapter().getCount());
		// Position 3 is the last of the four slots, and getView builds it without the list being
		// laid out.
		View row = lv.getAdapter().getView(3, null, lv);
		assertEquals("6 TO 8 HOURS", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void serviceEstimateShowsItsText() {
		StringBuilder sb = new StringBuilder();
		texts(Robolectric.buildActivity(Service_Estimate.class).setup().get().getWindow().getDecorView(), sb);
		assertTrue(sb.toString(), sb.toString().contains("Service Estimate"));
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
