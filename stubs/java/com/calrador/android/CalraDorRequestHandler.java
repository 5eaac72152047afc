// Billing-service stand-in: the wallet-payment SDK's request settings, set by the merchant (the SDK is a billing service, not rebuilt here).
package com.calrador.android;

public class CalraDorRequestHandler {

	// "mw|cc", "mw|dc" or "mw|nb" skips the chooser; anything else shows it.
	public static String paymentMethod = "";
	public static String mid;
}
