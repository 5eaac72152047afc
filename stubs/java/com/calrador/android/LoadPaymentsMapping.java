// Billing-service stand-in: the wallet-payment SDK's load of its payment options (the SDK is a billing service, not rebuilt here).
// The mapping is a small fixed one: cards and a few net banking codes.
package com.calrador.android;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class LoadPaymentsMapping extends AsyncTask<Void, Void, Boolean> {

	public interface PaymentMappingLoadListener {
		void onMappingLoaded(boolean success);
	}

	private final PaymentMappingLoadListener listener;
	private final String nbCode;

	public LoadPaymentsMapping(Context context, boolean showErrors, PaymentMappingLoadListener listener, String nbCode) {
		this.listener = listener;
		this.nbCode = nbCode;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Map<String, String> mapping = new HashMap<String, String>();
		mapping.put("", "Credit / Debit Card");
		mapping.put("SBI", "State Bank of India");
		mapping.put("HDFC", "HDFC Bank");
		mapping.put("ICICI", "ICICI Bank");
		MyApp.setPaymentMapping(mapping);
		return MyApp.getPaymentMapping(nbCode) != null;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		listener.onMappingLoaded(success);
	}
}
