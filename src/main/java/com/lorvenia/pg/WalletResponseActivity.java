/*
 * Shows the outcome of a wallet payment. onCreate reads the order id, status message and amount
 * from the launching Intent. If the device is online, Sent_Data posts them with the stored coupon
 * code to the server and fills the order views from its JSON reply. The screen also carries a menu
 * whose rows open other screens, a logout that clears stored login preferences, and a wallet icon
 * that runs Wallet_Amount to show the client's balance in a popup. Both tasks share the pDialog
 * field and the values user_info() loads from SharedPreferences.
 */
package com.lorvenia.pg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ease.my.life.R;
import com.example.ease_my_life.About_Us;
import com.example.ease_my_life.Add_Wallet;
import com.example.ease_my_life.Booking_History;
import com.example.ease_my_life.Change_Password;
import com.example.ease_my_life.Help;
import com.example.ease_my_life.Home_Screen;
import com.example.ease_my_life.Main;
import com.example.ease_my_life.Network_Check;
import com.example.ease_my_life.Payment_History;
import com.example.ease_my_life.Profile;
import com.example.ease_my_life.Refer_Us;
import com.example.ease_my_life.Support;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WalletResponseActivity extends Activity implements View.OnClickListener {

	private TextView o_id, o_status, o_amt, s_name, s_date, s_type, top_msg,
			mid_msg, f_msg;
	private ImageView img, wallet_amt ;
	private TextView title;
	private LinearLayout f_layout, menu_layout, other_layout, faq, make_booking,
			my_profile, booking_history, payment_history, my_wallet, about_us,
			refer_us, support, logout, change_pas;
	private View view;
	private TextView username;
	/**
	 * Shared by both tasks: each creates a fresh dialog here in onPreExecute and dismisses
	 * whichever dialog the field holds in onPostExecute.
	 */
	private ProgressDialog pDialog;
	private SharedPreferences user_info, coupon;
	/**
	 * Filled once by user_info(). fullname and client_id are null when nothing was stored.
	 * coupon_code defaults to an empty string, so the request sends an empty value rather than
	 * "null".
	 */
	private String fullname, client_id, coupon_code;
	private Network_Check network;
	/**
	 * Copied from the launching Intent in onCreate; any extra that is missing stays null and is
	 * later sent as "null".
	 */
	private String orderid, statuscode, statusmessage, amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_response);
		// user_info() must run first because initialize_view() builds the greeting from fullname;
		// a null fullname would show as "Hi null".
		user_info();
		// initialize_view() also creates network, which the online check below depends on.
		initialize_view();
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		statuscode = intent.getStringExtra("statuscode");
		statusmessage = intent.getStringExtra("statusmessage");
		amount = intent.getStringExtra("amount");
		// The request runs only when online; otherwise the order views keep their layout defaults
		// and the user sees only a toast.
		if (network.isOnline()) {
			new Sent_Data().execute();
		} else {
			Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
		o_id = (TextView) findViewById(R.id.o_id);
		o_status = (TextView) findViewById(R.id.o_status);
		o_amt = (TextView) findViewById(R.id.o_amt);
		s_name = (TextView) findViewById(R.id.s_name);
		s_date = (TextView) findViewById(R.id.s_date);
		s_type = (TextView) findViewById(R.id.s_type);
		top_msg = (TextView) findViewById(R.id.top_msg);
		mid_msg = (TextView) findViewById(R.id.mid_msg);
		f_msg = (TextView) findViewById(R.id.f_msg);
		f_layout = (LinearLayout) findViewById(R.id.f_layout);
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		make_booking = (LinearLayout) findViewById(R.id.make_booking);
		my_profile = (LinearLayout) findViewById(R.id.my_profile);
		booking_history = (LinearLayout) findViewById(R.id.booking_history);
		payment_history = (LinearLayout) findViewById(R.id.payment_history);
		my_wallet = (LinearLayout) findViewById(R.id.my_wallet);
		about_us = (LinearLayout) findViewById(R.id.about_us);
		refer_us = (LinearLayout) findViewById(R.id.refer_us);
		support = (LinearLayout) findViewById(R.id.support);
		logout = (LinearLayout) findViewById(R.id.logout);
		other_layout = (LinearLayout) findViewById(R.id.other_layout);
		faq = (LinearLayout) findViewById(R.id.faq);
		change_pas = (LinearLayout) findViewById(R.id.change_password);
		username = (TextView) findViewById(R.id.username);
		// The header bar is its own view, so its icon, wallet button and title are looked up
		// inside it rather than from the activity root.
		view = (View) findViewById(R.id.custom_top);
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		img = (ImageView) view.findViewById(R.id.imageView1);
		title = (TextView) view.findViewById(R.id.textView1);
		// Every registered view routes to onClick below, which dispatches on the view id.
		img.setOnClickListener(this);
		menu_layout.setOnClickListener(this);
		make_booking.setOnClickListener(this);
		my_profile.setOnClickListener(this);
		booking_history.setOnClickListener(this);
		payment_history.setOnClickListener(this);
		my_wallet.setOnClickListener(this);
		about_us.setOnClickListener(this);
		refer_us.setOnClickListener(this);
		support.setOnClickListener(this);
		logout.setOnClickListener(this);
		faq.setOnClickListener(this);
		change_pas.setOnClickListener(this);
		other_layout.setOnClickListener(this);
		wallet_amt.setOnClickListener(this);
		title.setText("Order Detail");
		username.setText("Hi " + fullname);
	}

	private void user_info() {
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
		coupon = getSharedPreferences("coupon", MODE_PRIVATE);
		coupon_code = coupon.getString("coupon_code", "");
	}

	// Form-encodes a request value; null is sent as "null".
	private static String encode(String value) {
		try {
			// Each value is form-encoded so characters such as '&' or a space cannot break the
			// body; for example "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform
			// must support, so the raw-text fallback is not reached in practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping outside the menu can only hide it; only the header icon can open it again.
		case R.id.other_layout:
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.make_booking:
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
			Intent wallet_intent = new Intent(getBaseContext(), Add_Wallet.class);
			startActivity(wallet_intent);
			break;

		case R.id.refer_us:
			// finish() is called before starting the next screen, so this screen is removed from
			// the back stack.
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
			Intent aboutus_intent = new Intent(getBaseContext(), About_Us.class);
			startActivity(aboutus_intent);
			break;

		case R.id.change_password:
			Intent changepas_intent = new Intent(getBaseContext(),
					Change_Password.class);
			startActivity(changepas_intent);
			break;

		case R.id.logout:
			// The screen finishes and all three login preference files are cleared with commit(),
			// which writes synchronously, so Main starts with no saved login.
			finish();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear().commit();
			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout",
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.imageView1:
			// The header icon toggles the menu between visible and invisible; INVISIBLE keeps the
			// menu's layout space.
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			} else {
				menu_layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.wallet_amt:
			// The balance is fetched on every tap, never cached, and only while online.
			if (network.isOnline()) {
				new Wallet_Amount().execute();
			} else {
				Toast.makeText(getBaseContext(),
						"You don't have internet connection.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button1:
			finish();
			Intent back_intent = new Intent(getBaseContext(),Booking_History.class);
			startActivity(back_intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// super finishes this screen, then Home_Screen is started so that Back leads there.
		super.onBackPressed();
		Intent intent = new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
	}

	// Reports the payment result to the server and shows the order details.
	private class Sent_Data extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(WalletResponseActivity.this);
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the dialog blocks input until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			// Example: orderid "A1", status "Success", amount "100" and no coupon give
			// "orderid=A1&status=Success&amount=100&coupon_code=".
			String parameters = "orderid=" + encode(orderid) + "&status=" + encode(statusmessage)
					+ "&amount=" + encode(amount) + "&coupon_code=" + encode(coupon_code);
			System.out.println("parameter... " + parameters);
			try {
				URL url = new URL("https://booking.example/app/webservices/booking_for_mobik");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				// setDoOutput(true) allows a request body. The body is written and closed first,
				// and only then does getInputStream wait for the reply.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(
						connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				// For an HTTP error status getInputStream throws an IOException, so the catch
				// below leaves response null.
				InputStreamReader is = new InputStreamReader(
						connection.getInputStream());
				BufferedReader reader = new BufferedReader(is);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// The lines are rejoined with newlines. The trailing whitespace this adds does
					// not disturb the JSON parsing in onPostExecute.
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				is.close();
				reader.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// The value is null on any failure, and onPostExecute must handle that.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing so it closes even when parsing fails.
			pDialog.dismiss();
			try {
				// A null result, a non-JSON reply or a missing key makes this code throw. The
				// catch below then shows the toast and leaves the views unchanged.
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");
				// "-1" marks a confirmed booking and "1" a declined one. Any other errCode leaves
				// every view as it was, with no message.
				if (errCode.equalsIgnoreCase("-1")) {
					String service_name = obj.getString("service_name");
					String service_date = obj.getString("service_date");
					String service_type = obj.getString("service_type");
					top_msg.setText("Thank you for the payment.");
					mid_msg.setText("Your booking is confirmed. You will shortly receive the \nserviceman details through sms and email.");
					o_id.setText(orderid);
					o_status.setText(statusmessage);
					o_amt.setText(amount);
					s_name.setText(service_name);
					s_date.setText(service_date);
					s_type.setText(service_type);
				} else if (errCode.equalsIgnoreCase("1")) {
					String service_name = obj.getString("service_name");
					String service_date = obj.getString("service_date");
					String service_type = obj.getString("service_type");
					// The failure section is shown only for a declined payment, where f_msg
					// repeats the gateway status message.
					f_layout.setVisibility(View.VISIBLE);
					top_msg.setText("Thank you for order with us.");
					mid_msg.setText("However,the transaction has been declined.");
					o_id.setText(orderid);
					o_status.setText(statusmessage);
					o_amt.setText(amount);
					s_name.setText(service_name);
					s_date.setText(service_date);
					s_type.setText(service_type);
					f_msg.setText(statusmessage);
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				Toast.makeText(getBaseContext(), "The payment result could not be sent. Please check your internet connection.",
						Toast.LENGTH_LONG).show();
			}
		}

	}
	
	
	
	
	// Fetches the client's wallet balance and shows it in a popup.
	private class Wallet_Amount extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(WalletResponseActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			// Only the client id is sent; if none was stored, encode sends the text "null".
			String parameters = "client_id=" + encode(client_id) ;
			try {
				URL url = new URL("https://booking.example/app/webservices/wallet_client");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(
						connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				InputStreamReader is = new InputStreamReader(
						connection.getInputStream());
				BufferedReader reader = new BufferedReader(is);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				is.close();
				reader.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This task uses the same shared pDialog field that its onPreExecute just replaced.
			pDialog.dismiss();
			try {
				// Unlike Sent_Data, a failed request, a parse error or an errCode other than "-1"
				// is only logged, so the user sees neither a popup nor a message.
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");
				if (errCode.equalsIgnoreCase("-1")) {
					String client_wallet_amount = obj.getString("client_wallet_amount");
					// A new dialog is built for each successful fetch and is not reused between
					// taps.
					final Dialog wallet_dialog = new Dialog(WalletResponseActivity.this);
					wallet_dialog
							.setContentView(R.layout.wallet_popup);
					// The transparent window background lets only the popup layout's own drawing
					// show around its content.
					wallet_dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// Cancelable, so Back also closes the popup, in addition to the OK button.
					wallet_dialog.setCancelable(true);
					TextView tv1 = (TextView) wallet_dialog
							.findViewById(R.id.amt);
					Button ok = (Button) wallet_dialog
							.findViewById(R.id.ok);
					tv1.setText(client_wallet_amount);
					// The listener captures the final wallet_dialog so that OK dismisses this
					// exact popup instance.
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							wallet_dialog.dismiss();
						}
					});

					wallet_dialog.show();
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}
	

}
