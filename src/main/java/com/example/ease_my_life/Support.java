/*
 * Runs the support screen, which collects a name, email, phone, a "regarding" category and a
 * message. It validates them and posts them as a URL-encoded form to the support web service on a
 * background task, shows the JSON reply's msg as a toast, and clears the form on success. The same
 * activity hosts a pop-up menu whose entries start other screens, a logout that empties three
 * preference files, and a wallet icon that fetches the client's balance and shows it in a dialog.
 * The submit button and the message field's keyboard action share one validation path. Both
 * background tasks keep their progress dialog in the shared pDialog field.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONObject;

public class Support extends Activity implements View.OnClickListener{
	
	private View view;
	private TextView title, username;
	private ImageView img, wallet_amt;
	private EditText name, email, phone, re_for, msg;
	private Button submit;
	private LinearLayout make_booking, my_profile, booking_history, payment_history,
	                      my_wallet, about_us, refer_us, support, faq, change_pas, logout;
	private LinearLayout menu_layout, other_layout;
	/**
	 * Handle on the user_info preferences; client_id and fullname are read from it once in
	 * onCreate and are null when the keys are absent.
	 */
	private SharedPreferences user_info;
	/**
	 * Shared by both AsyncTasks: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whatever dialog it holds at that moment.
	 */
	private ProgressDialog pDialog;
	private Network_Check network;
	/**
	 * Form values are copied here just before Async_Contact starts; doInBackground reads these
	 * fields rather than the views, so they must be set before execute().
	 */
	private String client_id, nam, mobile, mail, message, req, fullname;
	/**
	 * Fixed choices for the "Regarding" picker; the chosen label is copied verbatim into re_for
	 * and later sent as the regarding parameter.
	 */
	private String[] reqfor = {"Service Query", "Wallet Query", "General Query/Feedback",
			"Refund Query", "Cancel Service"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		
		// Must run before the greeting below, which needs fullname; if that key is missing the
		// greeting reads "Hi null".
		user_info();
		
		initialize_view();
		
		username.setText("Hi "+fullname);
		
		// Pressing the keyboard action on the message field runs the same validation and upload as
		// the submit case in onClick.
		msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				nam = name.getText().toString();
				mail = email.getText().toString();
				mobile = phone.getText().toString();
				req = re_for.getText().toString();
				message = msg.getText().toString();
				
				// Only name, email, mobile and regarding are tested for emptiness; message is sent
				// as entered, even when empty.
				if(!nam.equals("") && !mail.equals("") && !mobile.equals("") && !req.equals("")){
					// Only the length is tested: "98765" (5 characters) is rejected, while any
					// input of 10 or more characters passes.
					if(mobile.length()<10){
						Toast.makeText(getBaseContext(), "Please enter valid mobile", Toast.LENGTH_SHORT).show();
					}else{
						if(network.isOnline()){
							new Async_Contact().execute();
						}else{
							Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(getBaseContext(), "All fields are required.", Toast.LENGTH_SHORT).show();
				}
				
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the check.
				return false;
			}
		});
	}

	/**
	 * Finds every view and registers this activity as the click listener for all of them, so
	 * onClick dispatches on view id; title, img and wallet_amt live inside the custom_top include.
	 */
	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
		
		view = (View) findViewById(R.id.custom_top);
		title = (TextView) view.findViewById(R.id.textView1);
		img = (ImageView) view.findViewById(R.id.imageView1);
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		re_for = (EditText) findViewById(R.id.re_for);
		msg = (EditText) findViewById(R.id.msg);
		submit = (Button) findViewById(R.id.submit);
		
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		username = (TextView) findViewById(R.id.username);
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
		
		wallet_amt.setOnClickListener(this);
		make_booking.setOnClickListener(this);
		// re_for is an EditText, but a click on it opens the category picker dialog handled in
		// onClick.
		re_for.setOnClickListener(this);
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
		img.setOnClickListener(this);
		other_layout.setOnClickListener(this);
		
		title.setText("Support");
	}

	private void user_info() {
		
		user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		client_id = user_info.getString("id", null);
		fullname = user_info.getString("fullname", null);
		
	}

	/**
	 * One handler for every registered view: menu entries start their screens, imageView1 toggles
	 * the menu, and the remaining ids handle logout, wallet, submit and the category picker.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		// A tap outside the menu only ever hides it; opening is done by imageView1 alone.
		case R.id.other_layout:
			
			if(menu_layout.getVisibility()==View.VISIBLE){
				menu_layout.setVisibility(View.INVISIBLE);
			}
			
			break;
		
		case R.id.make_booking:
			
			Intent make_booking_intent = new Intent(getBaseContext(), Home_Screen.class);
			startActivity(make_booking_intent);
			
			break;
			
		case R.id.my_profile:
			
			Intent profile_intent = new Intent(getBaseContext(), Profile.class);
			startActivity(profile_intent);
			
			break;
			
		case R.id.booking_history:
			
			Intent booking_intent = new Intent(getBaseContext(), Booking_History.class);
			startActivity(booking_intent);
			
			break;
		
		case R.id.payment_history:
			
			Intent payment_intent = new Intent(getBaseContext(), Payment_History.class);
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
			
			// Launches Support again from within Support.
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
			
			Intent changepas_intent = new Intent(getBaseContext(), Change_Password.class);
			startActivity(changepas_intent);
		
			break;
			
       case R.id.logout:
    	   
			// finish() only marks this activity to end, so the preference clearing and the start
			// of Main below still run. commit() writes synchronously, so the files are already
			// empty when Main starts.
			finish();
			
			getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", Context.MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", Context.MODE_PRIVATE).edit().clear().commit();
			
			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			
			Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
    	   
    	   break;
    	   
       case R.id.imageView1:
    	   
    	   // INVISIBLE hides the menu but keeps its layout space, so the other views do not shift.
    	   if(menu_layout.getVisibility()==View.VISIBLE){
				menu_layout.setVisibility(View.INVISIBLE);
			}else{
				menu_layout.setVisibility(View.VISIBLE);
			}
    	   
    	   break;
		
		case R.id.wallet_amt:

			if (network.isOnline()) {
				new Wallet_Amount().execute();
			} else {
				Toast.makeText(getBaseContext(),
						"You don't have internet connection.", Toast.LENGTH_SHORT)
						.show();
			}
			
			break;
	
		
		// Same checks as the editor action in onCreate: all four fields filled, mobile at least 10
		// characters, and a connection, before the upload starts.
		case R.id.submit:
			
			nam = name.getText().toString();
			mail = email.getText().toString();
			mobile = phone.getText().toString();
			req = re_for.getText().toString();
			message = msg.getText().toString();
			
			if(!nam.equals("") && !mail.equals("") && !mobile.equals("") && !req.equals("")){
				if(mobile.length()<10){
					Toast.makeText(getBaseContext(), "Please enter valid mobile", Toast.LENGTH_SHORT).show();
				}else{
					if(network.isOnline()){
						new Async_Contact().execute();
					}else{
						Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(getBaseContext(), "All fields are required.", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.re_for:
			
			// A new dialog is built on every click, reusing the time_slot_list layout and its
			// listView1 for the category list.
			final Dialog status_dialog = new Dialog(Support.this); 
		    status_dialog.setContentView(R.layout.time_slot_list);
		    status_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    status_dialog.setCancelable(true);
			
		    // This local view shadows the field of the same name and refers to the dialog's own
		    // custom_top.
		    View view = (View) status_dialog.findViewById(R.id.custom_top);
		    TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			ImageView close = (ImageView) view.findViewById(R.id.close);
			
			tv1.setText("Regarding");
			
		    ListView lv = (ListView) status_dialog.findViewById(R.id.listView1);
		  
		    close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					status_dialog.dismiss();
				}
			});
		    
            Custum_Adapter adapter = new Custum_Adapter(getApplicationContext(), reqfor);
            lv.setAdapter(adapter);
            
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					status_dialog.dismiss();
					
					// The label is read back from the tapped row; it equals reqfor[position]
					// because the adapter set the text from that array.
					String re = ((TextView)itemView.findViewById(R.id.textView1)).getText().toString();
					re_for.setText(re);
				}
		    	
		    });
		    
			status_dialog.show();
			
			break;
		}
	}
	
	/**
	 * Called only after a successful support post, so a failed one keeps the user's input.
	 */
	private void reset(){
		name.setText("");
		email.setText("");
		phone.setText("");
		re_for.setText("");
		msg.setText("");
	}
	
	/**
	 * onPreExecute shows a non-cancelable dialog on the UI thread, doInBackground posts the form
	 * off the UI thread, and onPostExecute closes the dialog and reports the server's msg.
	 */
	private class Async_Contact extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Support.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if any step below throws; onPostExecute then fails building the
			// JSONObject, the exception is caught, and only the progress dialog is closed.
			String response = null;

			// user input is encoded so characters like '&' or '=' cannot break the form body
			String parameters = "client_id=" + client_id + "&user_name=" + Uri.encode(nam)
								+ "&email="
								+ Uri.encode(mail) + "&mobile=" + Uri.encode(mobile) + "&msg="+ Uri.encode(message)
								+"&regarding="+Uri.encode(req);

			System.out.println("parameters... " + parameters);
			
			try {

				// The request shape is fixed: POST, form-encoded body, and a response read as text
				// and parsed later as JSON.
				URL url = new URL(
						"https://api.example/webservices/support");

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				// Output must be enabled before getOutputStream can be called to write the form
				// body.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");

				OutputStreamWriter request = new OutputStreamWriter(
						connection.getOutputStream());
				// parameters is already percent-encoded text, so writing it as is gives a valid
				// form body.
				request.write(parameters);
				request.flush();
				request.close();

				// getInputStream waits for the server reply; for an HTTP error status it throws,
				// which the catch below turns into a null response.
				InputStreamReader isr = new InputStreamReader(
						connection.getInputStream());

				BufferedReader reader = new BufferedReader(isr);

				StringBuilder sb = new StringBuilder();

				String line = null;

				while ((line = reader.readLine()) != null) {
					// Each line is rejoined with "\n", so the result ends in a newline; JSON
					// parsing ignores that trailing whitespace.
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

				JSONObject obj = new JSONObject(result);

				String errCode = obj.getString("errCode");

				// errCode "-1" is treated as success and also clears the form; every other code
				// shows the server's msg and keeps the input.
				if (errCode.equalsIgnoreCase("-1")) {

					String msg = obj.getString("msg");

					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
							.show();
					
					reset();
					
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
	
	@Override
	public void onBackPressed() {
		// super finishes this screen first; Home_Screen is then started explicitly instead of
		// returning to whatever screen was below.
		super.onBackPressed();
		
		Intent intent = new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
	}
	
	/**
	 * Adapter over a plain string array with one time_slot row per entry; getItemId returns the
	 * position itself.
	 */
	private class Custum_Adapter extends BaseAdapter{
		 
		 String[] st_value;
	   	
	   	public Custum_Adapter(Context context,String[] status_value) {
	   		
	   		this.st_value = status_value;
	   		
	       }

		@Override
		public int getCount() {
			return st_value.length;
		}

		@Override
		public Object getItem(int position) {
			return st_value[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is offered for reuse; recycled rows just get their
			// text replaced.
			if (convertView == null) {
	        	
	        	convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_slot, parent, false);
	        }
			
				TextView tv = (TextView) convertView.findViewById(R.id.textView1);
				
				tv.setText(st_value[position]);
				
			return convertView;
		}
	   	 
	    }
	
	/**
	 * Same request pattern as Async_Contact, but it posts only client_id and shows the returned
	 * balance in a dialog.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Support.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;

			String parameters = "client_id=" + client_id;

			try {

				URL url = new URL(
						"https://api.example/webservices/wallet_client");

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

				InputStreamReader isr = new InputStreamReader(
						connection.getInputStream());

				BufferedReader reader = new BufferedReader(isr);

				StringBuilder sb = new StringBuilder();

				String line = null;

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

				JSONObject obj = new JSONObject(result);

				String errCode = obj.getString("errCode");

				// Only errCode "-1" opens the balance dialog; any other code closes the progress
				// dialog and shows nothing.
				if (errCode.equalsIgnoreCase("-1")) {
					
                    String client_wallet_amount = obj.getString("client_wallet_amount");
                    
                    final Dialog wallet_dialog = new Dialog(Support.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					wallet_dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					wallet_dialog.setCancelable(true);

					TextView tv1 = (TextView) wallet_dialog
							.findViewById(R.id.amt);
					Button ok = (Button) wallet_dialog.findViewById(R.id.ok);
					
					// client_wallet_amount is shown exactly as the server sent it, with no number
					// formatting.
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
