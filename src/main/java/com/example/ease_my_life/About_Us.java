/*
 * Shows the About Us text and hosts the app's shared side menu. onCreate loads fullname and the
 * client id from the "user_info" preferences written at sign-in and binds the menu views. If
 * Network_Check reports a connection, it starts Async_About_Us, which POSTs an empty form and
 * renders the returned HTML as plain text. Each menu item opens its screen, logout clears three
 * preference files, and the wallet icon runs Wallet_Amount, which POSTs client_id and shows the
 * balance in a popup. Both tasks share the one pDialog field.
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
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ease.my.life.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class About_Us extends Activity implements OnClickListener {

	private LinearLayout make_booking, my_profile, booking_history,
			payment_history, my_wallet, about_us, refer_us, support, faq,
			change_pas, other_layout;
	private LinearLayout menu_layout, logout;
	private View view;
	private ImageView img, wallet_amt;
	private TextView title;
	private TextView username;
	private SharedPreferences user_info;
	/**
	 * Both are null when nothing is saved under "user_info". String concatenation then turns them
	 * into the text "null", both in the greeting and in the wallet request body.
	 */
	private String client_id, fullname;
	private TextView content;
	private Network_Check network;
	/**
	 * Shared by both inner tasks. Each onPreExecute assigns a new non-cancelable dialog, and its
	 * onPostExecute dismisses whatever the field holds.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// user_info must run before the greeting because it sets fullname. initialize_view must
		// also run first because it sets username and network.
		user_info();
		initialize_view();
		username.setText("Hi " + fullname);
		if (network.isOnline()) {
			new Async_About_Us().execute();
		} else {
			Toast.makeText(getBaseContext(),
					"You don't have internet connection.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		// The top bar is an included layout, so its title, menu icon and wallet icon are looked up
		// inside it rather than in the whole window.
		view = findViewById(R.id.custom_top);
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
		// This is a TextView, so the About Us HTML is shown as plain text.
		content = (TextView) findViewById(R.id.webView1);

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
		title.setText("About Us");
	}

	private void user_info() {
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Tapping the area outside the menu only hides it, and an already hidden menu is left as
		// it is.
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
			Intent intent_wallet = new Intent(getBaseContext(), Add_Wallet.class);
			startActivity(intent_wallet);
			break;
		// Refer Us finishes this screen first, so pressing back from Refer_Us does not return
		// here.
		case R.id.refer_us:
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
		// Starts another About_Us on top of this one.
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
		// Finishes this screen and empties the "user_info", "signin_value" and "user_pass"
		// preference files with synchronous commits, so they are already empty when Main starts.
		case R.id.logout:
			finish();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear().commit();
			intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout",
					Toast.LENGTH_SHORT).show();
			break;
		// The top-bar icon toggles the menu between VISIBLE and INVISIBLE. INVISIBLE keeps the
		// menu's space in the layout.
		case R.id.imageView1:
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
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity and then Home_Screen is started, so back always leads to
		// Home_Screen rather than to the screen that opened this one.
		super.onBackPressed();
		Intent intent = new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
	}

	private class Async_About_Us extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(About_Us.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			URL url;
			String response = null;
			// Nothing is sent, but writing the empty body still makes this a POST with a form
			// content type.
			String parameters = "";
			System.out.println("PARAMETER... " + parameters);
			try {
				url = new URL("https://portal.example/app/webservices/about_us");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// doOutput, the content type and the method must be set before getOutputStream,
				// which connects. After that point they can't be changed.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(
						conn.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				String line = "";
				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				// readLine drops line endings, so each line gets "\n" back. A one-line reply
				// {"errCode":"-1"} becomes the same text with a trailing newline, and JSONObject
				// still parses it.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				reader.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				// A null result makes this constructor throw, and the catch below takes it. The
				// dialog is already dismissed, and the content keeps its layout text.
				JSONObject obj = new JSONObject(result);
				// Only errCode "-1" counts as success. Any other code leaves the content unchanged
				// without telling the user.
				if (obj.getString("errCode").equals("-1")) {
					String about = obj.getString("about_us");
					// Html.fromHtml turns markup and entities into text, so "<b>We &amp; you</b>"
					// becomes "We & you". toString then drops any styling.
					about = Html.fromHtml(about).toString();
					content.setText(about);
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
			pDialog = new ProgressDialog(About_Us.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			URL url;
			String response = null;
			// The body is just this one form field. A saved id of 42 gives client_id=42.
			String parameters = "client_id=" + client_id;
			try {
				url = new URL("https://portal.example/app/webservices/wallet_client");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(
						conn.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				String line = "";
				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				reader.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// The balance string is shown exactly as received. Any code other than "-1" shows
				// no popup at all.
				if (obj.getString("errCode").equalsIgnoreCase("-1")) {
					String client_wallet_amount = obj
							.getString("client_wallet_amount");
					final Dialog wallet_dialog = new Dialog(About_Us.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					wallet_dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					// This dialog is cancelable, so the back key also closes it, besides the OK
					// button.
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
