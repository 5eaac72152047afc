/*
 * Runs a payment page for an order described by the launching Intent's extras. onCreate reads the
 * stored name and client id, wires the slide-out menu and top bar, and then starts RenderView.
 * RenderView's background step POSTs order fields to the rsa_key_url extra and, if the reply
 * passes its check, encrypts the amount and billing fields with that reply into encVal. Its UI
 * step posts the access code, merchant, order, the redirect and cancel URLs and encVal into the
 * WebView. Each menu item finishes this screen and opens another one, and the wallet icon fetches
 * the balance in the background and shows it in a popup.
 */
package com.sytetix.lib.activity;

import android.annotation.SuppressLint;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetix.lib.utility.RSAUtility;
import com.sytetix.lib.utility.ServiceHandler;
import com.sytetix.lib.utility.ServiceUtility;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements View.OnClickListener
{
	/**
	 * Progress dialog owned by RenderView, shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * Ciphertext of the payment fields, written in doInBackground only when the key reply passes
	 * the check there; otherwise it keeps its previous value, null on first run, and is still read
	 * by onPostExecute.
	 */
	private String encVal;
	/**
	 * Launching Intent, saved before RenderView starts so both its background and UI steps can
	 * read the order and billing extras from it.
	 */
	private Intent mainIntent;
	private TextView title,username;
	private SharedPreferences user_info;
	private ImageView img;
	/**
	 * Separate progress dialog for the wallet lookup, so it does not replace the one RenderView is
	 * still using.
	 */
	private ProgressDialog pDialog;
	/**
	 * Value of the "id" preference, sent as client_id in the wallet request; when it is absent,
	 * string concatenation sends the literal text null.
	 */
	private String client_id;
	private String fullname;
	private View view;
	/**
	 * Entries of the slide-out menu plus other_layout, which hides the menu when tapped.
	 */
	private LinearLayout payment_history,about_us,refer_us,support,logout,other_layout,faq,change_pas;
	private LinearLayout menu_layout,my_wallet,make_booking,my_profile,booking_history;
	private Network_Check network;
	private ImageView wallet_amt;
	/**
	 * user_info must run before initialize_view because the greeting reads fullname, and
	 * RenderView runs last, once mainIntent is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mainIntent = getIntent();
		user_info();
		initialize_view();
		new RenderView().execute();
	}
	
	/**
	 * Binds the menu and top-bar views and makes this activity the click listener for all of them,
	 * so onClick dispatches purely on view id.
	 */
	private void initialize_view() {
		network = new Network_Check(getApplicationContext());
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
		faq = (LinearLayout) findViewById(R.id.faq);
		change_pas = (LinearLayout) findViewById(R.id.change_password);
		username = (TextView) findViewById(R.id.username);
		
		// The back button, title and wallet icon are looked up inside the custom_top container,
		// not in the whole layout.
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
		title.setText("Order Detail");
		// If no fullname is stored, concatenation shows "Hi null".
		username.setText("Hi "+fullname);
	}

	/**
	 * Loads the name and client id from the private "user_info" preferences, which logout later
	 * clears.
	 */
	private void user_info() {
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
	}

	public void showToast(String msg) {
		Toast.makeText(this, "Toast: "+msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Two-phase task: network key fetch and encryption off the UI thread, then WebView setup and
	 * the gateway POST on the UI thread, with encVal carrying the result between them.
	 */
	private class RenderView extends AsyncTask<Void, Void, Void>
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Not cancelable, so the user cannot act on the screen until encryption and page
				// setup finish.
				dialog = new ProgressDialog(WebViewActivity.this);
				dialog.setMessage("Please wait...");
				dialog.setCancelable(false);
				dialog.show();
			}
			
			@Override
			protected Void doInBackground(Void... arg0)
			{
				ServiceHandler sh = new ServiceHandler();
//				Make Service call to the RSA data api to fetch the RSA key for encryption.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Form pairs for the key request; a missing extra gives a pair with a null value.
				params.add(new BasicNameValuePair("access_code", mainIntent.getStringExtra("access_code")));
				params.add(new BasicNameValuePair("order_id", mainIntent.getStringExtra("order_id")));
				params.add(new BasicNameValuePair("billing_country", mainIntent.getStringExtra("billing_country")));
				params.add(new BasicNameValuePair("billing_email", mainIntent.getStringExtra("billing_email")));
				params.add(new BasicNameValuePair("billing_name", mainIntent.getStringExtra("billing_name")));
				params.add(new BasicNameValuePair("billing_tel", mainIntent.getStringExtra("billing_tel")));
				params.add(new BasicNameValuePair("delivery_country", mainIntent.getStringExtra("delivery_country")));
				params.add(new BasicNameValuePair("merchant_param1", mainIntent.getStringExtra("merchant_param1")));
				
				// The reply body is used unchanged as the key passed to RSAUtility.encrypt.
				String vResponse =  sh.makeServiceCall(mainIntent.getStringExtra("rsa_key_url"), ServiceHandler.POST, params);
				System.out.println(vResponse);
				// Encryption runs only when the reply, after chkNull, is non-empty and contains no
				// "ERROR"; a reply such as "ERROR: bad order" skips it and leaves encVal as it
				// was.
				if(!ServiceUtility.chkNull(vResponse).equals("") 
						&& ServiceUtility.chkNull(vResponse).toString().indexOf("ERROR")==-1){
					// Each addToPostParams call appends one field to the buffer, and substring
					// below trims the buffer's final character before encryption.
					StringBuffer vEncVal = new StringBuffer("");
					vEncVal.append(ServiceUtility.addToPostParams("amount",mainIntent.getStringExtra("amount")));
					vEncVal.append(ServiceUtility.addToPostParams("currency",mainIntent.getStringExtra("currency")));
					vEncVal.append(ServiceUtility.addToPostParams("billing_country", mainIntent.getStringExtra("billing_country")));
					vEncVal.append(ServiceUtility.addToPostParams("billing_name", mainIntent.getStringExtra("billing_name")));
					vEncVal.append(ServiceUtility.addToPostParams("billing_email", mainIntent.getStringExtra("billing_email")));
					vEncVal.append(ServiceUtility.addToPostParams("billing_tel", mainIntent.getStringExtra("billing_tel")));
					vEncVal.append(ServiceUtility.addToPostParams("delivery_country", mainIntent.getStringExtra("delivery_country")));
					vEncVal.append(ServiceUtility.addToPostParams("merchant_param1", mainIntent.getStringExtra("merchant_param1")));
				
//					Now We will Encrypt the request parameters for the payment gateway.
					encVal=RSAUtility.encrypt(vEncVal.substring(0,vEncVal.length()-1), vResponse);
				}
				// Nothing is returned; the result travels through the encVal field instead.
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				// Guarded so the dialog is dismissed only while it is still showing.
				if(dialog.isShowing())
					dialog.dismiss();
				
				@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled" }) 
				final WebView webview = (WebView)findViewById(R.id.webview);
			    webview.getSettings().setJavaScriptEnabled(true);
			    class MyJavaScriptInterface{
			        /**
			         * Receives the page HTML from the injected script; the checks run in order, so
			         * a page containing both "Failure" and "Success" takes the Failure branch.
			         */
			        public void processHTML(String html){
//			            process the html as needed by the app
			        	if(html.indexOf("Failure")!=-1){
			        	}else if(html.indexOf("Success")!=-1){
			        	}else if(html.indexOf("Aborted")!=-1){
			        	}
			        }
			    }
			    
			    // Registered as "HTMLOUT", the name the injected script calls through
			    // window.HTMLOUT.
			    webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
			    webview.getSettings().setBuiltInZoomControls(true);
			    webview.getSettings().setSupportZoom(true);  
			    webview.setWebViewClient(new WebViewClient(){
			         @Override
			         public void onPageFinished(WebView view, String url) {
			              super.onPageFinished(webview, url);
			              // Only pages whose URL contains /transaction_response get the script,
			              // which wraps the html element's innerHTML in head tags and passes it to
			              // processHTML.
			              if (url.indexOf("/transaction_response")!=-1) {
			                  webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			             }
			         }
			         
			         @Override
			     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			              // Any load error is shown as a short toast; the WebView is left where it
			              // is.
			              Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
					}
			         
			         @Override
			         @SuppressLint("DefaultLocale")
			    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			     		// A substring match, so any URL containing "home" anywhere ends this
			     		// screen and opens Home_Screen; returning true keeps the WebView from
			     		// loading it.
			     		if (url.contains("home")) {
			     			finish();
			     			Intent intent = new Intent(getBaseContext(), Home_Screen.class);
			     			startActivity(intent);
			     			return true;
			     		}else {
			     			return super.shouldOverrideUrlLoading(view, url);
			     		}
			    	}
			         
			    });
//			   Set the PostData in the WebView
			    StringBuffer params = new StringBuffer();
			    // Form body for the gateway: access code, merchant, order, both return URLs and
			    // the ciphertext.
			    params.append(ServiceUtility.addToPostParams("access_code",mainIntent.getStringExtra("access_code")));
			    params.append(ServiceUtility.addToPostParams("merchant_id",mainIntent.getStringExtra("merchant_id")));
			    params.append(ServiceUtility.addToPostParams("order_id",mainIntent.getStringExtra("order_id")));
			    params.append(ServiceUtility.addToPostParams("redirect_url",mainIntent.getStringExtra("redirect_url")));
			    params.append(ServiceUtility.addToPostParams("cancel_url",mainIntent.getStringExtra("cancel_url")));
			    // The ciphertext is URL-encoded so its characters survive the form body; chkNull
			    // wraps encVal because it can still be null when encryption was skipped.
			    params.append(ServiceUtility.addToPostParams("enc_val",URLEncoder.encode(ServiceUtility.chkNull(encVal).toString())));
			    
			    // Trims the final character of the joined fields, as was done before encryption.
			    String vPostParams = params.substring(0,params.length()-1);
			    try {
			    	// Sends the UTF-8 bytes as a POST body, so the page loads as a form
			    	// submission; any exception is logged and shown as a toast.
			    	webview.postUrl("https://secure.ccavenue.com/transaction/initTrans", EncodingUtils.getBytes(vPostParams, "UTF-8"));
			    	
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	showToast("Exception occured while opening webview.");
			    }
			   }
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping outside the menu hides it only if it is visible, and does nothing otherwise.
		case R.id.other_layout:
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			}
			break;
		
		case R.id.make_booking:
		{
			// Each navigation case finishes this screen before starting the next one, so Back will
			// not return to the payment page.
			finish();
			Intent make_booking_intent = new Intent(getBaseContext(), Home_Screen.class);
			startActivity(make_booking_intent);
		}
			break;
			
		case R.id.my_profile:
		{
			finish();
			Intent profile_intent = new Intent(getBaseContext(), Profile.class);
			startActivity(profile_intent);
		}
		 break;
			
		case R.id.booking_history:
		{
			finish();
			Intent booking_intent = new Intent(getBaseContext(), Booking_History.class);
			startActivity(booking_intent);
		}
			break;
			
		case R.id.payment_history:
		{
			finish();
			Intent payment_intent = new Intent(getBaseContext(), Payment_History.class);
			startActivity(payment_intent);
		}
			break;
			
		case R.id.my_wallet:
		{
			finish();
			Intent wallet_intent = new Intent(getBaseContext(), Add_Wallet.class);
			startActivity(wallet_intent);
		}
			break;
			
		case R.id.refer_us:
		{
			finish();
			Intent refer_intent = new Intent(getBaseContext(), Refer_Us.class);
			startActivity(refer_intent);
		}
			break;
			
		case R.id.support:
		{
			finish();
			Intent support_intent = new Intent(getBaseContext(), Support.class);
			startActivity(support_intent);
		}
			break;
			
		case R.id.faq:
		{
			finish();
			Intent faq_intent = new Intent(getBaseContext(), Help.class);
			startActivity(faq_intent);
		}
			break;
			
		case R.id.about_us:
		{
			finish();
			Intent aboutus_intent = new Intent(getBaseContext(), About_Us.class);
			startActivity(aboutus_intent);
		}
			break;
			
		case R.id.change_password:
		{
			finish();
			Intent changepas_intent = new Intent(getBaseContext(), Change_Password.class);
			startActivity(changepas_intent);
		}
			break;
			
		// Clears all three stored preference files with commit, which writes synchronously, before
		// returning to Main.
		case R.id.logout:
		{
			finish();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear().commit();
			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
		}
				break;
			
		// The top-bar image toggles the menu between visible and invisible.
		case R.id.imageView1:
			if (menu_layout.getVisibility() == View.VISIBLE) {
				menu_layout.setVisibility(View.INVISIBLE);
			}else {
				menu_layout.setVisibility(View.VISIBLE);
			}
			break;
			
		// The balance request starts only when Network_Check reports a connection; otherwise only
		// a toast appears.
		case R.id.wallet_amt: {
			if (network.isOnline()) {
				new Wallet_Amount().execute();
			}else {
				Toast.makeText(getBaseContext(), "You don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
		}
				break;

		default:
			break;
		}
	}
	
	/**
	 * Fetches the client's wallet balance by form POST and shows it in a dismissible popup.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(WebViewActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			// The body is built by plain concatenation, and client_id is not URL-encoded.
			String data = "client_id=" + client_id;
			try {
				URL url = new URL("https://service.example/api/webservices/wallet_client");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				con.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(con.getOutputStream());
				request.write(data);
				request.flush();
				request.close();
				String line = "";
				InputStreamReader isr = new InputStreamReader(con.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				// Each line is re-joined with a newline, so the result ends with a trailing "\n".
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				// Response from server is stored in the result variable.
				result = sb.toString();
				System.out.println("RESPONSE... " + result);
				isr.close();
				reader.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// The dialog is dismissed before parsing, so it closes on every path, including parse
			// errors.
			pDialog.dismiss();
			try {
				// A null or non-JSON reply throws here and is caught below, so no popup appears.
				JSONObject obj = new JSONObject(res);
				String status = obj.getString("errCode");
				// Only an errCode of "-1" shows the balance; any other code ends silently.
				if (status.equalsIgnoreCase("-1")) {
					final String client_wallet_amount = obj.getString("client_wallet_amount");
					final Dialog wallet_dialog = new Dialog(WebViewActivity.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					// The transparent window background lets the wallet_popup layout set the
					// popup's visible shape.
					wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					wallet_dialog.setCancelable(true);
					TextView tv1 = (TextView) wallet_dialog.findViewById(R.id.amt);
					Button ok = (Button) wallet_dialog.findViewById(R.id.ok);
					tv1.setText(client_wallet_amount);
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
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

	 /**
	  * super.onBackPressed already closes this screen; the new Intent then opens Add_Wallet, so
	  * Back leads there instead of to the previous screen.
	  */
	 @Override
	     public void onBackPressed() {
	         super.onBackPressed();
	 finish();
	         Intent intent = new Intent(getBaseContext(), Add_Wallet.class);
	 startActivity(intent); 
	     }
}
