/*
 * Shows the signed-in client's profile, lets them edit it, and links to the app's other screens.
 * The client id and display name are read from the "user_info" preferences in onCreate, and the
 * profile form is then filled by Async_Profile_View, which POSTs to profile_client. Pressing edit
 * reloads the layout and rebinds the views in editable form, and submit sends the changed values
 * through Async_Profile_Update. The three AsyncTasks share the pDialog field, and the edit and
 * submit paths rely on p_name, mobile, add and client_id being set before a task starts.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ease.my.life.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends Activity implements OnClickListener
{
	/**
	 * Form values are copied here on the UI thread in the submit case, so the background request
	 * in Async_Profile_Update reads a fixed snapshot rather than the live EditTexts.
	 */
	private String p_name,mobile,client_id;
    private TextView change_pas,user_name,title;
	private ImageView img,wallet_amt;
	private EditText name,email,address,phone;
	private RatingBar rate_bar;
	private SharedPreferences user_info;
	/**
	 * Cached display name for the "Hi …" greeting. It is null when the preference key is absent,
	 * and the greeting would then read "Hi null".
	 */
	private String f_name;
	private Network_Check network;
	private View view;
	/**
	 * Shared by all three tasks. Each onPreExecute replaces it and each onPostExecute dismisses
	 * whatever it holds at that moment.
	 */
	private ProgressDialog pDialog;
	private LinearLayout menu_layout,logout,make_booking,my_profile,booking_history,payment_history,my_wallet,refer_us,support,faq,about_us,other_layout;
	private TextView edit;
	private String add;
	private Button submit;
	private Editor to_edit;
	/**
	 * Views must be bound and the preferences read before the network check, because both the
	 * greeting and the profile task depend on them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		initialize_view();
		user_info();
		if(network.isOnline()==true)
		{
			user_name.setText("Hi "+f_name);
			new Async_Profile_View().execute();
		}
		else
		{
			Toast.makeText(getBaseContext(), "You don't have internet connection", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Binds the read-only mode. Name, phone and address are made non-focusable, submit is hidden
	 * and gets no listener, and email gets no listener either, so nothing can be typed or sent
	 * until edit is pressed.
	 */
	private void initialize_view()
	{
		network= new Network_Check(getApplicationContext());
		view=(View)findViewById(R.id.custom_top);
		title=(TextView)view.findViewById(R.id.textView1);
		img=(ImageView)view.findViewById(R.id.imageView1);
		wallet_amt=(ImageView)view.findViewById(R.id.wallet_amt);
		edit=(TextView)findViewById(R.id.edit);
		name=(EditText)findViewById(R.id.name);
		email=(EditText)findViewById(R.id.email);
		address=(EditText)findViewById(R.id.address);
		phone=(EditText)findViewById(R.id.phone);
		submit=(Button)findViewById(R.id.submit);
		rate_bar=(RatingBar)findViewById(R.id.ratingBar1);
		menu_layout=(LinearLayout)findViewById(R.id.menu_layout);
		logout=(LinearLayout)findViewById(R.id.logout);
		user_name=(TextView)findViewById(R.id.username);
		change_pas=(TextView)findViewById(R.id.change_pas);
		name.setFocusable(false);
		name.setClickable(false);
		phone.setFocusable(false);
		phone.setClickable(false);
		address.setFocusable(false);
		address.setClickable(false);
		submit.setVisibility(View.INVISIBLE);
		make_booking=(LinearLayout)findViewById(R.id.make_booking);
		my_profile=(LinearLayout)findViewById(R.id.my_profile);
		booking_history=(LinearLayout)findViewById(R.id.booking_history);
		payment_history=(LinearLayout)findViewById(R.id.payment_history);
		my_wallet=(LinearLayout)findViewById(R.id.my_wallet);
		about_us=(LinearLayout)findViewById(R.id.about_us);
		refer_us=(LinearLayout)findViewById(R.id.refer_us);
		support=(LinearLayout)findViewById(R.id.support);
		faq=(LinearLayout)findViewById(R.id.faq);
		other_layout=(LinearLayout)findViewById(R.id.other_layout);
		title.setText("Profile");
	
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
		findViewById(R.id.change_password).setOnClickListener(this);
		logout.setOnClickListener(this);
		img.setOnClickListener(this);
		edit.setOnClickListener(this);
		other_layout.setOnClickListener(this);
		
	}
	/**
	 * Rebinds every view after the edit case has inflated the layout again, because the previous
	 * references point at the views that were replaced. Unlike initialize_view it leaves the
	 * fields focusable and registers submit and email. Submit keeps whatever visibility the layout
	 * declares.
	 */
	private void edit_initialize()
	{
		network= new Network_Check(getApplicationContext());
		view=(View)findViewById(R.id.custom_top);
		title=(TextView)view.findViewById(R.id.textView1);
		img=(ImageView)view.findViewById(R.id.imageView1);
		wallet_amt=(ImageView)view.findViewById(R.id.wallet_amt);
		change_pas=(TextView)findViewById(R.id.change_pas);
		edit=(TextView)findViewById(R.id.edit);
		name=(EditText)findViewById(R.id.name);
		email=(EditText)findViewById(R.id.email);
		address=(EditText)findViewById(R.id.address);
		phone=(EditText)findViewById(R.id.phone);
		submit=(Button)findViewById(R.id.submit);
		rate_bar=(RatingBar)findViewById(R.id.ratingBar1);
		menu_layout=(LinearLayout)findViewById(R.id.menu_layout);
		make_booking=(LinearLayout)findViewById(R.id.make_booking);
		my_profile=(LinearLayout)findViewById(R.id.my_profile);
		booking_history=(LinearLayout)findViewById(R.id.booking_history);
		payment_history=(LinearLayout)findViewById(R.id.payment_history);
		my_wallet=(LinearLayout)findViewById(R.id.my_wallet);
		about_us=(LinearLayout)findViewById(R.id.about_us);
		refer_us=(LinearLayout)findViewById(R.id.refer_us);
		support=(LinearLayout)findViewById(R.id.support);
		faq=(LinearLayout)findViewById(R.id.faq);
		logout=(LinearLayout)findViewById(R.id.logout);
		other_layout=(LinearLayout)findViewById(R.id.other_layout);
		user_name=(TextView)findViewById(R.id.username);
		title.setText("Profile");
		
		wallet_amt.setOnClickListener(this);
		make_booking.setOnClickListener(this);
		my_profile.setOnClickListener(this);
		booking_history.setOnClickListener(this);
		payment_history.setOnClickListener(this);
		my_wallet.setOnClickListener(this);
		about_us.setOnClickListener(this);
		refer_us.setOnClickListener(this);
		support.setOnClickListener(this);
		img.setOnClickListener(this);
		submit.setOnClickListener(this);
		logout.setOnClickListener(this);
		faq.setOnClickListener(this);
		change_pas.setOnClickListener(this);
		findViewById(R.id.change_password).setOnClickListener(this);
		email.setOnClickListener(this);
		other_layout.setOnClickListener(this);
		
	}
	/**
	 * Both values are null when the keys are missing. client_id is then sent as the literal text
	 * "null" in every request body.
	 */
	private void user_info()
	{
		
		user_info=getSharedPreferences("user_info", MODE_PRIVATE);
		client_id=user_info.getString("id", null);
		
		f_name=user_info.getString("fullname", null);
		
	}
	/**
	 * A single listener serves every clickable view and dispatches on the view id, so any newly
	 * wired view also needs a case here.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// Tapping the content area only closes an open menu and never opens it. Opening is done by
		// the imageView1 toggle below.
		case R.id.other_layout:
			if(menu_layout.getVisibility()==View.VISIBLE)
			{
				menu_layout.setVisibility(View.INVISIBLE);
			}
			
			break;

		case R.id.make_booking:
			
			Intent make_booking_intent=new Intent(getBaseContext(),Home_Screen.class);
			startActivity(make_booking_intent);
			break;
		case R.id.my_profile:
			Intent profile_intent=new Intent(getBaseContext(),Profile.class);
			startActivity(profile_intent);
			break;
		case R.id.booking_history:
			Intent booking_intent=new Intent(getBaseContext(),Booking_History.class);
			startActivity(booking_intent);
			break;
		case R.id.payment_history:
			Intent payment_intent=new Intent(getBaseContext(),Payment_History.class);
			startActivity(payment_intent);
			break;
		case R.id.my_wallet:

			Intent intent_wallet=new Intent(getBaseContext(),Add_Wallet.class);
			startActivity(intent_wallet);

			break;
		case R.id.refer_us:
			Intent refer_intent=new Intent(getBaseContext(),Refer_Us.class);
			startActivity(refer_intent);
			break;
		case R.id.support:
			Intent support_intent=new Intent(getBaseContext(),Support.class);
			startActivity(support_intent);
			break;
		case R.id.faq:
			Intent faq_intent=new Intent(getBaseContext(),Help.class);
			startActivity(faq_intent);
			break;
		case R.id.about_us:
			Intent aboutus_intent=new Intent(getBaseContext(),About_Us.class);
			startActivity(aboutus_intent);
			break;
		// finish() only marks the activity for closing, so the remaining statements still run. The
		// three preference files are cleared with commit(), which writes synchronously, so Main
		// starts after the credentials are gone.
		case R.id.logout:

			finish();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("signin_value", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("user_pass", MODE_PRIVATE).edit().clear().commit();
			Intent intent=new Intent(getBaseContext(),Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageView1:
			if(menu_layout.getVisibility()==View.VISIBLE)
			{
				menu_layout.setVisibility(View.INVISIBLE);
			}
			else
			{
				menu_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wallet_amt:
			
				if(network.isOnline()==true)
				{
					new Wallet_Amount().execute();
				}
				else
				{
					Toast.makeText(getBaseContext(),"You don't have internet connection.", Toast.LENGTH_SHORT).show();
				}
		 
			break;
		// Entering edit mode swaps the content view and rebuilds all references, then fetches the
		// profile again, because the freshly inflated fields start out empty.
		case R.id.edit:

			setContentView(R.layout.profile);
			user_info();
			edit_initialize();
			edit.setBackgroundResource(R.drawable.white_line);
			if(network.isOnline()==true)
			{
				user_name.setText("Hi "+f_name);
				new Async_Profile_View().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(), "You don't have internet connection", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.email:
			Toast.makeText(getBaseContext(), "You cannot change your username.", Toast.LENGTH_SHORT).show();

			break;
		// Name and mobile are required, but address may be blank. Mobile has only a lower bound:
		// "98765" (length 5) is rejected, while a 12-digit string passes.
		case R.id.submit:
			p_name=name.getText().toString();
			mobile=phone.getText().toString();
			add=address.getText().toString();
			if(p_name.equals("") || mobile.equals("") )
			{
				Toast.makeText(getBaseContext(), "All feilds are required.", Toast.LENGTH_SHORT).show();
			}
			
			else
			{
				if(mobile.length()<10)
				{
					Toast.makeText(getBaseContext(), "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
				}
				else if(network.isOnline()==true)
				{
					new Async_Profile_Update().execute();
				}
				else
				{
					Toast.makeText(getBaseContext(), "You don't have internet connection", Toast.LENGTH_SHORT).show();
				}


			}

			break;

		// Both ids fall through to the same Change_Password screen.
		case R.id.change_password:
		case R.id.change_pas:
			Intent changepas_intent=new Intent(getBaseContext(),Change_Password.class);
			startActivity(changepas_intent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * super.onBackPressed() already finishes this activity. Home_Screen is then started, so back
	 * always lands there instead of on whatever was underneath.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
		Intent intent=new Intent(getBaseContext(),Home_Screen.class);
		startActivity(intent);
	}

	
	/**
	 * Sends the edited name, mobile and address and acts on the server's errCode. Other codes, and
	 * any failed request or parse, only dismiss the dialog.
	 */
	private class Async_Profile_Update extends  AsyncTask<String, String, String>
	{

		/**
		 * Runs on the UI thread before doInBackground. The dialog is not cancelable, so the user
		 * waits for onPostExecute to dismiss it.
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Profile.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String result=null;
			// user-typed values are form-encoded so that '&' or '=' cannot add fields
			String parameters="user_id="+client_id+"&fullname="+URLEncoder.encode(p_name)+"&mobile_no="+URLEncoder.encode(mobile)+"&address="+URLEncoder.encode(add);
			System.out.println("PARAMETER... "+parameters);
			try
			{
				URL url = new URL("https://api.example/eml/webservices/edit_profile");
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				InputStreamReader isr=new InputStreamReader(connection.getInputStream());
				BufferedReader reader=new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) 
				{
			      // Every line gets a trailing newline appended. The JSON parser treats that as
			      // whitespace.
			      sb.append(line+"\n");
			    }
				result=sb.toString();
				
				System.out.println("RESPONSE... "+result);
				isr.close();
				reader.close();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
		}
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try
			{
				// A null result makes this parse throw, and the catch below swallows the
				// exception, so a failed request leaves the screen unchanged apart from the
				// dismissed dialog.
				JSONObject obj=new JSONObject(result);
				String code=obj.getString("errCode");
				// On "-1" the locally typed name, not a server value, is saved as the greeting
				// name. recreate() then rebuilds the activity through onCreate, which returns the
				// screen to read-only mode showing the new data.
				if(code.equals("-1"))
				{
					String msg=obj.getString("msg");
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
					SharedPreferences sh_pref=getSharedPreferences("user_info", MODE_PRIVATE);
					to_edit=sh_pref.edit();
					to_edit.putString("fullname", p_name);
					to_edit.commit();
					recreate();
				}
				else if(code.equals("2"))
				{

					String msg=obj.getString("user_info");
					SharedPreferences sh_pref=getSharedPreferences("user_info", MODE_PRIVATE);
					to_edit=sh_pref.edit();
					to_edit.putString("fullname", p_name);
					to_edit.commit();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(getBaseContext(),Verify_Edit_Profile.class);
					startActivity(intent);


				}


				else if(code.equals("3"))
				{

					String msg=obj.getString("msg");
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();

				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Fetches the client's profile and copies it into the form and rating bar. It is started from
	 * onCreate and again after the edit case rebuilds the views.
	 */
	private class Async_Profile_View extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Profile.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String result=null;
			String parameters="client_id="+client_id;
			System.out.println("PARAMETER... "+parameters);
			try
			{
				URL url=new URL("https://api.example/eml/webservices/profile_client");
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				InputStreamReader isr=new InputStreamReader(connection.getInputStream());
				BufferedReader reader=new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) 
				{
			      sb.append(line+"\n");
			    }
				result=sb.toString();
				
				System.out.println("RESPONSE... "+result);
				isr.close();
				reader.close();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
		}
		
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try
			{
				JSONObject obj=new JSONObject(result);
				String code=obj.getString("errCode");
				if(code.equals("-1"))
				{
					String data=obj.getString("profile_data");
					JSONArray jarr=new JSONArray(data);
					// Every array element writes to the same views, so with several elements the
					// last one's values remain. An empty array leaves the fields blank.
					for(int i=0;i<jarr.length();i++)
					{
						JSONObject jobj=jarr.getJSONObject(i);
						String fullname=jobj.getString("fullname");
						String e_mail=jobj.getString("email");
						String mobile_no=jobj.getString("mobile_no");
						// getString throws when a key is missing, and parseFloat throws on
						// non-numeric text such as "". Both happen before any setText, so a
						// failure shows nothing from that element. Address uses optString, so a
						// missing address shows as empty text instead.
						String rating=jobj.getString("rating");
						float rating_value=Float.parseFloat(rating);
						name.setText(fullname);
						email.setText(e_mail);
						phone.setText(mobile_no);
						address.setText(jobj.optString("address"));
						rate_bar.setRating(rating_value);
						
					}
					
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Fetches the wallet balance when the top bar's wallet icon is tapped and shows it in a popup
	 * dialog.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Profile.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String wallet_response=null;
			String parameters="client_id="+client_id;
			try
			{
				URL url=new URL("https://api.example/eml/webservices/wallet_client");
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				InputStreamReader isr=new InputStreamReader(connection.getInputStream());
				BufferedReader reader=new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) 
				{
			      sb.append(line+"\n");
			    }
				wallet_response=sb.toString();
				System.out.println("RESPONSE... "+wallet_response);
				isr.close();
				reader.close();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return wallet_response;
		}
		
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try
			{
				
				JSONObject j_obj=new JSONObject(result);
				// The code is compared ignoring case here, unlike the exact equals checks in the
				// other two tasks. For "-1" this makes no difference.
				if(j_obj.getString("errCode").equalsIgnoreCase("-1"))
				{
					
					String client_wallet_amount = j_obj.getString("client_wallet_amount");
					// Declared final so the anonymous OK listener can dismiss it.
					// setCancelable(true) also lets back or an outside tap close it.
					final Dialog wallet_dialog = new Dialog(Profile.this);
					wallet_dialog.setContentView(R.layout.wallet_popup);
					wallet_dialog.getWindow().setBackgroundDrawable(
				                new ColorDrawable(android.graphics.Color.TRANSPARENT));
					wallet_dialog.setCancelable(true);
					TextView tv1=(TextView)wallet_dialog.findViewById(R.id.amt);
					Button ok=(Button)wallet_dialog.findViewById(R.id.ok);
					// The amount string is shown exactly as the server sends it, with no number
					// parsing or formatting.
					tv1.setText(client_wallet_amount);
					ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							wallet_dialog.dismiss();
							
						}
					});
					wallet_dialog.show();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
	}

}
