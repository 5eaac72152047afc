/*
 * Builds Main and prints to standard output the text of every visible, non-empty TextView in its
 * window. The walk stops at any view that is not VISIBLE, so children of a hidden group are never
 * printed, even if they are marked visible themselves.
 */
package com.example.ease_my_life;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start command (README): the host opens Main, the launcher, and prints the texts its screen shows.
// Left out of the test run by the pom; run with -Dtest=Start.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void openMain() {
		print(Robolectric.buildActivity(Main.class).setup().get().getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
