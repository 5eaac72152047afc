// Billing-service stand-in: the wallet-payment SDK's screen helpers (the SDK is a billing service, not rebuilt here).
package com.calrador.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrador.android.model.SavedCardResponse;

public class Utils {

	// A payment screen that the system recreates has lost its payment: it closes.
	public static boolean isActivityRecreating(Bundle savedInstanceState, Activity activity) {
		if (savedInstanceState != null) {
			activity.finish();
			return true;
		}
		return false;
	}

	public static void configHeaderAndFooter(Activity activity, String title) {
		activity.setTitle(title);
	}

	// Labels the saved-cards button with the number of saved cards (it stays hidden when there are none).
	public static void populateSavedCards(Activity activity, boolean showSaved, boolean forWallet,
			SavedCardResponse.CardDetails[] cards, boolean singleOpt) {
		View saved = activity.findViewById(R.id.button_saved);
		if (saved instanceof TextView && cards != null && cards.length > 0) {
			((TextView) saved).setText("Saved Cards (" + cards.length + ")");
		}
	}

	public static void backPressed(Activity activity) {
		activity.finish();
	}
}
