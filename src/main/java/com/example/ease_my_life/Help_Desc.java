/*
 * Shows one help topic's title and HTML answer, fetched from a web service, on a screen that also
 * carries the app's slide-out menu and a wallet balance popup. onCreate reads the signed-in user's
 * name and id from the "user_info" preferences and binds the views and click handlers. It then
 * takes the category_id, id and p_id extras from the launching Intent and runs the Category task
 * if network.isOnline() is true. Both AsyncTask subclasses post a form-encoded body, read the
 * whole reply on a background thread and parse its JSON on the UI thread, sharing the single
 * pDialog field for their spinner. onClick routes menu taps to other screens, to the wallet popup
 * or to logout, which clears three preference files before opening Main.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every menu row, the menu icon and the wallet icon go
 * through one onClick that switches on the view id.
 */
public class Help_Desc extends Activity implements View.OnClickListener{
	/**
	 * fullname and client_id come from preferences, while category_id, id and sub_cat_id come from
	 * Intent extras and are null when the launcher left them out.
	 */
	private String fullname, client_id, category_id, sub_cat_id, id;
	private TextView title_text;
	/**
	 * Both tasks share this field, so it holds the dialog of whichever task started last, and
	 * onDestroy dismisses that one.
	 */
	private ProgressDialog pDialog;
	private SharedPreferences user_info;
	private WebView desc_text;
	private LinearLayout menu_layout, make_booking, my_profile, booking_history, payment_history, my_wallet,
			about_us, refer_us, support, faq, change_pas, logout, other_layout;
	private TextView username, title;
	private ImageView img, wallet_amt;
	private Network_Check network;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_desc);
		// user_info must run before initialize_view, which writes fullname into the greeting; in
		// the other order the greeting would read "Hi null".
		user_info();
		initialize_view();
		
		category_id = getIntent().getStringExtra("category_id");
		id = getIntent().getStringExtra("id");
		sub_cat_id = getIntent().getStringExtra("p_id");
		
		System.out.println("id... "+category_id);
		// With no connection nothing is fetched, and the question and answer views keep their
		// layout defaults.
		if(network.isOnline())
			new Category().execute();
		else
			Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
	}
	
	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
		title_text = (TextView)findViewById(R.id.que_text);
		desc_text = (WebView)findViewById(R.id.ans_text);
		
		
		menu_layout =(LinearLayout)findViewById(R.id.menu_layout);
		// The title, menu icon and wallet icon sit inside the included custom_top view, so they
		// are looked up on that view rather than on the activity.
		view = (View)findViewById(R.id.custom_top);
		title = (TextView)view.findViewById(R.id.textView1);
		img = (ImageView)view.findViewById(R.id.imageView1);
		wallet_amt = (ImageView)view.findViewById(R.id.wallet_amt);

		make_booking = (LinearLayout)findViewById(R.id.make_booking);
		my_profile = (LinearLayout)findViewById(R.id.my_profile);
		booking_history = (LinearLayout)findViewById(R.id.booking_history);
		payment_history = (LinearLayout)findViewById(R.id.payment_history);
		my_wallet = (LinearLayout)findViewById(R.id.my_wallet);
		about_us = (LinearLayout)findViewById(R.id.about_us);
		refer_us = (LinearLayout)findViewById(R.id.refer_us);
		support = (LinearLayout)findViewById(R.id.support);
		faq = (LinearLayout)findViewById(R.id.faq);
		change_pas = (LinearLayout)findViewById(R.id.change_password);
		logout = (LinearLayout)findViewById(R.id.logout);
		other_layout = (LinearLayout)findViewById(R.id.other_layout);
		username = (TextView)findViewById(R.id.username);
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
		
		title.setText("How Can We Help?");
		username.setText("Hi "+fullname);
	}

	/**
	 * Both keys default to null when no user has signed in or when logout has cleared this file.
	 */
	private void user_info() {
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
	}
	
	/**
	 * Loads the help entry; only the String result type is used, and the task ignores its
	 * parameters.
	 */
	private class Category extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Help_Desc.this);
			pDialog.setMessage("Please wait...");
			// A non-cancelable spinner keeps the user waiting until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		protected String doInBackground(String... arg0) {
			String response = null;

			// The values are joined without URL encoding, so a null extra is sent as the text
			// "null". The server's category_id field receives id, and category_id is used only by
			// onBackPressed. For example, id "3" and sub_cat_id "7" give
			// "category_id=3&sub_cat_id=7".
			String parameters = "category_id=" + id+"&sub_cat_id="+sub_cat_id;
			System.out.println(parameters);
			try {
				URL url = new URL("https://service.example/eml/webservices/getHelpInfo");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");

				OutputStreamWriter request = new OutputStreamWriter(
						connection.getOutputStream());

				// The body has to be written and closed before getInputStream, which sends the
				// request and waits for the reply.
				request.write(parameters);
				request.flush();
				request.close();
				String line = "";
				InputStreamReader isr = new InputStreamReader(
						connection.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				// readLine drops line breaks, so each one is added back; the reply always ends
				// with an extra "\n", which the JSON parser ignores.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				reader.close();

			} catch (Exception e) {
				// Any failure, including a status of 400 or more that makes getInputStream throw,
				// leaves response null.
				e.printStackTrace();
			}
			return response;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			
			try {
				// A null result makes the JSONObject constructor throw, and the catch below
				// absorbs it, so a failed request leaves the page blank.
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");
				// "-1" means success here; any other errCode is ignored and no message is shown.
				if(errCode.equals("-1")){
					String msg = obj.getString("msg");
					// msg carries a JSON array encoded as a string, so it is parsed a second time.
					JSONArray jarr = new JSONArray(msg);
					// Each entry overwrites the same two views, so only the last element stays
					// visible; an empty array leaves them unchanged.
					for(int i=0; i<jarr.length(); i++){
						JSONObject jobj = jarr.getJSONObject(i);
						String title = jobj.getString("title");
						String desc = jobj.getString("desc");
						
						title_text.setText(title);
						desc_text.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}

	}

	@Override
	public void onClick(View v) {
	// Ids not listed here fall to default and do nothing.
	switch (v.getId()) {
		case R.id.other_layout:
			// Tapping other_layout only hides an open menu and never shows it; the imageView1 case
			// below toggles it both ways.
			if(menu_layout.getVisibility()==View.VISIBLE)
				menu_layout.setVisibility(View.INVISIBLE);
			
			break;
		case R.id.imageView1:
			if(menu_layout.getVisibility()==View.VISIBLE){
					// INVISIBLE, unlike GONE, keeps the menu's space reserved in the layout.
					menu_layout.setVisibility(View.INVISIBLE);}
			else{
				menu_layout.setVisibility(View.VISIBLE);}
			break;
		case R.id.make_booking:{
			Intent make_booking_intent = new Intent(getBaseContext(), Home_Screen.class);
			startActivity(make_booking_intent);
			break;
		}
		case R.id.my_profile:{
			Intent profile_intent = new Intent(getBaseContext(), Profile.class);
			startActivity(profile_intent);
			break;
		}

		case R.id.booking_history:{
			Intent booking_intent = new Intent(getBaseContext(), Booking_History.class);
			startActivity(booking_intent);
			break;
		}

		case R.id.payment_history:{
			Intent payment_intent = new Intent(getBaseContext(), Payment_History.class);
			startActivity(payment_intent);
			break;
		}

		case R.id.my_wallet:
			Intent intent_wallet = new Intent(getBaseContext(), Add_Wallet.class);
			startActivity(intent_wallet);
			break;
		
		case R.id.refer_us:{
			// Unlike the other menu entries, this one finishes the current screen first, so Back
			// from Refer_Us will not come back here.
			this.finish();
			Intent refer_intent = new Intent(getBaseContext(), Refer_Us.class);
			startActivity(refer_intent);
			break;
		}

		case R.id.support:{
			Intent support_intent = new Intent(getBaseContext(), Support.class);
			startActivity(support_intent);
			break;
		}

		case R.id.faq:{
			Intent faq_intent = new Intent(getBaseContext(), Help.class);
			startActivity(faq_intent);
			break;
		}
		case R.id.about_us:{
			Intent aboutus_intent = new Intent(getBaseContext(), About_Us.class);
			startActivity(aboutus_intent);
			break;
		}
		case R.id.change_password:{
			Intent changepas_intent = new Intent(getBaseContext(), Change_Password.class);
			startActivity(changepas_intent);
			break;
		} 
		case R.id.logout:{
			// finish only schedules destruction, so the rest of this case still runs.
			finish();
			// commit writes synchronously, so the cleared sign-in data is on disk before Main
			// starts.
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear()
					.commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear()
					.commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear()
			.commit();
			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);

			Toast.makeText(getBaseContext(), "Successfully Logout",
					Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.wallet_amt:
			if(network.isOnline())
				new Wallet_Amount().execute();
			else
				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	 public void onBackPressed() {
	        // super.onBackPressed finishes this activity. A new Help_Subcategory is then started
	        // with the same category_id and id, so the list reopens on the same category.
	        super.onBackPressed();
	        
	        // Return to the subcategory list of this help category
	        Intent intent = new Intent(getBaseContext(), Help_Subcategory.class);
	        intent.putExtra("category_id", category_id);
	        intent.putExtra("id", id);
			startActivity(intent);
	       
	 }

	// A request still running closes its progress dialog with the screen; its own dismiss is then a no-op.
	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Fetches the signed-in client's wallet balance and shows it in a popup; it is started only
	 * from the wallet icon.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String> {
	   	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Help_Desc.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
	   	protected String doInBackground(String... arg0) {
			String response = null;

			// If no user is stored, client_id is null and the body becomes "client_id=null".
			String parameters = "client_id=" + client_id;
			try {
				URL url = new URL("https://service.example/eml/webservices/wallet_client");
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
				String line = "";
				InputStreamReader isr = new InputStreamReader(
						connection.getInputStream());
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
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			pDialog.dismiss();
		
			try {
				// As in Category, a null or malformed reply throws here and is swallowed, so no
				// popup appears.
				JSONObject obj = new JSONObject(result);
				String errCode = obj.getString("errCode");
				if(errCode.equalsIgnoreCase("-1")){
					// The balance is shown exactly as the server sent it, with no number
					// formatting.
					String client_wallet_amount = obj.getString("client_wallet_amount");
					final Dialog wallet_dialog = new Dialog(Help_Desc.this);
			    	wallet_dialog.setContentView(R.layout.wallet_popup);
			    	// The transparent window background lets wallet_popup's own layout show in
			    	// place of the default dialog frame.
			    	wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			    	// Besides the ok button, the Back key also closes the popup.
			    	wallet_dialog.setCancelable(true);
			    	
			    	TextView tv1 = (TextView)wallet_dialog.findViewById(R.id.amt);
			    	Button ok = (Button)wallet_dialog.findViewById(R.id.ok);
			    	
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
