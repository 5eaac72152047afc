/*
 * Takes the booking picked on Home_Screen from the launching intent, shows it with the client's
 * name from the "user_info" preferences, and turns button taps into three server calls. Apply
 * posts the typed code to check_coupon_code and, on success, stores it in applied_code. Either pay
 * button first sets pay_by, then Book_Service posts the booking with applied_code and passes the
 * returned order id and amount to pay, which opens the card page or the wallet SDK. The side menu
 * and wallet-balance popup work as on the other screens, and all three tasks share the pDialog
 * field.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrador.android.CalraDorRequestHandler;
import com.calrador.android.CardOrNetbanking;
import com.calrador.android.WalletRequestHandler;
import com.ease.my.life.R;
import com.sytetix.lib.activity.WebViewActivity_one;
import com.sytetix.lib.utility.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// The booking made on Home_Screen: shows it, applies a coupon, books it and hands the payment
// to the card page or the wallet-payment SDK.
public class After_HomeScreen extends Activity implements OnClickListener {

	// the card gateway's settings, as Add_Wallet's layout holds them
	private static final String ACCESS_CODE = "AVXX00TEST00AA";
	/**
	 * Used on both payment paths: as the card page's merchant_id extra and as
	 * CalraDorRequestHandler.mid for the wallet path.
	 */
	private static final String MERCHANT_ID = "12345";
	/**
	 * Sent only on the card path, as the page's currency extra.
	 */
	private static final String CURRENCY = "INR";
	private static final String RSA_KEY_URL = "https://service.example/webservices/get_rsa_key";
	/**
	 * Passed as both redirect_url and cancel_url, so a paid and a cancelled card payment return to
	 * the same address.
	 */
	private static final String RESPONSE_URL = "https://service.example/webservices/booking_response";

	/**
	 * Entries of the side menu; each is tied to a case in onClick. Tapping other_layout only ever
	 * hides menu_layout and never shows it.
	 */
	private LinearLayout make_booking, my_profile, booking_history,
			payment_history, my_wallet, about_us, refer_us, support, faq,
			change_pas, other_layout;
	/**
	 * Shown and hidden by the top bar's imageView1, which toggles it, and by other_layout, which
	 * only hides it.
	 */
	private LinearLayout menu_layout, logout;
	private View view;
	/**
	 * img is the menu toggle in the top bar; wallet_amt starts Wallet_Amount to show the balance
	 * popup.
	 */
	private ImageView img, wallet_amt;
	private TextView title;
	private TextView username, service_text, date_text, location_text, dis_amt;
	private EditText coupon_code_edi;
	private Button apply, pay_card, pay_wallet;
	private SharedPreferences user_info;
	private String client_id, fullname, email, mobile_no;
	/**
	 * Fields up to location come from the intent and are posted unchanged by Book_Service.
	 * coupon_code is the last typed text, while applied_code changes only when the server accepts
	 * a code; until then Book_Service and merchant_param1 carry an empty value. pay_by must be set
	 * before Book_Service runs, because pay reads it when the booking answers.
	 */
	private String type, service, service_id, date_time, location, coupon_code, applied_code = "", pay_by;
	/**
	 * Filled from the "lat" and "long" extras; getDoubleExtra gives 0 when one is missing, so
	 * Book_Service then posts "0.0".
	 */
	private double lat, longi;
	private Network_Check network;
	/**
	 * Each task creates a new dialog here and dismisses it in its own onPostExecute; it is not
	 * cancelable, so the screen stays blocked until the answer arrives.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_home_screen);
		// Both calls must come before the texts below are set: fullname comes from user_info and
		// the TextViews from initialize_view.
		user_info();
		initialize_view();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		service = intent.getStringExtra("service");
		service_id = intent.getStringExtra("service_id");
		date_time = intent.getStringExtra("date_time");
		lat = intent.getDoubleExtra("lat", 0);
		longi = intent.getDoubleExtra("long", 0);
		location = intent.getStringExtra("location");
		username.setText("Hi " + fullname);
		service_text.setText(service);
		date_text.setText(date_time);
		location_text.setText(location);
		// a new booking starts without a coupon
		getSharedPreferences("coupon", MODE_PRIVATE).edit().clear().commit();
	}

	private void initialize_view() {
		// Built on the application context so the check does not hold on to this activity.
		network = new Network_Check(getApplicationContext());
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		view = findViewById(R.id.custom_top);
		// The top bar is an included layout, so its title, menu icon and wallet icon are looked up
		// inside custom_top.
		title = (TextView) view.findViewById(R.id.textView1);
		img = (ImageView) view.findViewById(R.id.imageView1);
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		make_booking = (LinearLayout) findViewById(R.id.make_booking);
		my_profile = (LinearLayout) findViewById(R.id.my_profile);
		booking_history = (LinearLayout) findViewById(R.id.booking_history);
		payment_history = (LinearLayout) findViewById(R.id.payment_history);
		my_wallet = (LinearLayout) findViewById(R.id.my_wallet);
		about_us = (LinearLayout) findViewById(R.id.about_us);
		refer_us = (LinearLayout) findViewById(R.id.refer_us);
		support = (LinearLayout) findViewById(R.id.support);
		faq = (LinearLayout) findViewById(R.id.faq);
		change_pas = (LinearLayout) findViewById(R.id.change_password);
		logout = (LinearLayout) findViewById(R.id.logout);
		other_layout = (LinearLayout) findViewById(R.id.other_layout);
		username = (TextView) findViewById(R.id.username);
		service_text = (TextView) findViewById(R.id.service);
		date_text = (TextView) findViewById(R.id.service_date);
		location_text = (TextView) findViewById(R.id.ser_location);
		dis_amt = (TextView) findViewById(R.id.dis_amt);
		coupon_code_edi = (EditText) findViewById(R.id.coupon_code);
		apply = (Button) findViewById(R.id.apply);
		pay_card = (Button) findViewById(R.id.pay_card);
		pay_wallet = (Button) findViewById(R.id.pay_wallet);

		// Every clickable view reports to this activity's onClick, which tells them apart by id.
		wallet_amt.setOnClickListener(this);
		make_booking.setOnClickListener(this);
		my_profile.setOnClickListener(this);
		booking_history.setOnClickListener(this);
		payment_history.setOnClickListener(this);
		my_wallet.setOnClickListener(this);
		about_us.setOnClickListener(this);
		refer_us.setOnClickListener(this);
		support.setOnClickListener(this);
		faq.setOnClickListener(this);
		change_pas.setOnClickListener(this);
		logout.setOnClickListener(this);
		other_layout.setOnClickListener(this);
		img.setOnClickListener(this);
		apply.setOnClickListener(this);
		pay_card.setOnClickListener(this);
		pay_wallet.setOnClickListener(this);
		title.setText("Booking Detail");
	}

	private void user_info() {
		// Read once at creation. fullname, email and mobile_no later fill the billing and buyer
		// extras in pay, and id is posted as client_id or user_id.
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
		email = user_info.getString("email", null);
		mobile_no = user_info.getString("mobile_no", null);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.other_layout:
			// A tap outside the menu hides it if it is open; when it is already hidden, nothing
			// happens.
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.make_booking:
			// Menu entries start their screen on top of this one, which stays on the back stack.
			Intent make_booking_intent = new Intent(getBaseContext(),
					Home_Screen.class);
			startActivity(make_booking_intent);
			break;
		case R.id.my_profile:
			Intent profile_intent = new Intent(getBaseContext(), Profile.class);
			startActivity(profile_intent);
			break;
		case R.id.booking_history:
			Intent booking_intent = new Intent(getBaseContext(),
					Booking_History.class);
			startActivity(booking_intent);
			break;
		case R.id.payment_history:
			Intent payment_intent = new Intent(getBaseContext(),
					Payment_History.class);
			startActivity(payment_intent);
			break;
		case R.id.my_wallet:
			Intent intent_wallet = new Intent(getBaseContext(), Add_Wallet.class);
			startActivity(intent_wallet);
			break;
		case R.id.refer_us:
			// Unlike the other entries, this one finishes the booking screen first, so back from
			// Refer_Us does not return here.
			finish();
			Intent refer_intent = new Intent(getBaseContext(), Refer_Us.class);
			startActivity(refer_intent);
			break;
		case R.id.support:
			Intent support_intent = new Intent(getBaseContext(), Support.class);
			startActivity(support_intent);
			break;
		case R.id.faq:
			Intent faq_intent = new Intent(getBaseContext(), Help.class);
			startActivity(faq_intent);
			break;
		case R.id.about_us:
			Intent aboutus_intent = new Intent(getBaseContext(),
					About_Us.class);
			startActivity(aboutus_intent);
			break;
		case R.id.change_password:
			Intent changepas_intent = new Intent(getBaseContext(),
					Change_Password.class);
			startActivity(changepas_intent);
			break;
		case R.id.logout:
			// Clearing "user_info" is what makes Main show its buttons again, since Main skips
			// them only while both email and id are stored there.
			finish();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear().commit();
			intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageView1:
			// The menu icon toggles the menu: visible becomes invisible, and the other way round.
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			} else {
				menu_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wallet_amt:
			if (network.isOnline()) {
				new Wallet_Amount().execute();
			} else {
				Toast.makeText(getBaseContext(),
						"You don't have internet connection.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.apply:
			// An empty field is refused before any request is made; otherwise the text is kept in
			// coupon_code for Coupon_Code_Async to post.
			coupon_code = coupon_code_edi.getText().toString();
			if (coupon_code.equals("")) {
				Toast.makeText(getBaseContext(), "Please enter coupon code first.", Toast.LENGTH_SHORT).show();
			} else if (network.isOnline()) {
				new Coupon_Code_Async().execute();
			} else {
				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.pay_card:
		case R.id.pay_wallet:
			// Both pay buttons book the same way, and only pay_by differs. Each tap posts the
			// booking again through a new Book_Service.
			pay_by = v.getId() == R.id.pay_card ? "card" : "wallet";
			if (network.isOnline()) {
				new Book_Service().execute();
			} else {
				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// Hands the booked order to the payment path the client chose.
	private void pay(String order_id, String amount) {
		Intent pay_intent;
		// Card path: the gateway page gets the merchant settings, the server's order id and
		// amount, and the client's billing details, and the accepted coupon goes along as
		// merchant_param1.
		if (pay_by.equals("card")) {
			pay_intent = new Intent(getBaseContext(), WebViewActivity_one.class);
			pay_intent.putExtra("access_code", ACCESS_CODE);
			pay_intent.putExtra("merchant_id", MERCHANT_ID);
			pay_intent.putExtra("order_id", order_id);
			pay_intent.putExtra("currency", CURRENCY);
			pay_intent.putExtra("amount", amount);
			pay_intent.putExtra("billing_country", "India");
			pay_intent.putExtra("delivery_country", "India");
			pay_intent.putExtra("billing_email", email);
			pay_intent.putExtra("billing_name", fullname);
			pay_intent.putExtra("billing_tel", mobile_no);
			pay_intent.putExtra("redirect_url", RESPONSE_URL);
			pay_intent.putExtra("cancel_url", RESPONSE_URL);
			pay_intent.putExtra("rsa_key_url", RSA_KEY_URL);
			pay_intent.putExtra("merchant_param1", applied_code);
		} else {
			// Wallet path: the SDK's static fields are set before its CardOrNetbanking screen
			// starts. The order and buyer details then go as extras, with the booking's location
			// used as buyerAddress.
			CalraDorRequestHandler.mid = MERCHANT_ID;
			CalraDorRequestHandler.paymentMethod = "";
			WalletRequestHandler.email = email;
			pay_intent = new Intent(getBaseContext(), CardOrNetbanking.class);
			pay_intent.putExtra("orderid", order_id);
			pay_intent.putExtra("pgAmount", amount);
			pay_intent.putExtra("buyerFirstName", fullname);
			pay_intent.putExtra("buyerEmail", email);
			pay_intent.putExtra("buyerPhoneNumber", mobile_no);
			pay_intent.putExtra("buyerAddress", location);
			pay_intent.putExtra("buyerCountry", "India");
		}
		startActivity(pay_intent);
	}

	private class Coupon_Code_Async extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(After_HomeScreen.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// the booking's price is set by its service when it is booked: the service goes instead of an amount
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The coupon check names the client user_id, while the booking and wallet calls use
			// client_id.
			pairs.add(new BasicNameValuePair("user_id", client_id));
			pairs.add(new BasicNameValuePair("coupon_code", coupon_code));
			pairs.add(new BasicNameValuePair("booking_amount", ""));
			pairs.add(new BasicNameValuePair("service_id", service_id));
			return new ServiceHandler().makeServiceCall("https://service.example/webservices/check_coupon_code", ServiceHandler.POST, pairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing so the dialog closes even when the answer cannot be read.
			pDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// An errCode of "-1" marks success. msg then holds a JSON object as a string,
				// which is parsed a second time to read discount_amount.
				if (obj.getString("errCode").equalsIgnoreCase("-1")) {
					JSONObject jobj = new JSONObject(obj.getString("msg"));
					String discount_amount = jobj.getString("discount_amount");
					dis_amt.setText("Discount : " + discount_amount);
					// Only an accepted code becomes applied_code, so a rejected code leaves an
					// earlier accepted one in force. It is also saved under "coupon_code" in the
					// "coupon" preferences that onCreate clears.
					applied_code = coupon_code;
					getSharedPreferences("coupon", MODE_PRIVATE).edit().putString("coupon_code", applied_code).commit();
				} else {
					Toast.makeText(getBaseContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A parse failure or a missing key is only printed; the client sees no message.
				e.printStackTrace();
			}
		}

	}

	// Creates the booking; its order id and amount go to the payment.
	private class Book_Service extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(After_HomeScreen.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Sends everything the screen was opened with, plus applied_code. No price is sent;
			// the amount comes back in the answer.
			pairs.add(new BasicNameValuePair("client_id", client_id));
			pairs.add(new BasicNameValuePair("service_id", service_id));
			pairs.add(new BasicNameValuePair("service", service));
			pairs.add(new BasicNameValuePair("type", type));
			pairs.add(new BasicNameValuePair("date_time", date_time));
			pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			pairs.add(new BasicNameValuePair("long", String.valueOf(longi)));
			pairs.add(new BasicNameValuePair("location", location));
			pairs.add(new BasicNameValuePair("coupon_code", applied_code));
			return new ServiceHandler().makeServiceCall("https://service.example/app/webservices/book_service", ServiceHandler.POST, pairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// The order id and amount handed to pay both come from this answer, not from
				// anything worked out on the device.
				if (obj.getString("errCode").equals("-1")) {
					pay(obj.getString("order_id"), obj.getString("amount"));
				} else {
					Toast.makeText(getBaseContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class Wallet_Amount extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(After_HomeScreen.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Only client_id is posted; the answer's client_wallet_amount is shown as it arrives.
			pairs.add(new BasicNameValuePair("client_id", client_id));
			return new ServiceHandler().makeServiceCall("https://service-host.example/app/webservices/wallet_client", ServiceHandler.POST, pairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// Any errCode other than "-1" leaves the screen unchanged and shows no message.
				if (obj.getString("errCode").equalsIgnoreCase("-1")) {
					String client_wallet_amount = obj
							.getString("client_wallet_amount");
					final Dialog wallet_dialog = new Dialog(After_HomeScreen.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					// A transparent window background lets only the wallet_popup layout show.
					wallet_dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					// The popup closes on back or on its OK button.
					wallet_dialog.setCancelable(true);
					TextView tv1 = (TextView) wallet_dialog
							.findViewById(R.id.amt);
					Button ok = (Button) wallet_dialog.findViewById(R.id.ok);
					tv1.setText(client_wallet_amount);
					ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							wallet_dialog.dismiss();
						}
					});
					wallet_dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
