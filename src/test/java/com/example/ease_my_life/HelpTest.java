/*
 * Walks the three help screens by building each one from the intent the last one started, checking
 * the row titles and the extra passed down. It then checks that each screen's back starts its
 * parent, and that a screen destroyed while loading closes its progress dialog.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ease.my.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// Help lists categories -> Help_Subcategory lists topics -> Help_Desc shows the answer; back goes up.
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	// Waits for the screen's list, checks the row's title, taps it and answers the screen it opened.
	private static Intent tap(Activity a, int row, String title) {
		ListView lv = a.findViewById(R.id.listView1);
		// The adapter is set only once the list has loaded.
		Wait.until(() -> lv.getAdapter() != null);
		// A new row view from the adapter, so the title can be checked even if the row is off
		// screen.
		android.view.View v = lv.getAdapter().getView(row, null, lv);
		assertEquals(title, ((TextView) v.findViewById(R.id.title)).getText().toString());
		lv.performItemClick(v, row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String back(Activity a) {
		a.onBackPressed();
		// Back is judged by the activity it starts, so each screen must start its parent and not
		// only finish.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void categoriesTopicsAnswerAndBackUp() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		Activity help = Robolectric.buildActivity(Help.class).setup().get();
		Intent sub = tap(help, 1, "Payments and Wallet");
		// Row 1 carries category id "2", which is passed on to the topics screen.
		assertEquals("2", sub.getStringExtra("category_id"));
		Activity topics = Robolectric.buildActivity(Help_Subcategory.class, sub).setup().get();
		Intent desc = tap(topics, 0, "How do I add money to my wallet?");
		Activity answer = Robolectric.buildActivity(Help_Desc.class, desc).setup().get();
		TextView q = answer.findViewById(R.id.que_text);
		Wait.until(() -> q.getText().toString().equals("How do I add money to my wallet?"));

		// a screen left while its answer loads closes the progress dialog with it
		ActivityController<Help_Desc> leaving = Robolectric.buildActivity(Help_Desc.class, desc).create();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		leaving.destroy();
		// Destroying the screen must dismiss the dialog, so that it doesn't outlive the screen.
		assertFalse(progress.isShowing());

		assertEquals(Help_Subcategory.class.getName(), back(answer));
		assertEquals(Help.class.getName(), back(topics));
		// Back from the top help screen goes to Home_Screen.
		assertEquals(Home_Screen.class.getName(), back(help));
	}
}
