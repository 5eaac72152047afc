// Billing-service stand-in: the wallet-payment SDK's return to the merchant (the SDK is a billing service, not rebuilt here).
// The result goes to the merchant's response screen through the intent action the merchant's manifest declares.
package com.calrador.android;

import android.app.Activity;
import android.content.Intent;

public class Services {

	public static final String MERCHANT_RESPONSE = "com.calrador.android.MERCHANT_RESPONSE";

	public static void returnToMerchantApp(Intent request, String statusCode, String statusMessage, Activity activity) {
		Intent response = new Intent(MERCHANT_RESPONSE);
		response.setPackage(activity.getPackageName());
		response.putExtra("orderid", request.getStringExtra("orderid"));
		response.putExtra("statuscode", statusCode);
		response.putExtra("statusmessage", statusMessage);
		response.putExtra("amount", request.getStringExtra("pgAmount"));
		activity.startActivity(response);
		activity.finish();
	}
}
