/*
 * Shows the "Refer Us" screen with a slide-out navigation menu and two network actions. onCreate
 * reads the stored name and id from the "user_info" preferences, then binds the views and sends
 * every click to onClick. Menu entries finish this activity and start another one. The wallet icon
 * and the referral button each start an AsyncTask that posts client_id as a form field, shows the
 * shared pDialog while waiting, and parses the JSON reply on the UI thread. A successful referral
 * reply opens the system share chooser with the returned code, and a successful wallet reply opens
 * a popup with the balance.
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

public class Refer_Us extends Activity implements View.OnClickListener {
	private ImageView img,wallet_amt;
	private Network_Check network;
	private LinearLayout support,logout, refer_us, about_us, make_booking,payment_history,
			menu_layout, other_layout ,booking_history, faq,my_profile,change_pas,my_wallet;
	private TextView user_name, title,username;
	private View view;
	private SharedPreferences user_info;
	/**
	 * Filled by user_info(), then read by initialize_view and by the request bodies of both tasks.
	 */
	private String fullname, client_id;
	/**
	 * Shared by both tasks: each onPreExecute puts a new dialog here and the matching
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referal_test);
		// user_info() must run before initialize_view(), which writes fullname into two text
		// views; if the preference is absent, fullname is null and the greeting reads "Hi null".
		user_info();
		initialize_view();
	}

	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
		user_name = (TextView) findViewById(R.id.user_name);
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
		view = findViewById(R.id.custom_top);
		// wallet_amt, imageView1 and textView1 are looked up inside the custom_top view rather
		// than across the whole layout.
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		img = (ImageView) view.findViewById(R.id.imageView1);
		title = (TextView) view.findViewById(R.id.textView1);

		// A single listener, this activity, handles every view; onClick picks the branch by view
		// id.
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
		
		title.setText("Refer Us");
		
		username.setText("Hi " +fullname);
		user_name.setText(fullname);
	}
	
	private void user_info() {
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping outside the menu only hides it when it is visible and never shows it.
		case R.id.other_layout:
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.make_booking:
			// Calling finish() before startActivity removes this screen from the back stack, so
			// back on the new screen does not return here; the code after finish() still runs.
			finish();
			Intent make_booking_intent = new Intent(getBaseContext(),
					Home_Screen.class);
			startActivity(make_booking_intent);
			break;
		case R.id.my_profile:
			finish();
			Intent profile_intent = new Intent(getBaseContext(), Profile.class);
			startActivity(profile_intent);
			break;
		case R.id.booking_history:
			finish();
			Intent booking_intent = new Intent(getBaseContext(),
					Booking_History.class);
			startActivity(booking_intent);
			break;
		case R.id.payment_history:
			finish();
			Intent payment_intent = new Intent(getBaseContext(),
					Payment_History.class);
			startActivity(payment_intent);
			break;
		case R.id.my_wallet:
			finish();
			Intent wallet_intent = new Intent(getBaseContext(),
					Add_Wallet.class);
			startActivity(wallet_intent);
			break;
		case R.id.refer_us :
			// Choosing Refer Us again finishes this instance and starts a fresh one, which reloads
			// the preferences and hides the menu again.
			finish();
			Intent refer_intent = new Intent(getBaseContext(),
					Refer_Us.class);
			startActivity(refer_intent);
			break;
		case R.id.support:
			finish();
			Intent support_intent = new Intent(getBaseContext(), Support.class);
			startActivity(support_intent);
			break;
		case R.id.faq:
			finish();
			Intent faq_intent = new Intent(getBaseContext(), Help.class);
			startActivity(faq_intent);
			break;
		case R.id.about_us:
			finish();
			Intent aboutus_intent = new Intent(getBaseContext(), About_Us.class);
			startActivity(aboutus_intent);
			break;
		case R.id.change_password:
			finish();
			Intent changepas_intent = new Intent(getBaseContext(), Change_Password.class);
			startActivity(changepas_intent);
			break;
		case R.id.logout:
			finish();
			// All three preference files are cleared with commit(), which writes synchronously, so
			// the cleared state is stored before Main starts.
			SharedPreferences user_info = getSharedPreferences("user_info",
					MODE_PRIVATE);
			user_info.edit().clear().commit();
			SharedPreferences signin_value = getSharedPreferences(
					"signin_value", MODE_PRIVATE);
			signin_value.edit().clear().commit();
			
			SharedPreferences user_pass = getSharedPreferences("user_pass", MODE_PRIVATE);
			user_pass.edit().clear().commit();

			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageView1:
			// The menu icon toggles the menu; INVISIBLE keeps the menu's layout space, unlike
			// GONE.
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			} else {
				menu_layout.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.wallet_amt:
			// Both network actions check network.isOnline() first; when it returns false, only a
			// toast appears and no task starts.
			if (network.isOnline()) {
				new Wallet_Amount().execute();
				} else {
					Toast.makeText(getBaseContext(),
							"You don't have internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			break;
			
		case R.id.submit_referal:
			if (network.isOnline()) {
				new Referal_Async().execute();
				} else {
					Toast.makeText(getBaseContext(),
							"You don't have internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests a referral code for client_id and, on success, hands it to a share intent.
	 */
	private class Referal_Async extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Refer_Us.this);
			pDialog.setMessage("Please wait...");
			// The dialog is not cancelable, so the back key cannot close it; only onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// The body is a single form field: client_id "42" gives "user_id=42", and a missing id
			// gives "user_id=null".
			String parameters = "user_id=" + client_id;
					 
			System.out.println("parameters... " + parameters);
			try {
				URL url = new URL("https://easemylife.example/eml/webservices/create_referral");
				HttpURLConnection http_urlConnection = (HttpURLConnection) url
						.openConnection();
				// setDoOutput must be set before getOutputStream; writing the body and then
				// calling getInputStream sends the POST and reads the reply.
				http_urlConnection.setDoOutput(true);
				http_urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				http_urlConnection.setRequestMethod("POST");
				OutputStreamWriter outputstream = new OutputStreamWriter(
						http_urlConnection.getOutputStream());
				outputstream.write(parameters);
				outputstream.flush();
				outputstream.close();
				StringBuilder responseOutput;
				InputStreamReader isr = new InputStreamReader(
						http_urlConnection.getInputStream());

				BufferedReader br = new BufferedReader(isr);
				responseOutput = new StringBuilder();
				String output;
				while ((output = br.readLine()) != null) {
					// A "\n" is appended after each line, so the result ends with a newline, which
					// the JSON parser skips as whitespace.
					responseOutput.append(output + "\n");
				}
				result = responseOutput.toString();
				System.out.println("RESPONSE... " + result);
				isr.close();
				br.close();
			} catch (Exception e) {
				// Any network or stream failure leaves result null, and onPostExecute receives
				// that null.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes on every path, including a
			// parse failure.
			pDialog.dismiss();
			try {
				// A null or non-JSON result throws here and is only logged, so the user sees no
				// message.
				JSONObject obj = new JSONObject(result);

				String errCode = obj.getString("errCode");

				// referralCode is read only when errCode equals "-1", ignoring case; any other
				// code shows the server's msg field as a toast.
				if (errCode.equalsIgnoreCase("-1")) {

					String referralCode = obj.getString("referralCode");
					
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"Download the app and enter the referral code : https://play.google.com/store/apps/details?id=com.ease.my.life \nReferal Code: "
											+ referralCode);
					sendIntent.setType("text/plain");
					// createChooser shows the system app picker, titled "Send invite with", every
					// time rather than reusing a default app.
					startActivity(Intent.createChooser(sendIntent, "Send invite with"));
					
				} else {
					String msg = obj.getString("msg");
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the client's wallet balance and shows it in a popup dialog.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Refer_Us.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);

			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			// The request has the same shape as the referral request, but the field is named
			// client_id and goes to the wallet_client endpoint.
			String parameters = "client_id=" + client_id;

			try {
				URL url = new URL("https://easemylife.example/eml/webservices/wallet_client");
				HttpURLConnection http_urlConnection = (HttpURLConnection) url
						.openConnection();
				http_urlConnection.setDoOutput(true);
				http_urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				http_urlConnection.setRequestMethod("POST");
				OutputStreamWriter outputstream = new OutputStreamWriter(
						http_urlConnection.getOutputStream());
				outputstream.write(parameters);
				outputstream.flush();
				outputstream.close();
				StringBuilder responseOutput;
				InputStreamReader isr = new InputStreamReader(
						http_urlConnection.getInputStream());

				BufferedReader br = new BufferedReader(isr);
				responseOutput = new StringBuilder();
				String output;
				while ((output = br.readLine()) != null) {
					responseOutput.append(output + "\n");
				}
				result = responseOutput.toString();
				System.out.println("RESPONSE... " + result);
				isr.close();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);

				String errCode = obj.getString("errCode");

				// On any errCode other than "-1" nothing is shown, not even a toast; only the
				// progress dialog closes.
				if (errCode.equalsIgnoreCase("-1")) {

					String client_wallet_amount = obj
							.getString("client_wallet_amount");
				
					final Dialog wallet_dialog = new Dialog(Refer_Us.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					// The transparent window background means only the wallet_popup layout's own
					// drawing is visible.
					wallet_dialog.getWindow()
							.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// The popup closes from the ok button and, since it is cancelable, also from
					// the back key.
					wallet_dialog.setCancelable(true);

					TextView tv1 = (TextView) wallet_dialog.findViewById(R.id.amt);
					Button ok = (Button) wallet_dialog.findViewById(R.id.ok);

					tv1.setText(client_wallet_amount);
					
					ok.setOnClickListener(new View.OnClickListener() {
						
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Back always opens Home_Screen as a new activity instead of returning to whatever screen
		// was underneath.
		Intent intent = new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
	}
}
