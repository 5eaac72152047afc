/*
 * An Android screen for changing the signed-in user's password, with a slide-out navigation menu
 * and a wallet-balance popup. onCreate reads the user's name and id from the "user_info"
 * preferences, then binds the views and routes their clicks to a single onClick switch. A valid
 * password entry starts Change_pas, which posts the old and new passwords on a background thread
 * and reports the server's message. Both AsyncTasks share the activity's pDialog and client_id,
 * and Change_pas also reads the old/newp fields that onClick fills just before starting it. A
 * server errCode of "-1" is treated as success.
 */
package com.example.ease_my_life;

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
import android.widget.EditText;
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
import java.net.URLEncoder;

import org.json.JSONObject;

public class Change_Password extends Activity implements View.OnClickListener{
	private SharedPreferences user_info;
	/**
	 * Both come from the "user_info" preferences in user_info() and are null when those keys are
	 * absent.
	 */
	private String fullname,client_id;
	private Network_Check network;
	/**
	 * Shared by both AsyncTasks; each onPreExecute replaces it and the matching onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog pDialog;
	private EditText old_pas,new_pas,confirm_newpass;
	/**
	 * Filled from the text fields in onClick right before Change_pas starts, then read on its
	 * background thread.
	 */
	private String old,newp,con_pas;
	private View view;
	private LinearLayout menu_layout,make_booking,my_profile,booking_history,payment_history,my_wallet,about_us,refer_us,support,faq,logout,other_layout,change_pas;
	private TextView username,title;
	private ImageView img,wallet_amt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// Must run before initialize_view, because the greeting text there is built from fullname.
		user_info(); 
		initialize_view();

	}
	private void initialize_view()
	{
		network = new Network_Check(getApplicationContext());

		old_pas = (EditText)findViewById(R.id.old_pas);
		new_pas = (EditText)findViewById(R.id.new_pas);
		confirm_newpass = (EditText)findViewById(R.id.confir_newpas);

		menu_layout = (LinearLayout)findViewById(R.id.menu_layout);
		make_booking = (LinearLayout)findViewById(R.id.make_booking);
		my_profile = (LinearLayout)findViewById(R.id.my_profile);
		booking_history = (LinearLayout)findViewById(R.id.booking_history);
		payment_history = (LinearLayout)findViewById(R.id.payment_history);
		my_wallet = (LinearLayout)findViewById(R.id.my_wallet);
		about_us = (LinearLayout)findViewById(R.id.about_us);
		refer_us = (LinearLayout)findViewById(R.id.refer_us);
		support = (LinearLayout)findViewById(R.id.support);
		logout = (LinearLayout)findViewById(R.id.logout);
		other_layout = (LinearLayout) findViewById(R.id.other_layout);
		faq = (LinearLayout)findViewById(R.id.faq);
		change_pas = (LinearLayout)findViewById(R.id.change_password);
		username = (TextView)findViewById(R.id.username);

		// The top bar is an included layout, so its icon, wallet button and title are looked up
		// inside that view rather than the whole activity.
		view = (View)findViewById(R.id.custom_top);
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		img = (ImageView) view.findViewById(R.id.imageView1);
		title = (TextView)view.findViewById(R.id.textView1);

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
		other_layout.setOnClickListener(this);
		wallet_amt.setOnClickListener(this);
		change_pas.setOnClickListener(this);
		title.setText("Change Password");
		// If fullname is null, string concatenation yields the text "Hi null".
		username.setText("Hi "+fullname);
	}
	private void user_info()
	{
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		// The null default means a missing key leaves the field null instead of throwing.
		fullname = user_info.getString("fullname",null);
		client_id = user_info.getString("id", null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the area outside the menu only hides it and never opens it.
		case R.id.other_layout:
			if(menu_layout.getVisibility()==LinearLayout.VISIBLE)
			{
				menu_layout.setVisibility(LinearLayout.INVISIBLE);
			}

			break;

		case R.id.make_booking:
			Intent make_booking_intent = new Intent(getBaseContext(),Home_Screen.class);
			startActivity(make_booking_intent);
			break;

		case R.id.my_profile:
			Intent profile_intent = new Intent(getBaseContext(),Profile.class);
			startActivity(profile_intent);
			break;
		case R.id.booking_history:
			Intent booking_intent = new Intent(getBaseContext(),Booking_History.class);
			startActivity(booking_intent);

			break;
		case R.id.payment_history:
			Intent payment_intent = new Intent(getBaseContext(),Payment_History.class);
			startActivity(payment_intent);

			break;
		case R.id.my_wallet:
			Intent wallet_intent = new Intent(getBaseContext(),Add_Wallet.class);
			startActivity(wallet_intent);
			break;
		case R.id.refer_us:
			// finish() only marks this activity to close, so the startActivity below still runs
			// and Refer_Us opens while this screen leaves the back stack.
			finish();
			Intent refer_intent = new Intent(getBaseContext(),Refer_Us.class);
			startActivity(refer_intent);
			break;
		case R.id.support:
			Intent support_intent = new Intent(getBaseContext(),Support.class);
			startActivity(support_intent);
			break;

		case R.id.faq:
			Intent faq_intent = new Intent(getBaseContext(),Help.class);
			startActivity(faq_intent);
			break;
		case R.id.about_us:
			Intent aboutus_intent = new Intent(getBaseContext(),About_Us.class);
			startActivity(aboutus_intent);
			break;
		case R.id.change_password:
			Intent changepas_intent = new Intent(getBaseContext(),Change_Password.class);
			startActivity(changepas_intent);

			break;
		case R.id.logout:
			// Logout clears three preference files (profile, sign-in value, saved credentials)
			// before returning to Main.
			finish();
			SharedPreferences userinfo1 = getSharedPreferences("user_info", MODE_PRIVATE);
			SharedPreferences.Editor editor1 = userinfo1.edit();
			editor1.clear();
			// commit() writes synchronously, so the cleared values are on disk before Main starts.
			editor1.commit();
			SharedPreferences userinfo2 = getSharedPreferences("signin_value", MODE_PRIVATE);
			SharedPreferences.Editor editor2 = userinfo2.edit();
			editor2.clear();
			editor2.commit();
			SharedPreferences userinfo3 = getSharedPreferences("user_pass", MODE_PRIVATE);
			SharedPreferences.Editor editor3 = userinfo3.edit();
			editor3.clear();
			editor3.commit();
			Intent intent = new Intent(getBaseContext(),Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
			break;

		// The header icon toggles the menu between VISIBLE and INVISIBLE.
		case R.id.imageView1:
			if(menu_layout.getVisibility()==LinearLayout.VISIBLE)
			{
				menu_layout.setVisibility(LinearLayout.INVISIBLE);
			}
			else
			{
				menu_layout.setVisibility(LinearLayout.VISIBLE);
			}
			break;
		case R.id.wallet_amt:
			if(network.isOnline())
			{
				// A new task object is needed on each tap because an AsyncTask instance can run
				// only once.
				new Wallet_Amount().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(), "You don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.save_pas:
			 old = old_pas.getText().toString();
			 newp = new_pas.getText().toString();
			 con_pas = confirm_newpass.getText().toString();

			// Checks run in order: all three filled, new length of at least 5, new equals confirm,
			// then network. For example, new "abcd" with confirm "abcd" stops at the length check
			// because 4 is less than 5.
			if(!old.equals("")&&!newp.equals("")&&!con_pas.equals(""))
			{
				if(newp.length()<5)
				{
					Toast.makeText(getBaseContext(), "Password must be atleast of 5 characters.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(newp.equals(con_pas))
					{
						if(network.isOnline())
						{
							// Change_pas reads old and newp from the fields just assigned above.
							new Change_pas().execute();
						}
						else
						{
							Toast.makeText(getBaseContext(), "You don't have internet connection.",Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(getBaseContext(), "Password not matched.", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				Toast.makeText(getBaseContext(), "Please enter password.", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
	/**
	 * Called only after a successful change, so on failure the typed passwords stay in place for
	 * correction.
	 */
	private void reset()
	{
		old_pas.setText("");
		new_pas.setText("");
		confirm_newpass.setText("");
	}
	/**
	 * Posts the password change as a form body and shows the server's msg; the progress dialog
	 * blocks the screen until a reply arrives.
	 */
	private class Change_pas extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Change_Password.this);
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot dismiss it before onPostExecute runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try{
				// Values are form-encoded so characters such as '&' or '=' in a password stay intact
				String paremeters = "user_id="+URLEncoder.encode(String.valueOf(client_id), "UTF-8")
						+"&old_password="+URLEncoder.encode(old, "UTF-8")
						+"&new_password="+URLEncoder.encode(newp, "UTF-8");
				System.out.println("PARAMETER.. user_id="+client_id);
				URL  url = new URL("https://api.example/eml/webservices/change_password");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestMethod("POST");
				// The body must be written and the stream closed before getInputStream, which
				// completes the request and starts reading the reply.
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
				outputStreamWriter.write(paremeters);
				outputStreamWriter.flush();
				outputStreamWriter.close();
				// For HTTP error statuses, getInputStream throws, the catch below runs and
				// response stays null.
				InputStreamReader streamReader = new  InputStreamReader(urlConnection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String inputString = null;
				while ((inputString = bufferedReader.readLine()) != null) {
					// Lines are rejoined with "\n", leaving a trailing newline that the JSON
					// parser skips as whitespace.
					stringBuilder.append(inputString+"\n");
				}

				response = stringBuilder.toString();
				System.out.println("RESPONSE... "+response);
				streamReader.close();
				bufferedReader.close();

			}catch (Exception e) {
				e.printStackTrace();
			}

			// Null whenever any step above threw.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing so the dialog closes even if the reply is missing or
			// malformed.
			pDialog.dismiss();
			try
			{
				// A null or non-JSON result throws here; the catch only logs it, so the user sees
				// no message.
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");

				// Both branches show the server's msg; only the "-1" branch also clears the
				// fields.
				if(errCode.equalsIgnoreCase("-1"))
				{
					String message = obj.getString("msg");
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
					reset();
				}
				else
				{
					String message = obj.getString("msg");
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
					
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
		}


	}


	/**
	 * Fetches the client's wallet balance and shows it in a popup, using the same request and
	 * reading steps as Change_pas.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Change_Password.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}


		@Override
		protected String doInBackground(String... params) {

			String response = null;
			// client_id is inserted as it stands; if it is null, the body becomes
			// "client_id=null".
			String parameter="client_id="+client_id;

			try {
				URL url = new URL("https://api.example/eml/webservices/wallet_client");
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestMethod("POST");
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());

				outputStreamWriter.write(parameter);
				outputStreamWriter.flush();
				outputStreamWriter.close();
				InputStreamReader streamReader  = new InputStreamReader(urlConnection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String inputString =null;
				while ((inputString = bufferedReader.readLine())!=null) {
					stringBuilder.append(inputString+"\n");
				}

				response = stringBuilder.toString();
				System.out.println("RESPONSE... "+response);
				streamReader.close();
				bufferedReader.close();
			}catch (Exception e) {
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
				String err_code = obj.getString("errCode");
				// Any code other than "-1" closes the progress dialog and shows nothing further.
				if(err_code.equalsIgnoreCase("-1"))
				{
					String client_wallet_amount = obj.getString("client_wallet_amount");
					final Dialog wallet_dialog = new Dialog(Change_Password.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					// A transparent window background lets only the wallet_popup layout's own
					// drawing show.
					wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					// Back or an outside tap closes the popup as well as the OK button.
					wallet_dialog.setCancelable(true);
					TextView tv1 = (TextView) wallet_dialog.findViewById(R.id.amt);
					Button ok =(Button)wallet_dialog.findViewById(R.id.ok);
					tv1.setText(client_wallet_amount);
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							wallet_dialog.dismiss();
						}
					});
					
				wallet_dialog.show();
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes this activity, and Profile is then started explicitly
		// rather than returning to whatever screen opened this one.
		super.onBackPressed();
		Intent intent = new Intent(getBaseContext(),Profile.class);
		startActivity(intent);
	}
}
