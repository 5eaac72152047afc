/*
 * Shows the signed-in client's wallet balance and lets them add money to it. onCreate reads the
 * client's details from the "user_info" preferences, binds the views, then posts the client id to
 * wallet_client to show the balance. Tapping add_amt opens a payment dialog: an optional coupon is
 * checked by Coupon_Code_Async, and picking a list row posts to add_wallet_amount, whose errCode
 * decides whether WebViewActivity or Add_Wallet_Payu is opened with the returned order id. A
 * coupon that brings the amount to "0" shows a proceed button instead, which credits the wallet
 * through add_wallet_amount_without_gateway. The click handlers write the fields amt, coupon_code,
 * net_amount, payable_amt and pay_from, and the AsyncTasks later read them, so each task uses
 * whatever values the fields hold when it runs.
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

import com.sytetix.lib.activity.WebViewActivity;
import com.sytetix.lib.utility.ServiceUtility;
import com.ease.my.life.R;
import com.lorvenia.pg.Add_Wallet_Payu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Add_Wallet extends Activity implements View.OnClickListener {


	private TextView title, dis_amt, paid_amt;
	private ImageView img, wallet_amt;
	private View view;
	private LinearLayout  menu_layout, make_booking, my_profile, booking_history, payment_history, my_wallet,
	 about_us, refer_us, support, faq, logout, change_pas;
	private ListView lv;
	/**
	 * Every AsyncTask here replaces this field in onPreExecute and dismisses it in onPostExecute,
	 * so only the most recently started task's dialog is referenced.
	 */
	private ProgressDialog pDialog;
	private SharedPreferences user_info;
	/**
	 * amt is the raw text typed into the amount field. net_amount is set only by a successful
	 * coupon check and reset to null otherwise. payable_amt is net_amount when present, else amt.
	 * pay_from is "payu" or "ccavenue" and is sent to the server.
	 */
	private String fullname, client_id, email, mobile_no, client_wallet_amount, amt, pay_from, payable_amt, coupon_code, net_amount;
	private TextView username, amt_w;
	private Button proceed;
	private Network_Check network;
	
	/**
	 * Gateway parameters come from these layout fields. They are read only when Amount_Async
	 * builds the WebViewActivity intent.
	 */
	private EditText accessCode, merchantId, orderId,currency,amount,rsaKeyUrl,redirectUrl,cancelUrl;
	private LinearLayout other_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// user_info() must run before initialize_view() because the greeting uses fullname.
		// initialize_view() creates network, so it must run before the isOnline check below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_wallet);
		
		user_info();
		initialize_view();
		if (network.isOnline()) {
			new Wallet_Amount().execute();
		} else {
			Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void initialize_view()
	{
		network = new Network_Check(getApplicationContext());
		// custom_top is a header layout, so title, menu icon and wallet icon are looked up inside
		// it rather than in the whole screen.
		view = (View)findViewById(R.id.custom_top);

		title = (TextView)view.findViewById(R.id.textView1);
		img = (ImageView)view.findViewById(R.id.imageView1);
		wallet_amt = (ImageView) view.findViewById(R.id.wallet_amt);
		
		accessCode=(EditText)findViewById(R.id.accessCode);
		merchantId=(EditText)findViewById(R.id.merchantId);
		orderId=(EditText)findViewById(R.id.orderId);
		currency=(EditText)findViewById(R.id.currency);
		amount=(EditText)findViewById(R.id.amount);
		rsaKeyUrl=(EditText)findViewById(R.id.rsaUrl);
		redirectUrl=(EditText)findViewById(R.id.redirectUrl);
		cancelUrl=(EditText)findViewById(R.id.cancelUrl);
		
		menu_layout = (LinearLayout)findViewById(R.id.menu_layout);
		make_booking = (LinearLayout)findViewById(R.id.make_booking);
		my_profile=(LinearLayout)findViewById(R.id.my_profile);
		booking_history = (LinearLayout)findViewById(R.id.booking_history);
		payment_history = (LinearLayout)findViewById(R.id.payment_history);
		my_wallet= (LinearLayout)findViewById(R.id.my_wallet);
		about_us = (LinearLayout)findViewById(R.id.about_us);                          
		refer_us = (LinearLayout)findViewById(R.id.refer_us);
		support = (LinearLayout)findViewById(R.id.support);
		logout =  (LinearLayout)findViewById(R.id.logout);
		other_layout = (LinearLayout)findViewById(R.id.other_layout);
		faq = (LinearLayout)findViewById(R.id.faq);
		change_pas = (LinearLayout)findViewById(R.id.change_password);   
    	username = (TextView)findViewById(R.id.username);
    	amt_w = (TextView)findViewById(R.id.textView2);
    	
    	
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
		// img toggles the side menu. other_layout only hides it. wallet_amt opens the balance
		// popup.
		img.setOnClickListener(this);
		wallet_amt.setOnClickListener(this);
		
		username.setText("Hi "+fullname);
		title.setText("Easymoney");
	}
	
	private void user_info()
	{
		// Each key yields null if it was never stored. The same preference file is cleared on
		// logout.
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		fullname = user_info.getString("fullname", null);
		client_id = user_info.getString("id", null);
		email = user_info.getString("email", null);
		mobile_no = user_info.getString("mobile_no", null);
	}

	@Override
	public void onClick(View v) {
		// Menu entries start their screen and finish this one, so it is not left in the back
		// stack. my_wallet restarts this activity, which reloads the balance.
		switch (v.getId()) {
		
		case R.id.other_layout:
			if(menu_layout.getVisibility()==View.VISIBLE)
			{
				menu_layout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.make_booking:
			Intent make_booking_intent = new Intent(getBaseContext(), Home_Screen.class);
			startActivity(make_booking_intent);
			finish();
			break;
		case R.id.my_profile:
			Intent profile_intent = new Intent(getBaseContext(),Profile.class);
			startActivity(profile_intent);
			finish();
			break;	
		case R.id.booking_history:
			Intent booking_intent = new Intent(getBaseContext(),Booking_History.class);
			startActivity(booking_intent);
			finish();
			break;	
		case R.id.payment_history:
			Intent payment_intent = new Intent(getBaseContext(),Payment_History.class);
			startActivity(payment_intent);
			finish();
			break;	
		case R.id.my_wallet:
			Intent intent_wallet = new Intent(getBaseContext(),Add_Wallet.class);
			startActivity(intent_wallet);
			finish();
			break;	
		case R.id.refer_us:
			// finish() only marks the activity to close, so calling it before startActivity still
			// launches Refer_Us.
			finish();
			Intent refer_intent = new Intent(getBaseContext(),Refer_Us.class);
			startActivity(refer_intent);
			break;
		case R.id.support:
			Intent support_intent = new Intent(getBaseContext(),Support.class);
			startActivity(support_intent);
			finish();
			break;
		case R.id.faq:
			Intent faq_intent = new Intent(getBaseContext(),Help.class);
			startActivity(faq_intent);
			finish();
			break;
		case R.id.about_us:
			Intent aboutus_intent = new Intent(getBaseContext(),About_Us.class);
			startActivity(aboutus_intent);
			finish();
			break;

		case R.id.change_password:
			Intent changepas_intent = new Intent(getBaseContext(), Change_Password.class);
			startActivity(changepas_intent);
			finish();
			break;
		case R.id.logout:
			finish();
			// commit() writes synchronously, so the three preference files are empty before Main
			// starts.
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear().commit();
			Intent intent = new Intent(getBaseContext(),Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageView1:
			if(menu_layout.getVisibility()== View.VISIBLE)
			{
				menu_layout.setVisibility(View.INVISIBLE);
			}
			else
			{
				menu_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wallet_amt:
			final Dialog wallet_dialog = new Dialog(Add_Wallet.this);
			wallet_dialog.setContentView(R.layout.wallet_popup);
			wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			wallet_dialog.setCancelable(true);
			TextView tv1 = (TextView)wallet_dialog.findViewById(R.id.amt);
			Button ok = (Button)wallet_dialog.findViewById(R.id.ok);
			// Shows the balance last stored by Wallet_Amount. It is still null if that request has
			// not succeeded.
			tv1.setText(client_wallet_amount);
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					wallet_dialog.dismiss();
				}
			});
			wallet_dialog.show();
			break;
		case R.id.add_amt:
		
			// Only empty text is rejected. Any other text is kept in amt and sent as the amount.
			amt = amount.getText().toString();
			if(amt.equals(""))
			{
				Toast.makeText(getBaseContext(), "Amount cannot be blank", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Clears any coupon result from a previous dialog so it cannot carry over into
				// this payment.
				coupon_code = null;
				net_amount = null;
				// The order matters: onItemClick maps position 0 to "payu" and position 1 to
				// "ccavenue".
				final String options[] = new String[]{"Pay U Money", "Debit/ Credit Card"};
			
				final Dialog add_dialog = new Dialog(Add_Wallet.this);
				add_dialog.setContentView(R.layout.payment_popup);
				add_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				add_dialog.setCancelable(true);
				View view = add_dialog.findViewById(R.id.custom_top);
				
				TextView tv2 = (TextView)view.findViewById(R.id.textView1);
				final ImageView close = (ImageView)view.findViewById(R.id.close);
				tv2.setText("Add Money to Wallet Using?");
				// lv and proceed are kept in fields because Coupon_Code_Async swaps their
				// visibility when the discounted amount is "0".
				lv = (ListView)add_dialog.findViewById(R.id.listView1);
				proceed = (Button)add_dialog.findViewById(R.id.proceed_btn);
				TextView net_amt = (TextView)add_dialog.findViewById(R.id.net_amt);
				dis_amt = (TextView)add_dialog.findViewById(R.id.dis_amt);
				paid_amt = (TextView)add_dialog.findViewById(R.id.paid_amt);
				final EditText coupon_code_edi = (EditText)add_dialog.findViewById(R.id.coupon_code);
				Button apply = (Button)add_dialog.findViewById(R.id.apply);
				net_amt.setText("Net Amount : "+amt);
				paid_amt.setText("Total Amount to be Paid : "+amt);
				apply.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stored in the field before the task starts, because doInBackground reads
						// coupon_code from there.
						coupon_code = coupon_code_edi.getText().toString();
						if(!coupon_code.equals(""))
						{
							if (network.isOnline()) {
								new Coupon_Code_Async().execute();
							} else {
								Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(getBaseContext(), "Please enter coupon code first.", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				// Coupon_Code_Async makes this button visible when the net amount is "0". It
				// credits the wallet without a payment gateway.
				proceed.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(network.isOnline())
						{
							add_dialog.dismiss();
							new Wallet_amount_without_gateway().execute();
						}
						else
						{
							Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				
			
				Adapter adapter = new Adapter(Add_Wallet.this,options);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int pos,
							long id) {
						// For example, amt "500" with a coupon giving net "450" charges 450.
						// Without an applied coupon, 500 is charged.
						if(pos==0)
						{
							if(network.isOnline())
							{
								// Without an applied coupon the entered amount is charged
								payable_amt = net_amount;
								if(payable_amt==null)
								{
									payable_amt = amt;
								}
								pay_from = "payu";
								new Amount_Async().execute();
							}
							else
							{
								Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
							}
						}
						else if(pos==1)
						{
							if(network.isOnline())
							{
								payable_amt = net_amount;
								if(payable_amt==null)
								{
									payable_amt = amt;
								}
								pay_from = "ccavenue";
								new Amount_Async().execute();
							}
							else
							{
								Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
							}
						}
						// The dialog closes after any row tap, including when the device is
						// offline and no request was sent.
						add_dialog.dismiss();
					}
				});
				
				close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						add_dialog.dismiss();
					}
				});
				add_dialog.show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Wraps a fixed string array. The item id is the row position. Each row inflates time_slot and
	 * shows its text in textView1.
	 */
	private class Adapter extends BaseAdapter
	{
		String list[];
		public Adapter(Context context, String[] strings)
		{
			list = strings;
		}
		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one and inflates a new row only
			// when convertView is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(Add_Wallet.this).inflate(R.layout.time_slot, parent, false);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.textView1);
			tv.setText(list[position]);
			return convertView;
		}

	}
		@Override
		public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Posts the client id and, on errCode "-1", stores client_wallet_amount and shows it in amt_w.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Add_Wallet.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;

			String parameters = "client_id="+client_id;
			try {
				URL url = new URL("https://service.example/webservices/wallet_client");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				con.setRequestMethod("POST");
				OutputStreamWriter wr = new OutputStreamWriter(
						con.getOutputStream());
				wr.write(parameters);
				wr.flush();
				wr.close();
				InputStreamReader isr = new InputStreamReader(con.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					// readLine strips line breaks, so each line gets one appended back before the
					// text is joined.
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				br.close();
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
				if(obj.getString("errCode").equalsIgnoreCase("-1"))
				{
					client_wallet_amount = obj.getString("client_wallet_amount");
					amt_w.setText(client_wallet_amount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registers the payment with the server, then hands off to the gateway screen chosen by the
	 * server's errCode.
	 */
	private class Amount_Async extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Add_Wallet.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;

			// Sends both the payable (possibly discounted) amount and the originally entered
			// amount, plus the chosen gateway and coupon code.
			String parameters = "client_id=" + client_id+"&amount="+payable_amt+"&pay_from="+pay_from+"&coupon_code="+coupon_code+"&actual_amount="+amt;

			System.out.println("PARAMETER... "+parameters);
			try {
				URL url = new URL("https://service.example/webservices/add_wallet_amount");
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				con.setRequestMethod("POST");

				OutputStreamWriter wr = new OutputStreamWriter(
						con.getOutputStream());
				wr.write(parameters);
				wr.flush();
				wr.close();

				InputStreamReader isr = new InputStreamReader(
						con.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				br.close();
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
				String code = obj.getString("errCode");
				// "-1" opens WebViewActivity with the card gateway parameters. "-2" opens
				// Add_Wallet_Payu. Any other code does nothing visible.
				if(code.equals("-1"))
				{
					String dataval = obj.getString("dataval");
					// dataval holds a JSON document as a string, so it is parsed a second time to
					// reach order_id.
					JSONObject obj1 = new JSONObject(dataval);
					String order_id = obj1.getString("order_id");
					
					Intent the_intent = new Intent(getBaseContext(), WebViewActivity.class);
					the_intent.putExtra("access_code", ServiceUtility.chkNull(accessCode.getText()).toString().trim());
					the_intent.putExtra("merchant_id", ServiceUtility.chkNull(merchantId.getText()).toString().trim());
					the_intent.putExtra("order_id", order_id);
					the_intent.putExtra("currency", ServiceUtility.chkNull(currency.getText()).toString().trim());
					// The gateway is charged payable_amt, not amt, so an applied discount reaches
					// the payment.
					the_intent.putExtra("amount", payable_amt);

					the_intent.putExtra("billing_country", "India");
					the_intent.putExtra("delivery_country", "India");
					the_intent.putExtra("billing_email", email);
					the_intent.putExtra("billing_name", fullname);
					the_intent.putExtra("billing_tel",mobile_no);
					
					the_intent.putExtra("redirect_url", ServiceUtility.chkNull(redirectUrl.getText()).toString().trim());
					the_intent.putExtra("cancel_url", ServiceUtility.chkNull(cancelUrl.getText()).toString().trim());
					the_intent.putExtra("rsa_key_url", ServiceUtility.chkNull(rsaKeyUrl.getText()).toString().trim());
					// The coupon code travels to the gateway as merchant_param1. It may be null
					// when no coupon was applied.
					the_intent.putExtra("merchant_param1", coupon_code);

					startActivity(the_intent);
				}
				else if(code.equals("-2"))
				{
					String dataval = obj.getString("dataval");
					JSONObject obj1 = new JSONObject(dataval);
					String order_id = obj1.getString("order_id");
					
					Intent payu_intent = new Intent(getBaseContext(),Add_Wallet_Payu.class);
					
					payu_intent.putExtra("order_id", order_id);
					payu_intent.putExtra("amount", payable_amt);
					payu_intent.putExtra("coupon_code", coupon_code);
					startActivity(payu_intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Validates the coupon against the entered amount and updates the dialog's discount and total
	 * lines.
	 */
	private class Coupon_Code_Async extends AsyncTask<String,String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Add_Wallet.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			// This service expects user_id rather than client_id. It receives the original amount
			// as booking_amount.
			String parameters = "user_id="+client_id+"&coupon_code="+coupon_code+"&booking_amount="+amt;
			System.out.println("parameters.. "+parameters);
			try {
				URL url = new URL("https://service.example/webservices/check_coupon_code");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				con.setRequestMethod("POST");
				OutputStreamWriter wr = new OutputStreamWriter(
						con.getOutputStream());
				wr.write(parameters);
				wr.flush();
				wr.close();
				InputStreamReader isr = new InputStreamReader(con.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				br.close();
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
				if(obj.getString("errCode").equalsIgnoreCase("-1"))
				{
					String msg = obj.getString("msg");
					JSONObject jobj = new JSONObject(msg);
					String discount_amount = jobj.getString("discount_amount");
					// The key "net_aomunt" is read exactly as spelled. It must match the server's
					// field name or the lookup throws and the discount is not applied.
					net_amount = jobj.getString("net_aomunt");
					dis_amt.setText("Discount : "+discount_amount);
					paid_amt.setText("Total Amount to be Paid : "+net_amount);
					// This is a plain string comparison. "0" switches to the proceed button, while
					// a value written differently, such as "0.00", keeps the gateway list.
					if(net_amount.equals("0"))
					{
						lv.setVisibility(View.GONE);
						proceed.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// On a rejected coupon the state is reset, so a later gateway choice charges
					// the full amt.
					coupon_code = null;
					net_amount = null;
					dis_amt.setText("");
					paid_amt.setText("Total Amount to be Paid : "+amt);
					String msg = obj.getString("msg");
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Credits the wallet directly when the coupon covers the whole amount, then shows a success
	 * dialog that leads to Home_Screen.
	 */
	private class Wallet_amount_without_gateway extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Add_Wallet.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;

			// Sends the original amt together with the coupon code, not the net amount.
			String parameters = "client_id="+client_id+"&amount="+amt+"&coupon_code="+coupon_code;
			System.out.println("PARAMETER... "+parameters);

			try {
				URL url = new URL("https://service.example/webservices/add_wallet_amount_without_gateway");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				con.setRequestMethod("POST");
				OutputStreamWriter wr = new OutputStreamWriter(
						con.getOutputStream());
				wr.write(parameters);
				wr.flush();
				wr.close();
				InputStreamReader isr = new InputStreamReader(con.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... " + response);
				isr.close();
				br.close();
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
				// Only success is handled. Any other errCode closes the progress dialog with no
				// message.
				if(obj.getString("errCode").equals("-1"))
				{
					String msg = obj.getString("msg");
					final Dialog dialog = new Dialog(Add_Wallet.this);
					dialog.setContentView(R.layout.success);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					TextView tv = (TextView)dialog.findViewById(R.id.textView2);
					tv.setText(msg);
					// The dialog cannot be cancelled, so the user must press OK. That finishes
					// this activity and opens Home_Screen.
					dialog.setCancelable(false);
					dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
							Intent intent =  new Intent(getBaseContext(), Home_Screen.class);
							startActivity(intent);
						}
					});
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
