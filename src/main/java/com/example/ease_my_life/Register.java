/*
 * Registers a new user: the form is validated and posted to the registration web service, and a
 * successful reply chains CheckOwnMobileNumber, which polls static flags for up to 30 seconds
 * before Async_Verify activates the account and opens Home_Screen. Each task runs its request off
 * the UI thread and reads the activity's fields, so the chain depends on Async_Register having
 * filled id and activation_code first. All tasks share the single pDialog field. SharedPreferences
 * are written at three points: form values before the request, sign-in values after registration,
 * and user details after activation.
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ease.my.life.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener
{
	  /**
	   * Form inputs. The matching String fields below hold their text as read at the last submit,
	   * and the background tasks read those strings rather than their execute arguments.
	   */
	  private EditText email,pas,con_pas,name,mobile,ref_code;
	  private Button register_now;
	  private TextView terms;
	  private View view;
	  private TextView title;
	  private ImageView close,img;
	  private String mail,password,con_pass,full_name,mob,ref,msg;
	  /**
	   * Shared by every task: each onPreExecute replaces it, and each onPostExecute dismisses
	   * whichever dialog is current.
	   */
	  private ProgressDialog pDialog;
	  private SharedPreferences sh_pref;
	  private SharedPreferences.Editor to_edit;
	  private Network_Check network;
	  /**
	   * Upper bound for the confirmation wait in timeout(): 30 * 1000 = 30000 ms, which at 100 ms
	   * per poll is at most 300 polls.
	   */
	  static  final int SMS_ROUNDTRIP_TIMOUT = 30*1000;// in milliseconds
	  /**
	   * Static, so these values are shared by all Register instances. onCreate resets both to
	   * false, and CheckOwnMobileNumber resets them after each wait.
	   */
	  static Boolean wasMyOwnNumber,workDone;
	  static String phNo,code;
	  /**
	   * Filled from the server's client_data on registration and from user_info on activation.
	   * Async_Verify posts id and activation_code, and User_info persists the rest.
	   */
	  private String fullname,client_email,client_mobile,activation_code,id,verify_code;

	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.register);
	    initialize_view();
	    
	    // Clear flags that may remain from an earlier instance, because they are static. A
	    // leftover true wasMyOwnNumber would end the next wait at the first poll.
	    wasMyOwnNumber = false;
	    workDone = false;
	    
	    // Pressing the keyboard action on the mobile field runs the same validation and submit as
	    // the register_now button in onClick.
	    mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() 
	    {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
	            
	        	mail = email.getText().toString();
	        	password = pas.getText().toString();
	        	con_pass = con_pas.getText().toString();
	        	full_name = name.getText().toString();
	        	mob = mobile.getText().toString();
	        	ref = ref_code.getText().toString();
	        	
	        	// The referral code is the only optional field. It is still sent, possibly as an
	        	// empty value.
	        	if(!mail.equals("") && !password.equals("") && !con_pass.equals("") && !full_name.equals("") && !mob.equals(""))
	        	{
	        		// Only a minimum length is checked. "12345" (5 chars) is rejected, while any
	        		// 10 or more characters pass, with no digit check or upper limit.
	        		if(mob.length() < 10)
	        		{
	        			Toast.makeText(getBaseContext(), "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
	        		}
	        		else
	        		{
		        		if(password.equals(con_pass))
		        		{
		        			network = new Network_Check(getApplicationContext());
		        			
		        			if(network.isOnline())
		        			{
		        				// Form values are saved to the "value" preferences before the
		        				// request is sent, so they are stored even if registration then
		        				// fails.
		        				Shared();
		        				// These arguments are not read by doInBackground, which builds the
		        				// body from the fields just assigned above.
		        				new Async_Register().execute(full_name,mail,password,mob);
		        			}		        			
		        			else
		        			{
		        				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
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
	        		Toast.makeText(getBaseContext(), "All feilds are required.", Toast.LENGTH_SHORT).show();
	        	}
	            // Returning false leaves the event unconsumed, so the keyboard's default action
	            // for the field still runs.
	            return false;
	        }
	    });
	    
	  }
	  
	  /**
	   * Looks up all views and wires listeners. It must run after setContentView, or the lookups
	   * find nothing.
	   */
	  private void initialize_view()
	  {
		  network = new Network_Check(getApplicationContext());
		  
		  email = (EditText)findViewById(R.id.email);
		  pas = (EditText)findViewById(R.id.password);
		  con_pas = (EditText)findViewById(R.id.confirm_pas);
		  name = (EditText)findViewById(R.id.full_name);
		  mobile = (EditText)findViewById(R.id.mobile);
		  ref_code = (EditText)findViewById(R.id.ref_code);
		  register_now = (Button)findViewById(R.id.register_now);
		  terms = (TextView)findViewById(R.id.terms);
		  
		  // The title bar is an included layout, so its title and icons are looked up inside that
		  // header view.
		  view = (View)findViewById(R.id.custom_top);
		  title = (TextView)view.findViewById(R.id.textView1);
		  close = (ImageView)view.findViewById(R.id.close);
		  img = (ImageView)view.findViewById(R.id.imageView1);
		  
		  img.setOnClickListener(this);
		  title.setText("REGISTER");
		  // The close icon is hidden here; img's click handler in onClick returns to Main instead.
		  close.setVisibility(View.INVISIBLE);
		  
		  String terms_policy = "User Agreement and Terms of Services";
		  SpannableString content = new SpannableString(terms_policy);
		  // The underline spans the whole string, from index 0 to its length of 36, so the label
		  // reads as a link.
		  content.setSpan(new UnderlineSpan(), 0, terms_policy.length(), 0);
		  terms.setText(content);
		  
		  register_now.setOnClickListener(this);
		  terms.setOnClickListener(this);
	  }
	  
	  @Override
	  public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.register_now:
	    	
	    	// Same checks as the mobile field's editor action; keep both in step when changing
	    	// validation.
	    	mail = email.getText().toString();
        	password = pas.getText().toString();
        	con_pass = con_pas.getText().toString();
        	full_name = name.getText().toString();
        	mob = mobile.getText().toString();
        	ref = ref_code.getText().toString();
        	
        	if(!mail.equals("") && !password.equals("") && !con_pass.equals("") && !full_name.equals("") && !mob.equals(""))
        	{
        		if(mob.length() < 10)
        		{
        			Toast.makeText(getBaseContext(), "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
	        		if(password.equals(con_pass))
	        		{
	        			// A fresh Network_Check is made per submit. The terms branch below uses
	        			// the instance created in initialize_view.
	        			network = new Network_Check(getApplicationContext());
	        			
	        			if(network.isOnline())
	        			{
	        				Shared();
	        				new Async_Register().execute(full_name,mail,password,mob);
	        			}		        			
	        			else
	        			{
	        				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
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
        		Toast.makeText(getBaseContext(), "All feilds are required.", Toast.LENGTH_SHORT).show();
        	}
	    	break;
	    	
	    case R.id.terms:
	    	if(network.isOnline())
			{
				new Terms_Policy().execute();
			}		        			
			else
			{
				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
			}
	    	break;
	    	
	    case R.id.imageView1:
	    	// Finishing before starting Main removes Register from the back stack, so back from
	    	// Main does not return here.
	    	this.finish();
	    	Intent intent = new Intent(getBaseContext(),Main.class);
	    	startActivity(intent);
	    	break;
	    	
		 }
	  }
	  
	  /**
	   * Stores the submitted mobile and email in the "value" preferences. commit writes
	   * synchronously on the calling UI thread.
	   */
	  protected void Shared()
		{
			sh_pref = getSharedPreferences("value", Context.MODE_PRIVATE);
			to_edit = sh_pref.edit();
			to_edit.putString("mobile", mob);
			to_edit.putString("email", mail);
			to_edit.commit();
		}
	  
	  /**
	   * Persists the account details taken from the activation reply. It is called only from
	   * Async_Verify, after those fields are set.
	   */
	  protected void User_info()
		{
			sh_pref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			to_edit = sh_pref.edit();
			to_edit.putString("activation_code", activation_code);
			to_edit.putString("fullname", fullname);
			to_edit.putString("email", client_email);
			to_edit.putString("mobile_no", client_mobile);
			to_edit.putString("id", id);
			to_edit.commit();
		}
	  
	  /**
	   * Saves the email and password as typed, under "signin_value", after the server accepts the
	   * registration.
	   */
	  protected void Shared_sign_in()
		{
			sh_pref = getSharedPreferences("signin_value", Context.MODE_PRIVATE);
			to_edit = sh_pref.edit();
			to_edit.putString("username", mail);
			to_edit.putString("password", password);
			to_edit.commit();
		}
	  
	  // Form values are URL-encoded so characters like '&' or '=' keep the request body intact
	  private static String encode(String value)
		{
			try
			{
				return URLEncoder.encode(value, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				// UTF-8 support is required of every Java platform, so this branch returns the
				// text unencoded only in theory.
				return value;
			}
		}
	  
	  // Polls every 100 ms until the number is confirmed or the timeout elapses
	  private boolean timeout() {
		    int lTimeTaken = 0;

		    // With no confirmation the loop runs 300 times and then returns the current workDone.
		    // If confirmation arrives at poll 50 (5000 ms), lTimeTaken jumps to 30000 and the loop
		    // ends.
		    while (lTimeTaken < SMS_ROUNDTRIP_TIMOUT) {
		        try {
		            Thread.sleep(100);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		        lTimeTaken += 100;
		        if (phoneNumberConfirmationReceived()) {
		            lTimeTaken = SMS_ROUNDTRIP_TIMOUT;
		            workDone = true;
		        }

		    }

		    return workDone;

		}
	  
	  /**
	   * Latches workDone to true once wasMyOwnNumber is set. workDone then stays true until
	   * CheckOwnMobileNumber resets it.
	   */
	  private boolean phoneNumberConfirmationReceived() {

		    if (wasMyOwnNumber)
		        workDone = true;
		    return workDone;
		}
	  
		/**
		 * Posts the registration form. On errCode "-1" it stores sign-in values, copies
		 * client_data into fields and starts the number check; otherwise it toasts the server's
		 * msg.
		 */
		private class Async_Register extends AsyncTask<String,String,String>
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(Register.this);
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				StringBuilder sb = new StringBuilder();
				HttpURLConnection connection = null;;
				URL url = null;
				String response = null;
				
				// Every value is URL-encoded. For example, a password "a&b" is sent as a%26b, so
				// it cannot split into another parameter.
				String parameters = "fullname="+encode(full_name)+"&email="+encode(mail)+"&mobile_no="+encode(mob)+"&password="+encode(password)+"&referral_code="+encode(ref);
				
				try
				{
					url = new URL("https://service.example/app/webservices/register_client");
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestMethod("POST");

					// The body is written before the response is read. getInputStream then throws
					// on an HTTP error status, which lands in the catch and leaves response null.
					OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
					request.write(parameters);
					request.flush();
					request.close();
					
					String line = "";               
					InputStreamReader isr = new InputStreamReader(connection.getInputStream());
					BufferedReader reader = new BufferedReader(isr);
					
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					
					response = sb.toString();
					
					System.out.println("RESPONSE... "+response);
					
					isr.close();
					reader.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				return response;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				pDialog.dismiss();
				try
				{
					// A null result from a failed request cannot be parsed and falls into the
					// catch, so the user sees only the dialog closing.
					JSONObject obj = new JSONObject(result);
					
					// The code treats errCode "-1" as success; any other value is handled as an
					// error carrying a msg.
					if(obj.getString("errCode").equalsIgnoreCase("-1"))
					{
						msg = obj.getString("msg");
						Shared_sign_in();
						
						// getString returns client_data's JSON text whether it arrives as a string
						// or a nested object, which is then parsed again.
						String client_data = obj.getString("client_data");
						JSONObject jobj = new JSONObject(client_data);
						client_email = jobj.getString("email");
						client_mobile = jobj.getString("mobile_no");
						activation_code = jobj.getString("activation_code");
						id = jobj.getString("id");
						fullname = jobj.getString("fullname");
						Log.e("Clicking", ""+msg);
						System.out.println("MSG... "+activation_code);
						
						// Started from onPostExecute on the UI thread, after every field the later
						// steps read has been assigned.
						new CheckOwnMobileNumber().execute();
					}
					else
					{						
						String errMsg = obj.getString("msg");
						Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Waits in the background for the static confirmation flags, then either reports
		 * verification as pending or chains Async_Verify.
		 */
		private class CheckOwnMobileNumber extends AsyncTask<String, Void, String>
		{
			@Override
			protected void onPreExecute() {

			    // Replaces pDialog, which Async_Register dismissed just before starting this task.
			    pDialog = ProgressDialog.show(Register.this, "",
			            "Checking Mobile Number...");
			    pDialog.setIndeterminate(true);
			    pDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
			            ViewGroup.LayoutParams.WRAP_CONTENT);
			    super.onPreExecute();

			}
			  
			@Override
			protected String doInBackground(final String ...args) {
			

			    // Publishes the activation code to the static code field before waiting.
			    code = activation_code;

			    try {
			        // Blocks this background thread for up to 30 seconds. The returned flag is
			        // ignored, and onPostExecute reads wasMyOwnNumber instead.
			        timeout();
			    } catch (Exception ex) {
			        Log.v("Exception :", "" + ex);
			    }

			    return null;

			}


			@Override
			protected void onPostExecute(String result) {

			    // Nothing is shown or chained if the dialog is no longer showing when the wait
			    // ends.
			    if (pDialog.isShowing()) {
			        pDialog.dismiss();

			        if (wasMyOwnNumber == false) {
			            Toast.makeText(getApplicationContext(),
			                    "Registration Done but Number Verification Pending.",
			                    Toast.LENGTH_LONG).show();
			            // Both branches reset the static flags so the next registration waits
			            // afresh.
			            wasMyOwnNumber = false;
			            workDone = false;
			            return;
			        } else {
			            Toast.makeText(getApplicationContext(),
			                    "Number verified.",Toast.LENGTH_LONG).show();

			            wasMyOwnNumber = false;
			            workDone = false;
			            
			            new Async_Verify().execute();
			        }

			    }

			    super.onPostExecute(result);
			}

		}

		
		/**
		 * Posts id and activation_code to activate the account. Success stores the returned
		 * details and password, finishes this screen and opens Home_Screen.
		 */
		private class Async_Verify extends AsyncTask<String,String,String>
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(Register.this);
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				StringBuilder sb = new StringBuilder();
				HttpURLConnection connection = null;;
				URL url = null;
				String response = null;
				
				// Both values come from the registration reply that Async_Register stored.
				String parameters = "id="+id+"&activation_code="+activation_code;
				
				System.out.println("PARAMETERS... "+parameters);
				
				try
				{
					url = new URL("https://service.example/app/webservices/register_activate_key_new");
					connection = (HttpURLConnection) url.openConnection();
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
					
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					
					response = sb.toString();
					
					System.out.println("RESPONSE... "+response);
					
					isr.close();
					reader.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pDialog.dismiss();
				try
				{
					JSONObject obj = new JSONObject(result);
					if(obj.getString("errCode").equalsIgnoreCase("-1"))
					{
						
						String user_info = obj.getString("user_info");
						JSONObject jobj = new JSONObject(user_info);
						String res = jobj.getString("msg");
						// This local password from the reply shadows the activity's password
						// field, which still holds the typed one.
						String password = jobj.getString("password");
						client_email = jobj.getString("email");
						client_mobile = jobj.getString("mobile_no");
						id = jobj.getString("id");
						fullname = jobj.getString("fullname");
						
						User_info();
						
						SharedPreferences sh_pass = getSharedPreferences("user_pass", Context.MODE_PRIVATE);
						to_edit = sh_pass.edit();
						to_edit.putString("password", password);
						to_edit.commit();
						
						// finish runs before the toast and navigation. The toast uses the base
						// context, so it still shows.
						finish();
						Toast.makeText(getBaseContext(), res, Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(getBaseContext(),Home_Screen.class);
						startActivity(intent);
					}
					else
					{
						String res = obj.getString("msg");
						Toast.makeText(getBaseContext(), res, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Fetches the terms HTML for the handler term_conditions and shows it in a dialog
		 * containing a WebView.
		 */
		private class Terms_Policy extends AsyncTask<String,String,String>
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(Register.this);
				pDialog.setMessage("Please wait...");
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				StringBuilder sb = new StringBuilder();
				HttpURLConnection connection = null;;
				URL url = null;
				String response = null;
				
				String parameters = "handler=term_conditions";
				
				try
				{
					url = new URL("https://service.example/app/webservices/get_content_by_handler");
					connection = (HttpURLConnection) url.openConnection();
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
					
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					
					response = sb.toString();
					
					System.out.println("RESPONSE... "+response);
					
					isr.close();
					reader.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pDialog.dismiss();
				try
				{
					JSONObject obj = new JSONObject(result);
					if(obj.getString("errCode").equalsIgnoreCase("-1"))
					{
						
						// The terms HTML is read from the about_us key of the reply.
						String about_us = obj.getString("about_us");
						
						final Dialog dialog = new Dialog(Register.this);
						dialog.setContentView(R.layout.terms_of_services);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						
						CheckBox ch = (CheckBox)dialog.findViewById(R.id.checkBox1);
						// The checkbox in the shared terms dialog layout is hidden, so this dialog
						// only displays the text.
						ch.setVisibility(View.GONE);
						
						TextView tv = (TextView)dialog.findViewById(R.id.textView);
						tv.setText("Agreement and Terms of Services");
						
						ImageView close = (ImageView)dialog.findViewById(R.id.close);
						dialog.setCancelable(true);
						
						WebView wv = (WebView)dialog.findViewById(R.id.webView1);
						
						// With a null base URL the WebView uses about:blank as the page's base.
						wv.loadDataWithBaseURL(null, about_us, "text/html", "utf-8",null);
						
						close.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						dialog.show();
						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * super finishes this activity, and Main is then started, so back always leads to Main.
		 */
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			Intent intent = new Intent(getBaseContext(),Main.class);
			startActivity(intent);
		}
}
