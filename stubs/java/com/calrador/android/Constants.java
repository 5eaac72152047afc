// Billing-service stand-in: the wallet-payment SDK's extra names (the SDK is a billing service, not rebuilt here).
package com.calrador.android;

public class Constants {

	public static final String NETBANKING_CODE = "nbCode";
	public static final String SENDER_TO_WALLET = "senderToWallet";
}
