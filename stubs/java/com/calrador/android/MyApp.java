// Billing-service stand-in: the wallet-payment SDK's payment mapping, as LoadPaymentsMapping loaded it (the SDK is a billing service, not rebuilt here).
package com.calrador.android;

import java.util.Map;

public class MyApp {

	private static Map<String, String> paymentMapping;

	static void setPaymentMapping(Map<String, String> mapping) {
		paymentMapping = mapping;
	}

	// The payment option for a net banking code ("" for cards); null until the mapping is loaded, or for an unknown bank.
	public static String getPaymentMapping(String nbCode) {
		return paymentMapping == null ? null : paymentMapping.get(nbCode);
	}
}
