/*
 * Shows the payment-option screen and sends the chosen option on to PaymentHostActivity. onCreate
 * copies the launching intent. When the request handler names a single card or netbanking method
 * and the wallet is not being debited, onCreate jumps straight to that option. Otherwise it starts
 * loading saved cards and preloads the payment mapping. Each pay button fills the shared intent,
 * startPayment adds buyer extras and flags, and checkMappingData launches the host once a mapping
 * for nbCode is available, loading it first if needed.
 */
package com.calrador.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calrador.android.model.SavedCardResponse;

/**
 * This class provides options to choose the type of card or Netbanking for
 * Payment.
 * 
 */
public class CardOrNetbanking extends Activity implements
		GetSavedCards.GetSavedCardsListener {
	
	private ProgressDialog waitDialog;
	/**
	 * Static, so every instance shares it; onCreate clears it so a list from an earlier screen is
	 * not drawn before the new load returns.
	 */
	static SavedCardResponse.CardDetails[] storedCards = null;
	/**
	 * Built up across the pay methods and sent by checkMappingData; onCreate replaces it with a
	 * copy of the launching intent, so all incoming extras travel on to the host.
	 */
	Intent intent = new Intent();
	private String nbCode = "";
	/**
	 * True when onCreate jumped straight to one option; then the option layout is hidden,
	 * startPayment adds "singleOpt", and being offline returns the user to the merchant app.
	 */
	private boolean proceedToNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Utils.isActivityRecreating(savedInstanceState, this)) {
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_card_or_netbanking);
		Utils.configHeaderAndFooter(CardOrNetbanking.this, "Payment Options");
		storedCards = null;

		
			intent = new Intent(getIntent());
			// The extra is a string: "true" or "TRUE" gives true, while a missing extra gives
			// false because equalsIgnoreCase(null) is false.
			boolean isDebitWallet = String.valueOf(true).equalsIgnoreCase(
					getIntent().getStringExtra("debitWallet"));

			String payOpt = CalraDorRequestHandler.paymentMethod;
			try {
				if (!isDebitWallet) {
					// The match ignores case, so "MW|CC" also matches. Each matching branch
					// returns before the saved-card load, so only onStart's configSavedCards runs,
					// with storedCards still null.
					if ("mw|cc".equalsIgnoreCase(payOpt)) {
						proceedToNext = true;
						payByCC(null);
						return;
					} else if ("mw|dc".equalsIgnoreCase(payOpt)) {
						proceedToNext = true;
						payByDC(null);
						return;
					} else if ("mw|nb".equalsIgnoreCase(payOpt)) {
						// Only this path sets nbCode, which selects the mapping that
						// checkMappingData looks up.
						nbCode = getIntent().getStringExtra(
								Constants.NETBANKING_CODE);
						proceedToNext = true;
						payByNetbanking(null);
						return;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			getSavedCardsForWallet();
			// With false this only loads a missing mapping and launches nothing, so a later button
			// tap can go straight to startActivity.
			checkMappingData(false);
		}

	@Override
	protected void onStart() {
		super.onStart();
		configSavedCards();
		if (proceedToNext) {
			View v = findViewById(R.id.layout_card_or_nb_main);
			if (v != null) {
				// On a direct jump the options stay hidden while the host activity is started.
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void getSavedCardsForWallet() {
		// Dismissed in onSavedCaredLoded once the card list comes back.
		waitDialog = ProgressDialog.show(this, "", "Processing...", true);
		GetSavedCards cards = new GetSavedCards(CardOrNetbanking.this,
				CalraDorRequestHandler.mid, WalletRequestHandler.email,
				CardOrNetbanking.this);
		cards.execute();
	}

	private void configSavedCards() {
		View btnSavedCards = findViewById(R.id.button_saved);
		View btnCreditCards = findViewById(R.id.button_credit);
		// With no saved cards the saved-card button is removed and the credit button takes the
		// top-button background, so the first visible button keeps the top styling.
		if (storedCards == null || storedCards.length == 0) {
			btnSavedCards.setVisibility(View.GONE);
			btnCreditCards
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_btn_top));
		} else {
			btnCreditCards
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_btn));
			btnSavedCards.setVisibility(View.VISIBLE);
		}
		Utils.populateSavedCards(this, true, true, storedCards, proceedToNext);
	}

	public void payBySC(View v) {
		intent.setClass(getBaseContext(), PaymentHostActivity.class);
		// "extraData" tells the host which option was chosen: "sc", "cc", "dc" or "nb". Keys set
		// by an earlier tap, such as methodIsCredit, stay on the shared intent.
		intent.putExtra("extraData", "sc");
		startPayment();
	}

	public void payByCC(View v) {
		intent.setClass(getBaseContext(), PaymentHostActivity.class);
		intent.putExtra("methodIsCredit", true);
		intent.putExtra("extraData", "cc");

		startPayment();
	}

	public void payByDC(View v) {
		intent.setClass(getBaseContext(), PaymentHostActivity.class);
		intent.putExtra("methodIsCredit", false);
		intent.putExtra("extraData", "dc");

		startPayment();
	}

	public void payByNetbanking(View v) {
		intent.setClass(getBaseContext(), PaymentHostActivity.class);
		intent.putExtra("extraData", "nb");
		intent.putExtra(Constants.NETBANKING_CODE, nbCode);

		startPayment();
	}

	public void startPayment() {
		// The buyer extras are already on the copy made in onCreate; this puts them again under
		// the same keys.
		putExtras(intent);
		if (proceedToNext) {
			intent.putExtra("singleOpt", "true");
		}
		intent.putExtra("CardOrNetbanking", "true");
		// Passing true makes the mapping check end in startActivity once a mapping is present or
		// has loaded.
		checkMappingData(true);
	}

	void putExtras(Intent intent) {

		// A missing string extra is put as null; SENDER_TO_WALLET is read as an int with 0 as the
		// default.
		intent.putExtra("pgAmount", getIntent().getStringExtra("pgAmount"));
		intent.putExtra("buyerFirstName",
				getIntent().getStringExtra("buyerFirstName"));
		intent.putExtra("buyerLastName",
				getIntent().getStringExtra("buyerLastName"));
		intent.putExtra("buyerEmail", getIntent().getStringExtra("buyerEmail"));
		intent.putExtra("buyerPhoneNumber",
				getIntent().getStringExtra("buyerPhoneNumber"));
		intent.putExtra("buyerAddress",
				getIntent().getStringExtra("buyerAddress"));
		intent.putExtra("buyerCity", getIntent().getStringExtra("buyerCity"));
		intent.putExtra("buyerState", getIntent().getStringExtra("buyerState"));
		intent.putExtra("buyerCountry",
				getIntent().getStringExtra("buyerCountry"));
		intent.putExtra("buyerPincode",
				getIntent().getStringExtra("buyerPincode"));
		intent.putExtra("merchantIpAddress",
				getIntent().getStringExtra("merchantIpAddress"));
		intent.putExtra("Mobikwik", getIntent().getStringExtra("Mobikwik"));
		intent.putExtra("returnUrl", getIntent().getStringExtra("returnUrl"));
		intent.putExtra(Constants.SENDER_TO_WALLET,
				getIntent().getIntExtra(Constants.SENDER_TO_WALLET, 0));
	}

	/**
	 * Launches only when online and a mapping exists for nbCode. When it is missing, the mapping
	 * is loaded first; offline, showMessageNoPaymentMappingData returns the direct path to the
	 * merchant. nbCode stays "" except on the "mw|nb" path.
	 */
	private void checkMappingData(boolean launchActivityOnSuccess) {
		if (Network.isConnected(CardOrNetbanking.this)) {
			if (MyApp.getPaymentMapping(nbCode) == null) {
				showMessageNoPaymentMappingData(launchActivityOnSuccess);
			} else {
				if (launchActivityOnSuccess) {
					startActivity(intent);
				}

			}
		} else {
			showMessageNoPaymentMappingData(launchActivityOnSuccess);
		}
	}

	private void showMessageNoPaymentMappingData(
			final boolean launchActivityOnSuccess) {
		// Checked again because the offline branch of checkMappingData also arrives here.
		if (Network.isConnected(getBaseContext())) {
			final ProgressDialog pleaseWait = ProgressDialog
					.show(CardOrNetbanking.this, "",
							"Establishing a secure connection...", true);
			LoadPaymentsMapping.PaymentMappingLoadListener paymentMappingLoadListener = new LoadPaymentsMapping.PaymentMappingLoadListener() {

				@Override
				public void onMappingLoaded(boolean success) {
					if (pleaseWait != null && pleaseWait.isShowing()) {
						pleaseWait.dismiss();
					}
					// With launchActivityOnSuccess false, as for the preload from onCreate, the
					// result is ignored either way. A failed load during a launch returns to the
					// merchant app with code "98".
					if (!success && launchActivityOnSuccess) {
						Services.returnToMerchantApp(getIntent(),
								"98",
								"User Internet Not Working",
								CardOrNetbanking.this);
					} else if (success && launchActivityOnSuccess) {
						startActivity(intent);
					}

				}

			};

			LoadPaymentsMapping loadPaymentsMapping = new LoadPaymentsMapping(
					getBaseContext(), true, paymentMappingLoadListener, nbCode);
			loadPaymentsMapping.execute();

		} else {
			// Offline on the menu path nothing happens and the screen stays open; only a direct
			// jump returns to the merchant app.
			if (proceedToNext) {
				Services.returnToMerchantApp(getIntent(),
						"98",
						"User Internet Not Working", this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Utils.backPressed(this);
	}

	@Override
	public void onSavedCaredLoded(SavedCardResponse.CardDetails[] cardDetails) {
		// Replaces the shared static list and redraws the buttons before the wait dialog is
		// dismissed.
		storedCards = cardDetails;
		configSavedCards();
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

	}
}
