/*
 * Builds a form post of the top-up's order id, amount and coupon code from the starting intent,
 * plus the signed-in user's name, email and phone from the "user_info" preferences, and loads it
 * into a web view at the gateway's payment address. Every value passes through encode, so a
 * missing one is sent empty. A WebViewClient checks each finished page. One at the success or
 * failure return address closes this screen, reopens Add_Wallet and shows the outcome as a toast.
 * Back makes the same return with no toast.
 */
package com.lorvenia.pg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ease.my.life.R;
import com.example.ease_my_life.Add_Wallet;
import com.sytetix.lib.utility.ServiceUtility;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

// Hands a wallet top-up to the PayU payment page in a web view, as WebViewActivity does for cards;
// the page's return to the success or failure URL goes back to Add_Wallet with the outcome.
public class Add_Wallet_Payu extends Activity
{
	private static final String PAYU_URL = "https://secure.payu.in/_payment";
	/**
	 * Both return addresses are posted to the gateway as surl and furl and are also matched by
	 * prefix in onPageFinished, so each must stay the same in both places.
	 */
	private static final String SURL = "https://service.example/payu/success";
	private static final String FURL = "https://service.example/payu/failure";
	// the merchant's key at PayU (a gateway setting)
	private static final String MERCHANT_KEY = "EMLWALLET";
	private Intent mainIntent;
	private SharedPreferences user_info;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mainIntent = getIntent();
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		((TextView) findViewById(R.id.custom_top).findViewById(R.id.textView1)).setText("Pay U Money");

		final WebView webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webview, url);
				// A prefix match lets the return still count when the address carries a query
				// string. Every other page, including the gateway's own, is left alone.
				if (url.startsWith(SURL) || url.startsWith(FURL)) {
					// finish only marks the screen to close; the start of Add_Wallet and the toast
					// below still run.
					finish();
					Intent intent = new Intent(getBaseContext(), Add_Wallet.class);
					startActivity(intent);
					// Only the success address gives the success toast; any page under the failure
					// address reads "Payment failed.".
					Toast.makeText(getApplicationContext(), url.startsWith(SURL) ? "Money added to your wallet." : "Payment failed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
//		Set the PostData in the WebView
		StringBuffer params = new StringBuffer();
		// Each addToPostParams call adds "name=value&", so the buffer ends with a stray "&" that
		// the substring below cuts.
		params.append(ServiceUtility.addToPostParams("key", MERCHANT_KEY));
		// The intent's order_id is posted as the transaction id; a missing extra goes as an empty
		// value.
		params.append(ServiceUtility.addToPostParams("txnid", encode(mainIntent.getStringExtra("order_id"))));
		params.append(ServiceUtility.addToPostParams("amount", encode(mainIntent.getStringExtra("amount"))));
		params.append(ServiceUtility.addToPostParams("productinfo", encode("Wallet Money")));
		params.append(ServiceUtility.addToPostParams("firstname", encode(user_info.getString("fullname", null))));
		params.append(ServiceUtility.addToPostParams("email", encode(user_info.getString("email", null))));
		params.append(ServiceUtility.addToPostParams("phone", encode(user_info.getString("mobile_no", null))));
		// The coupon code is sent in udf1; with no coupon extra it is empty.
		params.append(ServiceUtility.addToPostParams("udf1", encode(mainIntent.getStringExtra("coupon_code"))));
		params.append(ServiceUtility.addToPostParams("surl", encode(SURL)));
		params.append(ServiceUtility.addToPostParams("furl", encode(FURL)));
		// For example, "key=K&...&furl=F&" becomes "key=K&...&furl=F".
		String vPostParams = params.substring(0, params.length()-1);
		webview.postUrl(PAYU_URL, EncodingUtils.getBytes(vPostParams, "UTF-8"));
	}

	/**
	 * Sends null as "" and percent-encodes the rest. For example, "a b&c" becomes "a+b%26c", so an
	 * & in a name or email can't split the form.
	 */
	private String encode(String value) {
		return URLEncoder.encode(ServiceUtility.chkNull(value).toString());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent intent = new Intent(getBaseContext(), Add_Wallet.class);
		startActivity(intent);
	}
}
