// Billing-service stand-in: the wallet-payment SDK's payment itself (the SDK is a billing service, not rebuilt here).
// It takes no money: a payment is declined unless a test's own call to setPay(true) lets the next one be paid.
package com.calrador.android;

import android.app.Activity;
import android.os.Bundle;

public class PaymentHostActivity extends Activity {

	private static boolean pay;

	// The next payment is paid (true) or declined (false); each payment sets it back to declined.
	public static void setPay(boolean paid) {
		pay = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = pay;
		pay = false;
		if (paid) {
			Services.returnToMerchantApp(getIntent(), "0", "Transaction Successful", this);
		} else {
			Services.returnToMerchantApp(getIntent(), "1", "Transaction Declined", this);
		}
	}
}
