// Billing-service stand-in: the wallet-payment SDK's saved-card answer (the SDK is a billing service, not rebuilt here).
package com.calrador.android.model;

public class SavedCardResponse {

	public static class CardDetails {
	}
}
