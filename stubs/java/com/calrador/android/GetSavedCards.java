// Billing-service stand-in: the wallet-payment SDK's saved-card lookup (the SDK is a billing service, not rebuilt here).
// It keeps no cards: the saved cards for any merchant and email are none.
package com.calrador.android;

import android.content.Context;
import android.os.AsyncTask;

import com.calrador.android.model.SavedCardResponse;

public class GetSavedCards extends AsyncTask<Void, Void, SavedCardResponse.CardDetails[]> {

	public interface GetSavedCardsListener {
		void onSavedCaredLoded(SavedCardResponse.CardDetails[] cardDetails);
	}

	private final GetSavedCardsListener listener;

	public GetSavedCards(Context context, String mid, String email, GetSavedCardsListener listener) {
		this.listener = listener;
	}

	@Override
	protected SavedCardResponse.CardDetails[] doInBackground(Void... params) {
		return new SavedCardResponse.CardDetails[0];
	}

	@Override
	protected void onPostExecute(SavedCardResponse.CardDetails[] cardDetails) {
		listener.onSavedCaredLoded(cardDetails);
	}
}
