// Billing-service stand-in: the wallet-payment SDK's wallet settings, set by the merchant (the SDK is a billing service, not rebuilt here).
package com.calrador.android;

public class WalletRequestHandler {

	public static String email;
}
