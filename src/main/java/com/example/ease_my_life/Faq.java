/*
 * Shows an FAQ page fetched from a web service inside a WebView, along with a menu that opens the
 * app's other screens. onCreate first reads the stored user name and client id, then binds views
 * and listeners, and then, if online, starts Faq_content. That task posts a form request off the
 * main thread and renders the returned HTML on the UI thread. The wallet icon starts
 * Wallet_Amount, which posts the client id and shows the returned balance in a popup. Both tasks
 * use the pDialog field for their progress spinner, and this activity is the single click listener
 * for every menu entry.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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

public class Faq extends Activity implements View.OnClickListener{

	
	private TextView title,username;
	private LinearLayout faq,about_us,refer_us,logout,support,menu_layout,
					make_booking,my_profile,booking_history,payment_history,other_layout,
					my_wallet,change_pas;
	private View view;
	private SharedPreferences user_info;
	private ImageView img,wallet_amt;

	/**
	 * Read once in user_info() before the views are bound; client_id is later sent as the wallet
	 * request's only parameter.
	 */
	private String fullname,client_id;
	/**
	 * Created in each task's onPreExecute and dismissed in its onPostExecute; the same field
	 * serves both tasks.
	 */
	private ProgressDialog pDialog;
	private WebView webview;
	private TextView txt;
	private Network_Check network;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		// user_info() must run before initialize_view(), which puts fullname into the greeting.
		// initialize_view() must run before the online check below, because it creates network.
		user_info();
		initialize_view();
		if (network.isOnline()) {
			new Faq_content().execute();
		} else {
			// Starting offline shows only this toast, and the WebView stays empty.
			Toast.makeText(getBaseContext(),
					"You don't have internet connection.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
		webview = (WebView) findViewById(R.id.webView1);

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

		// The header's icon, wallet button and title are looked up within the custom_top view
		// rather than the whole activity.
		view = (View) findViewById(R.id.custom_top);
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		img = (ImageView) view.findViewById(R.id.imageView1);
		title = (TextView) view.findViewById(R.id.textView1);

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

		title.setText("FAQ's");
		// If no fullname is stored, the string concatenation gives "Hi null".
		username.setText("Hi " + fullname);
	}

	private void user_info() {

		// Private preference file that logout also clears; both keys read as null when absent.
		user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_layout:
			// Tapping the content area only hides the menu and never shows it, unlike the header
			// icon. INVISIBLE keeps the menu's layout space.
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
			Intent wallet_intent = new Intent(getBaseContext(),
					Add_Wallet.class);
			startActivity(wallet_intent);
			break;
		case R.id.refer_us:
			Intent refer_intent = new Intent(getBaseContext(), Refer_Us.class);
			startActivity(refer_intent);

			break;
		case R.id.support:
			Intent support_intent = new Intent(getBaseContext(), Support.class);
			startActivity(support_intent);

			break;
		case R.id.faq:
			// Starts a fresh Faq on top of this one, which repeats the fetch.
			Intent faq_intent = new Intent(getBaseContext(), Faq.class);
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
			// finish() only schedules the close, so the rest of this case still runs. Three
			// preference files are wiped synchronously with commit() before Main is started.
			finish();
			SharedPreferences user_info = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			user_info.edit().clear().commit();
			SharedPreferences signin_value = getSharedPreferences(
					"signin_value", Context.MODE_PRIVATE);
			signin_value.edit().clear().commit();
			SharedPreferences user_pass = getSharedPreferences("user_pass",
					Context.MODE_PRIVATE);
			user_pass.edit().clear().commit();

			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout",
					Toast.LENGTH_SHORT).show();

			break;

		case R.id.imageView1:
			// The header icon toggles the menu between visible and invisible.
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

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and Home_Screen is then started, so Back from here lands
		// on Home_Screen.
		super.onBackPressed();
		Intent intent = new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
	}

	private class Faq_content extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Faq.this);
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String text = null;

			// Form-encoded body that selects which content the service returns.
			String get_content = "handler=faq_handler";
			try {
				URL url = new URL(
						"https://api.example/svc/webservices/get_content_by_handler");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// setDoOutput(true) with POST lets the body be written. getOutputStream() opens
				// the connection, and getInputStream() then waits for the reply.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");
				OutputStreamWriter writer = new OutputStreamWriter(
						conn.getOutputStream());
				writer.write(get_content);
				writer.flush();
				writer.close();

				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				String inputLine = "";
				StringBuilder builder = new StringBuilder();
				while (true) {
					inputLine = br.readLine();
					if (inputLine == null)
						break;
					// readLine strips line endings, so each line is re-appended with "\n"; a reply
					// "a\r\nb" becomes "a\nb\n".
					builder.append(inputLine + "\n");
				}
				text = builder.toString();
				System.out.println("RESPONSE... " + text);
				isr.close();
				br.close();

			} catch (Exception e) {
				// Any network or I/O failure is only logged, and text stays null, which is what
				// onPostExecute then receives.
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				// errCode "-1" marks success here. The HTML is read from the key about_us and
				// loaded with no base URL. A null or malformed result, or a missing key, throws
				// and is caught below, leaving the page as it was.
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");
				if (errCode.equalsIgnoreCase("-1")) {
					String about_us = obj.getString("about_us");
					webview.loadDataWithBaseURL(null, about_us, "text/html",
							"utf-8", null);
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
			pDialog = new ProgressDialog(Faq.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String text = null;

			// client_id goes into the body as-is; if none was stored, the body reads
			// client_id=null.
			String parameters = "client_id=" + client_id;
			try {
				URL url = new URL(
						"https://api.example/svc/webservices/wallet_client");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");
				OutputStreamWriter writer = new OutputStreamWriter(
						conn.getOutputStream());
				writer.write(parameters);
				writer.flush();
				writer.close();

				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				String inputLine = "";
				StringBuilder builder = new StringBuilder();
				while (true) {
					inputLine = br.readLine();
					if (inputLine == null)
						break;
					builder.append(inputLine + "\n");
				}
				text = builder.toString();
				System.out.println("RESPONSE... " + text);
				isr.close();
				br.close();

			} catch (Exception e) {
				// As in Faq_content, a failure is logged and null is handed to onPostExecute.
				e.printStackTrace();
			}
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing, so the spinner closes even when the reply cannot be used.
			pDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");
				// On success the amount string is shown unchanged in a popup; any other errCode
				// shows nothing.
				if (errCode.equalsIgnoreCase("-1")) {
					String client_wallet_amount = obj.getString("client_wallet_amount");
					final Dialog wallet_dialog = new Dialog(Faq.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					// Transparent window background, so only the wallet_popup layout's own drawing
					// is visible.
					wallet_dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					// Besides the OK button, Back or a touch outside the dialog also closes it.
					wallet_dialog.setCancelable(true);
					TextView tv1 = (TextView) wallet_dialog
							.findViewById(R.id.amt);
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

}
