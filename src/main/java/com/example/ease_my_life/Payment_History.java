/*
 * Shows the signed-in client's payment records in a list fetched from a web service, beside a
 * pop-up menu that opens the app's other screens. onCreate reads the client id and name from the
 * "user_info" preferences and wires the views. If the device is online it then starts
 * Async_Payment_history, which POSTs the id, parses the JSON reply on the UI thread into applist
 * and gives that list to Adapter. Each row's detail icon opens a dialog filled from that row's
 * text views. Tapping the wallet icon runs Wallet_Amount, a second POST whose amount appears in a
 * popup; both tasks share the pDialog field for their progress spinner.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ease.my.life.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment_History extends Activity implements View.OnClickListener {
	private SharedPreferences user_info;
	private String client_id, fullname;
	/**
	 * Rows for the list, each a map from display key to text; refilled by every history reply
	 * whose errCode can be read, and this same list instance is handed to each Adapter.
	 */
	private ArrayList<HashMap<String, String>> applist = new ArrayList<HashMap<String, String>>();
	/**
	 * Map for the row being built in the parse loop; a fresh map is assigned on every iteration so
	 * rows never share one.
	 */
	private HashMap<String, String> app_detail;
	private View view;
	/**
	 * Progress spinner, created in each task's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pDialog;
	private Network_Check network;
	private ImageView img, wallet_amt;
	private TextView title, username;
	private ListView lv;
	private LinearLayout menu_layout;
	/**
	 * Menu entries; each is registered with this activity as its click listener and handled by
	 * view id in onClick.
	 */
	private LinearLayout make_booking, my_profile, booking_history, payment_history,
			my_wallet, about_us, refer_us,support,faq, change_pas, logout, other_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_history);
		// Must run first: fullname is used on the next lines and client_id is read later by both
		// tasks.
		user_info();
		initialize_view();
		// A missing stored name comes back as null, so the greeting reads "Hi null".
		username.setText("Hi " + fullname);
		// Connectivity is checked only once here; when offline nothing is fetched until the screen
		// is opened again.
		if (network.isOnline()) {
			new Async_Payment_history().execute();
		} else {
			Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
		}

	}

	// init the views
	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
		// The title, menu icon and wallet icon belong to the included header view, so they are
		// looked up inside it rather than in the activity root.
		view = findViewById(R.id.custom_top);
		title = (TextView) view.findViewById(R.id.textView1);
		img = (ImageView) view.findViewById(R.id.imageView1);
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		lv = (ListView) findViewById(R.id.listView1);
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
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
		title.setText("PAYMENT HISTORY");

	}

	// this method loads the user details
	private void user_info() {
		// Missing keys return the null default, which then flows into the request body and the
		// greeting.
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		client_id = user_info.getString("id", null);
		fullname = user_info.getString("fullname", null);
	}

	// onClick Listener
	@Override
	public void onClick(View v) {
		// Dispatch by view id; ids with no case, such as a tap on a list row, do nothing.
		switch (v.getId()) {
		case R.id.other_layout:
			// Tapping outside the menu only hides it and never opens it.
			if (menu_layout.getVisibility() == View.VISIBLE)
				menu_layout.setVisibility(View.INVISIBLE);
			break;
		case R.id.make_booking:
			Intent make_booking_intent = new Intent(getBaseContext(),Home_Screen.class);
			startActivity(make_booking_intent);
			break;
		case R.id.my_profile:
			Intent profile_intent = new Intent(getBaseContext(), Profile.class);
			startActivity(profile_intent);
			break;
		case R.id.booking_history:
			Intent booking_intent = new Intent(getBaseContext(),Booking_History.class);
			startActivity(booking_intent);
			break;
		case R.id.payment_history:
			// Starts a new Payment_History on top of this one, which fetches the list again.
			Intent payment_intent = new Intent(getBaseContext(),Payment_History.class);
			startActivity(payment_intent);
			break;
		case R.id.my_wallet:
			Intent intent_wallet = new Intent(getBaseContext(), Add_Wallet.class);
			startActivity(intent_wallet);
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
			Intent faq_intent = new Intent(getBaseContext(), Help.class);
			startActivity(faq_intent);
			break;
		case R.id.about_us:
			Intent aboutus_intent = new Intent(getBaseContext(), About_Us.class);
			startActivity(aboutus_intent);
			break;
		case R.id.change_password:
			Intent changepas_intent = new Intent(getBaseContext(),Change_Password.class);
			startActivity(changepas_intent);
			break;
		// logout
		case R.id.logout:
			// The screen is finished, then all three preference files are wiped; commit writes
			// synchronously, so the cleared state is saved before Main starts.
			finish();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear().commit();
			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
			break;
		// The header icon toggles the menu between visible and invisible.
		case R.id.imageView1:
			if (menu_layout.getVisibility() == View.VISIBLE)
				menu_layout.setVisibility(View.INVISIBLE);
			else
				menu_layout.setVisibility(View.VISIBLE);
			break;
		// Every tap sends a new request; nothing is cached.
		case R.id.wallet_amt:
			if (network.isOnline()) {
				new Wallet_Amount().execute();
			} else {
				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes this activity, and Home_Screen is then started, so back
		// always leads there.
		super.onBackPressed();
		Intent intent = new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
	}

	/**
	 * Binds applist rows to the payment_history_text layout and opens a detail dialog per row.
	 */
	private class Adapter extends BaseAdapter {
		public Adapter(Context c, ArrayList<HashMap<String, String>> applist) {
			// Keeps a reference to the given list, so later changes to applist are seen by this
			// adapter.
			this.list = applist;
		}

		ArrayList<HashMap<String, String>> list;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// A row's id is simply its position.
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup parent) {
			// Recycled row views are reused; a new row is inflated only when none is supplied,
			// with attachToRoot false because the ListView attaches it.
			if (convertView == null) {
				convertView = LayoutInflater.from(Payment_History.this).inflate(R.layout.payment_history_text, parent,false);
			}

			TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
			TextView tv3 = (TextView) convertView.findViewById(R.id.textView3);
			TextView tv4 = (TextView) convertView.findViewById(R.id.textView4);
			TextView tv5 = (TextView) convertView.findViewById(R.id.textView5);
			TextView tv6 = (TextView) convertView.findViewById(R.id.textView6);
			TextView tv7 = (TextView) convertView.findViewById(R.id.textView7);
			TextView tv8 = (TextView) convertView.findViewById(R.id.textView8);
			TextView tv9 = (TextView) convertView.findViewById(R.id.textView9);
			TextView tv10 = (TextView) convertView.findViewById(R.id.textView10);
			TextView tv11 = (TextView) convertView.findViewById(R.id.textView11);
			ImageView detail = (ImageView) convertView.findViewById(R.id.detail);
			HashMap<String, String> map = list.get(arg0);

			// Keys must match those written in onPostExecute; a key that is absent gives null,
			// which a TextView shows as empty text.
			tv1.setText(map.get("service_date"));
			tv2.setText(map.get("mode"));
			tv3.setText(map.get("action"));
			tv4.setText(map.get("remark"));
			tv5.setText(map.get("invoice_id"));
			tv6.setText(map.get("booking_id"));
			tv7.setText(map.get("cancel_reason"));
			tv8.setText(map.get("transection_id"));
			tv9.setText(map.get("amount"));
			tv10.setText(map.get("status"));
			tv11.setText(map.get("type_of_service"));

			// A new listener is set on every bind, so on a recycled row the icon always refers to
			// the row now shown.
			detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Values are read back from the row's views rather than the map, so the dialog
					// shows exactly what the row displays; remark, booking id and service type are
					// not carried over.
					final String s_date=tv1.getText().toString();
					final String pay_medium=tv2.getText().toString();
					final String act=tv3.getText().toString();
					final String invoice=tv5.getText().toString();
					final String c_reason=tv7.getText().toString();
					final String trans_id=tv8.getText().toString();
					final String amt=tv9.getText().toString();
					final String stat=tv10.getText().toString();
					
					Dialog detail_dialog=new Dialog(Payment_History.this);
					detail_dialog.setContentView(R.layout.payment_detail_view);
					// A transparent window background lets the layout's own shape show instead of
					// the default dialog frame.
					detail_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					detail_dialog.setCancelable(true);
					
					TextView tv12=(TextView) detail_dialog.findViewById(R.id.s_date);
					TextView tv21=(TextView) detail_dialog.findViewById(R.id.p_medium);
					TextView tv31=(TextView) detail_dialog.findViewById(R.id.action);
					TextView tv41=(TextView) detail_dialog.findViewById(R.id.invoice_id);
					TextView tv51=(TextView) detail_dialog.findViewById(R.id.tran_id);
					TextView tv61=(TextView) detail_dialog.findViewById(R.id.amt);
					TextView tv71=(TextView) detail_dialog.findViewById(R.id.status);
					TextView tv81=(TextView) detail_dialog.findViewById(R.id.c_reason);
					
					ImageView close=(ImageView) detail_dialog.findViewById(R.id.close);
					
					tv12.setText(s_date);
					tv21.setText(pay_medium);
					tv31.setText(act);
					tv41.setText(invoice);
					tv51.setText(trans_id);
					tv61.setText(amt);
					tv71.setText(stat);
					tv81.setText(c_reason);
					
					close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							detail_dialog.dismiss();
						}
					});
					
					detail_dialog.show();
				}
			});

			return convertView;
		}

	}

	// Async class to get the payment history json by making an HTTP call
	private class Async_Payment_history extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(Payment_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			URL url;
			String response = null;
			// Form-encoded body; a null client id is sent as the text "null".
			String parameters = "client_id=" + client_id;
			System.out.println("parameters... " + parameters);
			try {
				url = new URL("https://service.example/api/webservices/payment_history");

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// setDoOutput is needed to write a request body, and the writer is closed before
				// getInputStream, which completes the request and reads the reply.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");

				OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				String line = "";
				// getInputStream throws on an HTTP error status, which lands in the catch block
				// and leaves response null.
				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					// Each line gets a trailing newline; the JSON parser ignores that whitespace.
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null whenever the request or the read failed.
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is dismissed before parsing, so it closes even when parsing throws.
			pDialog.dismiss();
			try {
				// A null or non-JSON result throws here, and the catch block leaves the list as it
				// was.
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");
				// Cleared only after the reply parsed and held errCode, so an unreadable reply
				// never empties existing rows.
				applist.clear();
				// "-1" marks success here; any other code comes with a msg that is shown as a
				// toast.
				if (errCode.equalsIgnoreCase("-1")) {
					// getString on an array value returns its JSON text, which is parsed again as
					// a JSONArray.
					String payment_listing = obj.getString("payment_history");
					JSONArray jarr = new JSONArray(payment_listing);
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jobj = jarr.getJSONObject(i);
						// The server's "created" value is stored under service_date; getString
						// throws if any of these fields is absent, which jumps to the catch before
						// the adapter is set.
						String service_date = jobj.getString("created");
						String payment_medium = jobj.getString("payment_medium");
						String action = jobj.getString("action");
						String remark = jobj.getString("remark");
						String invoice_id = jobj.getString("invoice_id");
						String booking_id = jobj.getString("booking_id");
						String cancel_reason = jobj.getString("cancel_reason");
						String transection_id = jobj.getString("transection_id");
						String amount = jobj.getString("amount");
						String status = jobj.getString("status");
						String type_of_service = jobj.getString("type_of_service");
						String mode = jobj.getString("mode");

						app_detail = new HashMap<String, String>();
						app_detail.put("service_date", service_date);
						app_detail.put("payment_medium", payment_medium);
						app_detail.put("action", action);
						app_detail.put("remark", remark);
						app_detail.put("invoice_id", invoice_id);
						app_detail.put("booking_id", booking_id);
						app_detail.put("cancel_reason", cancel_reason);
						app_detail.put("transection_id", transection_id);
						app_detail.put("amount", amount);
						app_detail.put("status", status);
						app_detail.put("type_of_service", type_of_service);
						app_detail.put("mode", mode);
						applist.add(app_detail);
					}
					// A new adapter is built after every successful load rather than notifying an
					// existing one.
					Adapter adapter = new Adapter(getBaseContext(), applist);
					lv.setAdapter(adapter);

				} else {
					String msg = obj.getString("msg");
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Async class to get the wallet amount and show it in a popup
	private class Wallet_Amount extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared spinner field with this task's own dialog.
			pDialog = new ProgressDialog(Payment_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			URL url;
			String response = null;
			// Same form body as the history request, sent to the wallet endpoint.
			String parameters = "client_id=" + client_id;
			try {

				url = new URL("https://service.example/api/webservices/wallet_client");

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");

				OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				String line = "";
				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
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
			// Null whenever the request or the read failed.
			return response;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Dismissed first so the spinner closes even if the reply cannot be parsed.
			pDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(response);

				String status = obj.getString("errCode");
				// Only a "-1" errCode shows the popup; any other code or an unparseable reply
				// shows nothing.
				if (status.equalsIgnoreCase("-1")) {

					// The amount is shown as the raw text received, with no number formatting.
					String client_wallet_amount = obj.getString("client_wallet_amount");

					Dialog wallet_dialog = new Dialog(Payment_History.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// Cancelable, so back or an outside tap also closes the popup, not only the OK
					// button.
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

}
