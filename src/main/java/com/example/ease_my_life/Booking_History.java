/*
 * Shows a signed-in client's bookings in four tabs (pending, accepted, completed and cancelled)
 * and lets the client act on them. onCreate reads the client id from the "user_info" preferences
 * and starts the pending load. Each tab click starts an AsyncTask that POSTs the client id, parses
 * the JSON reply in onPostExecute into the shared applist, and binds it to the ListView through
 * Adapter. Tapping a pending row opens an action dialog that leads to a feedback dialog
 * (Complete_feedback) or to the cancel-reason dialog (Async_Reason, then Cancel_Service). A row's
 * detail icon opens a detail dialog that can request a receipt or rate the job; the tasks share
 * pDialog, applist and several id fields that click handlers set before starting the task that
 * reads them.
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Booking_History extends Activity implements OnClickListener
{
	/**
	 * Header included as custom_top; the title, menu icon and wallet icon are looked up inside it
	 * rather than in the activity root.
	 */
	private View view;
	private TextView title,user_name,pending,accepted,completed,canceled;
	private ListView lv;
	private ImageView img,wallet_amt;
	/**
	 * sign_in and sh_pref are used only during logout to clear stored preference files; user_info
	 * is the source of client_id and fullname.
	 */
	private SharedPreferences sign_in,sh_pref,user_info;
	/**
	 * Shared progress dialog. Every AsyncTask creates a new one in onPreExecute and dismisses the
	 * field in onPostExecute, so the field always refers to the dialog of the task started most
	 * recently.
	 */
	private ProgressDialog pDialog;
	private Network_Check network;
	private Adapter adapter;
	/**
	 * Rows of whichever list was loaded last. Each history load clears it before refilling, and
	 * Async_Reason refills it with cancel reasons. Adapter and Reason_Adapter keep this same list
	 * object, not a copy.
	 */
	private ArrayList<HashMap<String, String>> applist=new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch map for the entry being parsed; a new map is created for every JSON entry before it
	 * is added to applist.
	 */
	private HashMap<String, String> app_detail;
	/**
	 * booking_id and provider_id are set from the tapped row and read later by Cancel_Service and
	 * the feedback dialogs. booking_id_pop is set from the detail icon and read by Receipt.
	 * feedback_params holds the finished form body for Complete_feedback, and
	 * cancel_service_reson_id holds a reason id or typed reason text.
	 */
	private String client_id,fullname,booking_id,feedback_params,booking_id_pop,cancel_service_reson_id,provider_id;
	public View row;
	/**
	 * Side-menu entries; menu_layout is the menu panel itself, and other_layout is the area
	 * outside it that closes the menu when tapped.
	 */
	private LinearLayout logout,make_booking,my_profile,booking_history,payment_history,my_wallet,about_us,refer_us,support,faq,change_pas,menu_layout,other_layout;
	 
	 
	/**
	 * Sets up the screen and loads only the pending list; the other tabs load only when tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_history);
		// Views must be bound first, because user_name, used for the greeting below, is filled in
		// by initialize_view.
		initialize_view();
		// Loads client_id before any request starts. If no id is stored, client_id stays null and
		// request bodies carry the text "client_id=null", since string concatenation turns null
		// into "null".
		user_info();
		// With no stored name the greeting reads "Hi null" for the same reason.
		user_name.setText("Hi "+fullname);
		// Offline, nothing is fetched and the list stays empty until a tab is tapped with a
		// connection.
		if(network.isOnline())
		{
			new Async_pending().execute();
		}
		else
		{
			Toast.makeText(getBaseContext(),"you don't have internet connection.",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds all views and registers this activity as the one click listener for the tabs, menu
	 * entries, menu icon, outside area and wallet icon; onClick tells them apart by view id.
	 */
	private void initialize_view() 
	{
		// Every request path in this screen first checks network.isOnline() and shows a toast
		// instead of starting a task when it returns false.
		network=new Network_Check(Booking_History.this);
		view=(View)findViewById(R.id.custom_top);
		// textView1 and imageView1 are searched only inside the header view. The id textView1 is
		// also used in row layouts and dialogs, so the lookup must stay scoped to custom_top.
		title=(TextView)view.findViewById(R.id.textView1);
		img=(ImageView)view.findViewById(R.id.imageView1);
		wallet_amt=(ImageView)view.findViewById(R.id.wallet_amt);
		logout=(LinearLayout)findViewById(R.id.logout);
		user_name=(TextView)findViewById(R.id.username);
		lv=(ListView)findViewById(R.id.listView1);
		pending=(TextView)findViewById(R.id.pending);
		accepted=(TextView)findViewById(R.id.accepted);
		completed=(TextView)findViewById(R.id.completed);
		canceled=(TextView)findViewById(R.id.canceled);
		make_booking=(LinearLayout)findViewById(R.id.make_booking);
		my_profile=(LinearLayout)findViewById(R.id.my_profile);
		booking_history=(LinearLayout)findViewById(R.id.booking_history);
		payment_history=(LinearLayout)findViewById(R.id.payment_history);
		my_wallet=(LinearLayout)findViewById(R.id.my_wallet);
		about_us=(LinearLayout)findViewById(R.id.about_us);
		refer_us=(LinearLayout)findViewById(R.id.refer_us);
		support=(LinearLayout)findViewById(R.id.support);
		faq=(LinearLayout)findViewById(R.id.faq);
		change_pas=(LinearLayout)findViewById(R.id.change_password);
		menu_layout=(LinearLayout)findViewById(R.id.menu_layout);
		other_layout=(LinearLayout)findViewById(R.id.other_layout);
		// Tab clicks both move the highlight and start the matching load task in onClick.
		pending.setOnClickListener(this);
		accepted.setOnClickListener(this);
		completed.setOnClickListener(this);
		canceled.setOnClickListener(this);
		logout.setOnClickListener(this);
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
		img.setOnClickListener(this);
		other_layout.setOnClickListener(this);
		wallet_amt.setOnClickListener(this);
		title.setText("BOOKING HISTORY");
	}

	/**
	 * Reads the stored login data. getString returns the given default, null, when a key is
	 * absent, for example after logout has cleared the file.
	 */
	private void user_info() 
	{
		user_info=getSharedPreferences("user_info", MODE_PRIVATE);
		client_id=user_info.getString("id", null);
		fullname=user_info.getString("fullname", null);
	}

	/**
	 * Routes every registered click by view id. Menu entries start other screens; tabs reload the
	 * list; the header icons toggle the menu or fetch the wallet balance.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// Tapping outside the menu only hides it when it is open; this branch never opens it.
		case R.id.other_layout:
			if(menu_layout.getVisibility()==View.VISIBLE)
			{
				menu_layout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.make_booking:
			Intent make_booking_intent=new Intent(getBaseContext(), Home_Screen.class);
			startActivity(make_booking_intent);
			break;
		case R.id.my_profile:
			Intent profile_intent=new Intent(getBaseContext(), Profile.class);
			startActivity(profile_intent);
			break;
		// Starts a new instance of this same screen on top of the current one, which loads the
		// pending tab again.
		case R.id.booking_history:
			Intent booking_intent=new Intent(getBaseContext(), Booking_History.class);
			startActivity(booking_intent);
			break;
		case R.id.payment_history:
			Intent payment_intent=new Intent(getBaseContext(), Payment_History.class);
			startActivity(payment_intent);
			break;
		case R.id.my_wallet:
			Intent intent_wallet=new Intent(getBaseContext(), Add_Wallet.class);
			startActivity(intent_wallet);
			break;
		// Unlike the other menu entries, this one finishes the current screen before starting the
		// next, so pressing back there will not return here.
		case R.id.refer_us:
			finish();
			Intent refer_intent=new Intent(getBaseContext(),Refer_Us.class);
			startActivity(refer_intent);
			break;
		case R.id.support:
			Intent support_intent=new Intent(getBaseContext(), Support.class);
			startActivity(support_intent);
			break;
		case R.id.faq:
			Intent faq_intent=new Intent(getBaseContext(), Help.class);
			startActivity(faq_intent);
			break;
		case R.id.about_us:
            Intent aboutus_intent=new Intent(getBaseContext(), About_Us.class);
            startActivity(aboutus_intent);
            break;
		case R.id.change_password:
			Intent changepas_intent=new Intent(getBaseContext(), Change_Password.class);
			startActivity(changepas_intent);
			break;
		// Finishes this screen and clears all three stored preference files. commit writes
		// synchronously, so the login data is gone before Main is started.
		case R.id.logout:
			finish();	
			sign_in=getSharedPreferences("user_info", MODE_PRIVATE);
			sign_in.edit().clear().commit();
			sh_pref=getSharedPreferences("signin_value", MODE_PRIVATE);
			sh_pref.edit().clear().commit();
			sh_pref=getSharedPreferences("user_pass", MODE_PRIVATE);
			sh_pref.edit().clear().commit();
			// Main opens with the stored login data already removed.
			Intent intent=new Intent(getBaseContext(), Main.class);
			startActivity(intent);  
			Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
			break;
		// The header menu icon toggles the side menu. INVISIBLE keeps the menu's layout space
		// reserved while it is hidden.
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
		// Fetches the balance on demand; Wallet_Amount shows a popup only when the reply's errCode
		// is -1.
		case R.id.wallet_amt:
			if(network.isOnline())
			{
				new Wallet_Amount().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
			break;
		// Each tab gives itself the white_line background and the other three verify_bg before its
		// load starts. Offline, the highlight is left unchanged and nothing is fetched.
		case R.id.pending:
			if(network.isOnline())
			{
				pending.setBackgroundResource(R.drawable.white_line);
				accepted.setBackgroundResource(R.drawable.verify_bg);
				completed.setBackgroundResource(R.drawable.verify_bg);
				canceled.setBackgroundResource(R.drawable.verify_bg);
				new Async_pending().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.accepted:
			if(network.isOnline())
			{
				pending.setBackgroundResource(R.drawable.verify_bg);
				accepted.setBackgroundResource(R.drawable.white_line);
				completed.setBackgroundResource(R.drawable.verify_bg);
				canceled.setBackgroundResource(R.drawable.verify_bg);
				new Async_Accepted().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.completed:
			if(network.isOnline())
			{
				pending.setBackgroundResource(R.drawable.verify_bg);
				accepted.setBackgroundResource(R.drawable.verify_bg);
				completed.setBackgroundResource(R.drawable.white_line);
				canceled.setBackgroundResource(R.drawable.verify_bg);
				new Async_Completed().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(),"you don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.canceled:
			if(network.isOnline())
			{
				pending.setBackgroundResource(R.drawable.verify_bg);
				accepted.setBackgroundResource(R.drawable.verify_bg);
				completed.setBackgroundResource(R.drawable.verify_bg);
				canceled.setBackgroundResource(R.drawable.white_line);
				new Async_Cancelled().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(),"you don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * super finishes this screen; Home_Screen is then started, so back always lands on the home
	 * screen instead of the previous screen.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		Intent intent=new Intent(getBaseContext(), Home_Screen.class);
		startActivity(intent);
	}
	
	/**
	 * Loads the client's accepted bookings. The request has the same shape as the other history
	 * tasks; only the reply keys differ between tasks.
	 */
	private class Async_Accepted extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Not cancelable, so back cannot close the dialog; it stays up until onPostExecute
			// dismisses it.
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Runs off the main thread. It POSTs the client id as a form body and returns the whole
		 * reply with each line followed by a newline. Any exception, such as a failed connection
		 * or an error status raised from getInputStream, leaves result null.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			// Example body: a stored client id of 9 is sent as client_id=9.
			String para="client_id="+client_id;
			System.out.println("cleint id...in  booking history "+client_id);
			try 
			{
				URL url=new URL("https://staging.example/api/webservices/bookings_client_history_accept");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				// setDoOutput lets the connection send a body. The writer is flushed and closed
				// before getInputStream, so the full body is sent before the reply is read.
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				// readLine strips line endings, so a newline is appended back after every line.
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			return result;
		}

		/**
		 * Runs on the main thread with the reply. errCode "-1" means success, with the rows in
		 * booking_data. Any other code shows an empty list and the reply's msg in a toast.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				// A null result makes this constructor throw, so after a failed request the catch
				// is reached before applist is cleared, and the previous rows stay.
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		// Cleared before branching, so both the success and failure paths start from an
        		// empty list.
        		applist.clear();
        		if(code.equals("-1"))
        		{
        			// booking_data is read as text and parsed again as an array; getString returns
        			// a nested array as its JSON text.
        			String booking_data=obj.getString("booking_data");
        			JSONArray jarr=new JSONArray(booking_data);
        			for(int i=0;i<jarr.length();i++)
        			{
        				// getString throws if any of these keys is missing. That ends the loop in
        				// the catch, and only the rows already added remain.
        				JSONObject jobj=jarr.getJSONObject(i);
        				String booking_id=jobj.getString("id");
        				String service=jobj.getString("service_name");
        				String rate=jobj.getString("CostEstimate");
        				// client_status is stored under "status", which Adapter shows and which
        				// the row-click handler below compares with "pending".
        				String status=jobj.getString("client_status");
        				String service_location=jobj.getString("service_location");
        				String providerId=jobj.getString("provider_id");
        				String job_awarded_to=jobj.getString("provider_name");
        				String mobile_no=jobj.getString("provider_mobile_no");
        				String booking_date=jobj.getString("booking_date");
        				String service_date=jobj.getString("service_date");
        				String service_type=jobj.getString("service_type");
        				String client_rating=jobj.getString("rating");
        				// A new map for each entry; reusing one map would make every row show the
        				// last entry's values.
        				app_detail=new HashMap<String, String>();
        				app_detail.put("booking_id",booking_id);
        				app_detail.put("service",service);
        				app_detail.put("rate",rate);
        				app_detail.put("status",status);
        				app_detail.put("service_location",service_location);
        				app_detail.put("job_awarded_to",job_awarded_to);
        				app_detail.put("mobile_no",mobile_no);
        				app_detail.put("booking_date",booking_date);
        				app_detail.put("provider_id",providerId);
        				app_detail.put("service_date",service_date);
        				app_detail.put("service_type",service_type);
        				app_detail.put("client_rating",client_rating);
        				applist.add(app_detail);
        				// The adapter is set inside the loop, so after the last entry the ListView
        				// reflects every row parsed.
        				adapter=new Adapter(Booking_History.this, applist);
                		lv.setAdapter(adapter);
                		adapter.notifyDataSetChanged();
        			}
        			// The listener reads values back from the tapped row's views, which Adapter
        			// filled from the row's map. The booking id comes from booking_id, the
        			// provider id from textView1 and the status from status.
        			lv.setOnItemClickListener(new OnItemClickListener() 
        			{
        				@Override
        				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
        					booking_id=((TextView)arg1.findViewById(R.id.booking_id)).getText().toString();
        					provider_id=((TextView)arg1.findViewById(R.id.textView1)).getText().toString();
        					String s=((TextView)arg1.findViewById(R.id.status)).getText().toString();
        					// Only rows whose status text reads pending, ignoring case, open the
        					// action dialog; tapping any other row does nothing.
        					if(s.equalsIgnoreCase("pending"))
        					{
        						// These item texts are matched again by equalsIgnoreCase below, so
        						// a text changed here must change there too.
        						String status_value[]={"Service done, rate the serviceman","Please cancel my booking"};
        						final Dialog status_dialog=new Dialog(Booking_History.this);
        						status_dialog.setContentView(R.layout.time_slot_list);
        						status_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        						status_dialog.setCancelable(true);
        						View view=status_dialog.findViewById(R.id.custom_top);
        						TextView tv1=(TextView)view.findViewById(R.id.textView1);
        						ImageView close=(ImageView)view.findViewById(R.id.close);
        						tv1.setText("Choose your action");
        						ListView lv=(ListView)status_dialog.findViewById(R.id.listView1);
        						// The dialog's list holds only the action strings; Custum_Adapter
        						// draws each one in a time_slot row.
        						Custum_Adapter adapter=new Custum_Adapter(Booking_History.this, status_value);
        						lv.setAdapter(adapter);
        						// Copied into a final local so the nested listeners keep this
        						// row's provider id even if a later tap changes the provider_id
        						// field.
        						final String p_id=provider_id;
        						lv.setOnItemClickListener(new OnItemClickListener()
        						{
        							@Override
        							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3)
        							{
        								// The choice is identified by the item's text, and the
        								// dialog is closed before either action runs.
        								String sta=((TextView)arg1.findViewById(R.id.textView1)).getText().toString();
        								status_dialog.dismiss();
        								if(sta.equalsIgnoreCase("Service done, rate the serviceman"))
        								{
        									// getString turns a JSON null provider into the text
        									// "null", so this check means no provider has been
        									// assigned to the booking yet.
        									if(!p_id.equals("null"))
        				        			{
        										System.out.println("client id.. "+client_id);
        										final Dialog service_dialog=new Dialog(Booking_History.this);
	        				        			service_dialog.setContentView(R.layout.feedback);
	        				        			service_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        				        			service_dialog.setCancelable(true);
	        				        			final EditText et=(EditText)service_dialog.findViewById(R.id.editText1);
	        				        			final RatingBar rb=(RatingBar)service_dialog.findViewById(R.id.ratingBar1);
	        				        			Button submit=(Button)service_dialog.findViewById(R.id.submit_btn);
	        				        			submit.setOnClickListener(new OnClickListener()
	        				        			{
													@Override
													public void onClick(View v) 
													{
														String feedback=et.getText().toString();
														String rating=String.valueOf(rb.getRating());
														// A zero-star rating blocks submission and the
														// dialog stays open; the text feedback may be left
														// empty.
														if(rb.getRating()==0)
														{
															Toast.makeText(getBaseContext(),"Please enter feedback",Toast.LENGTH_SHORT).show();
														}
														else if(network.isOnline())
														{
															service_dialog.dismiss();
															// Example: feedback "good job", provider 17, booking
															// 42, four stars and client 9 give
															// feedback=good+job&provider_id=17&booking_id=42&ratting=4.0&client_id=9&client_status=completed.
															// The field must be set before Complete_feedback
															// runs, because that task reads it.
															feedback_params="feedback="+URLEncoder.encode(feedback)+"&provider_id="+p_id+"&booking_id="+booking_id+"&ratting="+rating+"&client_id="+client_id+"&client_status=completed";
															System.out.println("parameter.. "+feedback_params);
															new Complete_feedback().execute();
														}
														else
														{
															Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
														}
													}
												});
	        				        			service_dialog.show();
        				        			}	
        									else
        									{
        										Toast.makeText(getBaseContext(),"Job not awarded yet.",Toast.LENGTH_SHORT).show();
        									}
        								}
        								else if(sta.equalsIgnoreCase("Please cancel my booking"))
        								{
        									// Cancelling first fetches the reasons. Async_Reason
        									// then shows the reason dialog, and Cancel_Service
        									// uses the booking_id and provider_id fields set by
        									// this row tap.
        									if(network.isOnline())
        									{
        										new Async_Reason().execute();
        									}
        									else
        									{
        										Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
        									}
        								}
        							}
								});
        						// The close icon in the dialog header only dismisses it; no
        						// request is made.
        						close.setOnClickListener(new OnClickListener() 
        						{
        							@Override
        							public void onClick(View v)
        							{
        								status_dialog.dismiss();
        							}
        						});
        						status_dialog.show();
        					}
        				}
        			});
        		}
				else
				{

					// Adapter ignores its context argument and inflates rows with the activity, so
					// getBaseContext here behaves like the activity used on the success path.
					adapter=new Adapter(getBaseContext(), applist);
	        		lv.setAdapter(adapter);
	        		adapter.notifyDataSetChanged();
					// msg is read after the empty list is bound, so a reply without msg still
					// leaves the list emptied and only the toast is skipped.
					String msg=obj.getString("msg");
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the client's cancelled bookings. Parsing and the pending-row actions match
	 * Async_Accepted; only the request target differs.
	 */
	private class Async_Cancelled extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Replaces the shared progress dialog; onPostExecute dismisses whichever dialog the
			// field holds at that time.
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			String para="client_id="+client_id;
			System.out.println("cleint id...in  booking history "+client_id);
			try 
			{
				URL url=new URL("https://backend.example/api/webservices/bookings_client_history_cancelled");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			// null when the request failed; onPostExecute then throws while parsing and keeps the
			// current list.
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		// Cleared only after the reply has parsed and errCode has been read; a reply
        		// without errCode leaves the previous list in place.
        		applist.clear();
        		if(code.equals("-1"))
        		{
        			String booking_data=obj.getString("booking_data");
        			JSONArray jarr=new JSONArray(booking_data);
        			for(int i=0;i<jarr.length();i++)
        			{
        				JSONObject jobj=jarr.getJSONObject(i);
        				String booking_id=jobj.getString("id");
        				String service=jobj.getString("service_name");
        				String rate=jobj.getString("CostEstimate");
        				// As in the accepted list, client_status fills the "status" key that
        				// Adapter shows and the row click tests.
        				String status=jobj.getString("client_status");
        				String service_location=jobj.getString("service_location");
        				String providerId=jobj.getString("provider_id");
        				String job_awarded_to=jobj.getString("provider_name");
        				String mobile_no=jobj.getString("provider_mobile_no");
        				String booking_date=jobj.getString("booking_date");
        				String service_date=jobj.getString("service_date");
        				String service_type=jobj.getString("service_type");
        				String client_rating=jobj.getString("rating");
        				app_detail=new HashMap<String, String>();
        				app_detail.put("booking_id",booking_id);
        				app_detail.put("service",service);
        				app_detail.put("rate",rate);
        				app_detail.put("status",status);
        				app_detail.put("service_location",service_location);
        				app_detail.put("job_awarded_to",job_awarded_to);
        				app_detail.put("mobile_no",mobile_no);
        				app_detail.put("booking_date",booking_date);
        				app_detail.put("provider_id",providerId);
        				app_detail.put("service_date",service_date);
        				app_detail.put("service_type",service_type);
        				app_detail.put("client_rating",client_rating);
        				applist.add(app_detail);
        				adapter=new Adapter(Booking_History.this, applist);
                		lv.setAdapter(adapter);
                		adapter.notifyDataSetChanged();
        			}
        			// Tapping a row acts only when its status text is pending, and reads the ids
        			// from the row's views as in the accepted list.
        			lv.setOnItemClickListener(new OnItemClickListener() 
        			{
        				@Override
        				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
        					booking_id=((TextView)arg1.findViewById(R.id.booking_id)).getText().toString();
        					provider_id=((TextView)arg1.findViewById(R.id.textView1)).getText().toString();
        					String s=((TextView)arg1.findViewById(R.id.status)).getText().toString();
        					if(s.equalsIgnoreCase("pending"))
        					{
        						String status_value[]={"Service done, rate the serviceman","Please cancel my booking"};
        						final Dialog status_dialog=new Dialog(Booking_History.this);
        						status_dialog.setContentView(R.layout.time_slot_list);
        						status_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        						status_dialog.setCancelable(true);
        						View view=status_dialog.findViewById(R.id.custom_top);
        						TextView tv1=(TextView)view.findViewById(R.id.textView1);
        						ImageView close=(ImageView)view.findViewById(R.id.close);
        						tv1.setText("Choose your action");
        						ListView lv=(ListView)status_dialog.findViewById(R.id.listView1);
        						Custum_Adapter adapter=new Custum_Adapter(Booking_History.this, status_value);
        						lv.setAdapter(adapter);
        						// Frozen for the nested listeners, so the feedback body uses this
        						// row's provider even if another row is tapped later.
        						final String p_id=provider_id;
        						lv.setOnItemClickListener(new OnItemClickListener()
        						{
        							@Override
        							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3)
        							{
        								String sta=((TextView)arg1.findViewById(R.id.textView1)).getText().toString();
        								status_dialog.dismiss();
        								if(sta.equalsIgnoreCase("Service done, rate the serviceman"))
        								{
        									if(!p_id.equals("null"))
        				        			{
        										System.out.println("client id.. "+client_id);
        										final Dialog service_dialog=new Dialog(Booking_History.this);
	        				        			service_dialog.setContentView(R.layout.feedback);
	        				        			service_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        				        			service_dialog.setCancelable(true);
	        				        			final EditText et=(EditText)service_dialog.findViewById(R.id.editText1);
	        				        			final RatingBar rb=(RatingBar)service_dialog.findViewById(R.id.ratingBar1);
	        				        			Button submit=(Button)service_dialog.findViewById(R.id.submit_btn);
	        				        			submit.setOnClickListener(new OnClickListener()
	        				        			{
													@Override
													public void onClick(View v) 
													{
														String feedback=et.getText().toString();
														String rating=String.valueOf(rb.getRating());
														
														// Zero stars keeps the dialog open and shows a
														// toast.
														if(rb.getRating()==0)
														{
															Toast.makeText(getBaseContext(),"Please enter feedback",Toast.LENGTH_SHORT).show();
														}
														else if(network.isOnline())
														{
															service_dialog.dismiss();
															// Same body format as the accepted-list feedback,
															// built from the frozen provider id and the
															// booking_id field.
															feedback_params="feedback="+URLEncoder.encode(feedback)+"&provider_id="+p_id+"&booking_id="+booking_id+"&ratting="+rating+"&client_id="+client_id+"&client_status=completed";
															System.out.println("parameter.. "+feedback_params);
															new Complete_feedback().execute();
														}
														else
														{
															Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
														}
													}
												});
	        				        			service_dialog.show();
        				        			}	
        									else
        									{
        										Toast.makeText(getBaseContext(),"Job not awarded yet.",Toast.LENGTH_SHORT).show();
        									}
        								}
        								else if(sta.equalsIgnoreCase("Please cancel my booking"))
        								{
        									if(network.isOnline())
        									{
        										new Async_Reason().execute();
        									}
        									else
        									{
        										Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
        									}
        								}
        							}
								});
        						close.setOnClickListener(new OnClickListener() 
        						{
        							@Override
        							public void onClick(View v)
        							{
        								status_dialog.dismiss();
        							}
        						});
        						status_dialog.show();
        					}
        				}
        			});
        		}
				else
				{
					// On a failure code the list is shown empty and the server message appears in
					// a toast.
					adapter=new Adapter(getBaseContext(), applist);
	        		lv.setAdapter(adapter);
	        		adapter.notifyDataSetChanged();
					String msg=obj.getString("msg");
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the client's completed bookings. This reply uses different key names and also carries
	 * feedback and discount; unlike the other tabs, this task registers no row-click listener.
	 */
	private class Async_Completed extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			String para="client_id="+client_id;
			System.out.println("cleint id...in  booking history "+client_id);
			try 
			{
				// POSTs client_id like the other history tasks.
				URL url=new URL("https://backend.example/api/webservices/bookings_client_history_completed");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		// Emptied only after the reply has parsed and errCode has been read.
        		applist.clear();
        		if(code.equals("-1"))
        		{
        			// Rows arrive under "listing" rather than booking_data, with keys such as
        			// booking_id, "Nature of Job", Rate, Service_Location and provider_mo_no. They
        			// are stored under the same map keys Adapter reads.
        			String booking_data=obj.getString("listing");
        			JSONArray jarr=new JSONArray(booking_data);
        			for(int i=0;i<jarr.length();i++)
        			{
        				JSONObject jobj=jarr.getJSONObject(i);
        				String booking_id=jobj.getString("booking_id");
        				String service=jobj.getString("Nature of Job");
        				String rate=jobj.getString("Rate");
        				String status=jobj.getString("client_status");
        				String service_location=jobj.getString("Service_Location");
        				// feedback and discount_amount are kept so that the row and the detail
        				// dialog can show them.
        				String feedback=jobj.getString("feedback");
        				String job_awarded_to=jobj.getString("provider_name");
        				String mobile_no=jobj.getString("provider_mo_no");
        				String booking_date=jobj.getString("booking_date");
        				String service_date=jobj.getString("service_date");
        				String service_type=jobj.getString("service_type");
        				String client_rating=jobj.getString("rating");
        				String providerId=jobj.getString("provider_id");
        				String discount_amount=jobj.getString("discount_amount");
        				app_detail=new HashMap<String, String>();
        				app_detail.put("booking_id",booking_id);
        				app_detail.put("service",service);
        				app_detail.put("rate",rate);
        				app_detail.put("status",status);
        				app_detail.put("service_location",service_location);
        				app_detail.put("job_awarded_to",job_awarded_to);
        				app_detail.put("mobile_no",mobile_no);
        				app_detail.put("booking_date",booking_date);
        				app_detail.put("feedback",feedback);
        				app_detail.put("service_date",service_date);
        				app_detail.put("service_type",service_type);
        				app_detail.put("client_rating",client_rating);
        				app_detail.put("provider_id",providerId);
        				app_detail.put("discount_amount",discount_amount);
        				applist.add(app_detail);
        				// Bound after every entry, so the finished ListView shows all the
        				// completed rows.
        				adapter=new Adapter(Booking_History.this, applist);
                		lv.setAdapter(adapter);
                		adapter.notifyDataSetChanged();
        			}
        		}
				else
				{
					
					// A failure code shows an empty list plus the server's msg.
					adapter=new Adapter(getBaseContext(), applist);
	        		lv.setAdapter(adapter);
	        		adapter.notifyDataSetChanged();
					String msg=obj.getString("msg");
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the pending bookings; runs at start and whenever the pending tab is tapped. This reply
	 * names its fields status, job_awarded_to, mobile_no and ratting.
	 */
	private class Async_pending extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			String para="client_id="+client_id;
			System.out.println("cleint id...in  booking history "+client_id);
			try 
			{
				// Same form body as the other history requests: only the client id.
				URL url=new URL("https://backend.example/api/webservices/bookings_client_history_pending");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		// Cleared only after the reply has parsed and errCode has been read; a failed
        		// request keeps the old rows.
        		applist.clear();
        		if(code.equals("-1"))
        		{
        			String booking_data=obj.getString("booking_data");
        			JSONArray jarr=new JSONArray(booking_data);
        			for(int i=0;i<jarr.length();i++)
        			{
        				JSONObject jobj=jarr.getJSONObject(i);
        				String booking_id=jobj.getString("id");
        				String service=jobj.getString("service_name");
        				String rate=jobj.getString("CostEstimate");
        				// Reads the server's status field rather than client_status, and stores it
        				// under the same "status" key.
        				String status=jobj.getString("status");
        				String service_location=jobj.getString("service_location");
        				String providerId=jobj.getString("provider_id");
        				String job_awarded_to=jobj.getString("job_awarded_to");
        				String mobile_no=jobj.getString("mobile_no");
        				String booking_date=jobj.getString("booking_date");
        				String service_date=jobj.getString("service_date");
        				String service_type=jobj.getString("service_type");
        				// The rating arrives under "ratting" in this reply and is stored as
        				// client_rating, like in the other lists.
        				String client_rating=jobj.getString("ratting");
        				String discount_amount=jobj.getString("discount_amount");
        				
        				app_detail=new HashMap<String, String>();
        				app_detail.put("booking_id",booking_id);
        				app_detail.put("service",service);
        				app_detail.put("rate",rate);
        				app_detail.put("status",status);
        				app_detail.put("service_location",service_location);
        				app_detail.put("job_awarded_to",job_awarded_to);
        				app_detail.put("mobile_no",mobile_no);
        				app_detail.put("booking_date",booking_date);
        				app_detail.put("provider_id",providerId);
        				app_detail.put("service_date",service_date);
        				app_detail.put("service_type",service_type);
        				app_detail.put("client_rating",client_rating);
        				app_detail.put("discount_amount",discount_amount);
        				applist.add(app_detail);
        				adapter=new Adapter(Booking_History.this, applist);
                		lv.setAdapter(adapter);
                		adapter.notifyDataSetChanged();
        			}
        			// Row taps here read the booking id, provider id and status from the row's
        			// views, as in the other tabs.
        			lv.setOnItemClickListener(new OnItemClickListener() 
        			{
        				@Override
        				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
        					booking_id=((TextView)arg1.findViewById(R.id.booking_id)).getText().toString();
        					provider_id=((TextView)arg1.findViewById(R.id.textView1)).getText().toString();
        					String s=((TextView)arg1.findViewById(R.id.status)).getText().toString();
        					if(s.equalsIgnoreCase("pending"))
        					{
        						// In this tab the action dialog offers only the rating action, so
        						// a pending row here leads to the feedback dialog.
        						String status_value[]={"Service done, rate the serviceman"};
        						final Dialog status_dialog=new Dialog(Booking_History.this);
        						status_dialog.setContentView(R.layout.time_slot_list);
        						status_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        						status_dialog.setCancelable(true);
        						View view=status_dialog.findViewById(R.id.custom_top);
        						TextView tv1=(TextView)view.findViewById(R.id.textView1);
        						ImageView close=(ImageView)view.findViewById(R.id.close);
        						tv1.setText("Choose your action");
        						ListView lv=(ListView)status_dialog.findViewById(R.id.listView1);
        						Custum_Adapter adapter=new Custum_Adapter(Booking_History.this, status_value);
        						lv.setAdapter(adapter);
        						lv.setOnItemClickListener(new OnItemClickListener()
        						{
        							@Override
        							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3)
        							{
        								String sta=((TextView)arg1.findViewById(R.id.textView1)).getText().toString();
        								status_dialog.dismiss();
        								if(sta.equalsIgnoreCase("Service done, rate the serviceman"))
        								{
        									// Reads the provider_id field at click time rather
        									// than a frozen copy, so it holds the id from the most
        									// recent row tap.
        									if(!provider_id.equals("null"))
        				        			{
        										System.out.println("client id.. "+client_id);
        										final Dialog service_dialog=new Dialog(Booking_History.this);
	        				        			service_dialog.setContentView(R.layout.feedback);
	        				        			service_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        				        			service_dialog.setCancelable(true);
	        				        			final EditText et=(EditText)service_dialog.findViewById(R.id.editText1);
	        				        			final RatingBar rb=(RatingBar)service_dialog.findViewById(R.id.ratingBar1);
	        				        			Button submit=(Button)service_dialog.findViewById(R.id.submit_btn);
	        				        			submit.setOnClickListener(new OnClickListener()
	        				        			{
													@Override
													public void onClick(View v) 
													{
														String feedback=et.getText().toString();
														String rating=String.valueOf(rb.getRating());
														if(rb.getRating()==0)
														{
															Toast.makeText(getBaseContext(),"Please enter rating.",Toast.LENGTH_SHORT).show();
														}
														else if(network.isOnline())
														{
															service_dialog.dismiss();
															// Same body format as the other feedback paths;
															// provider_id and booking_id come from the fields
															// set by the row tap.
															feedback_params="feedback="+URLEncoder.encode(feedback)+"&provider_id="+provider_id+"&booking_id="+booking_id+"&ratting="+rating+"&client_id="+client_id+"&client_status=completed";
															System.out.println("parameter.. "+feedback_params);
															new Complete_feedback().execute();
														}
														else
														{
															Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
														}
													}
												});
	        				        			service_dialog.show();
        				        			}	
        									else
        									{
        										Toast.makeText(getBaseContext(),"Job not awarded yet.",Toast.LENGTH_SHORT).show();
        									}
        								}
        								else if(sta.equalsIgnoreCase("Please cancel my booking"))
        								{
        									if(network.isOnline())
        									{
        										new Async_Reason().execute();
        									}
        									else
        									{
        										Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
        									}
        								}
        							}
								});
        						close.setOnClickListener(new OnClickListener() 
        						{
        							@Override
        							public void onClick(View v)
        							{
        								status_dialog.dismiss();
        							}
        						});
        						status_dialog.show();
        					}
        				}
        			});
        		}
				else
				{
					// On a failure code the list is shown empty and the server message appears in
					// a toast.
					adapter=new Adapter(getBaseContext(), applist);
	        		lv.setAdapter(adapter);
	        		adapter.notifyDataSetChanged();
					String msg=obj.getString("msg");
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the cancel reasons and shows the reason dialog; started from a pending row's cancel
	 * action.
	 */
	private class Async_Reason extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			// This request sends an empty form body.
			String para="";
			System.out.println("PARAMETER... "+para);
			try 
			{
				URL url=new URL("https://backend.example/api/webservices/cancel_resons");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		// Any code other than -1 shows nothing, and only the progress dialog is closed.
        		if(code.equals("-1"))
        		{
        			String data=obj.getString("reson_list");
        			JSONArray jarr=new JSONArray(data);
        			// applist is reused for the reasons, so the booking maps it held are dropped.
        			// Cancel_Service later recreates the screen, which loads the pending list
        			// again.
        			applist.clear();
        			for(int i=0;i<jarr.length();i++)
        			{
        				JSONObject jobj=jarr.getJSONObject(i);
        				String id=jobj.getString("id");
        				String name=jobj.getString("reason");
        				app_detail=new HashMap<String,String>();
        				app_detail.put("id", id);
        				app_detail.put("name", name);
        				applist.add(app_detail);
        			}
        			// Built only after the reasons are loaded, so its list is filled when it
        			// appears.
        			final Dialog reason_dialog=new Dialog(Booking_History.this);
        			reason_dialog.setContentView(R.layout.tell_us_why);
        			reason_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        			reason_dialog.setCancelable(true);
        			View v1=reason_dialog.findViewById(R.id.custom_top);
        			TextView tv1=(TextView)v1.findViewById(R.id.textView1);
        			tv1.setText("Tell Us Why ?");
        			ListView lv=(ListView)reason_dialog.findViewById(R.id.listView1);
        			final EditText et=(EditText)reason_dialog.findViewById(R.id.editText1);
        			Button back=(Button)reason_dialog.findViewById(R.id.button1);
        			Button submit=(Button)reason_dialog.findViewById(R.id.button2);
        			// Reason_Adapter shows each reason's name and writes its id into textView2 of
        			// the row.
        			Reason_Adapter adap=new Reason_Adapter(getBaseContext(), applist);
        			lv.setAdapter(adap);
        			lv.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) 
						{
							// Stores the id that Reason_Adapter wrote into textView2; tapping
							// another reason replaces it.
							cancel_service_reson_id=((TextView)arg1.findViewById(R.id.textView2)).getText().toString();
						}
					});
        			submit.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Typed text is compared with the empty string; text made only of
							// spaces still counts as a typed reason.
							String edit_value=et.getText().toString();
							// a typed reason takes precedence over the selected one
							if(!edit_value.equals(""))
							{
								cancel_service_reson_id=edit_value;
								// The field is set before the task starts, because Cancel_Service
								// reads it in doInBackground.
								new Cancel_Service().execute();
								reason_dialog.dismiss();
							}
							else if(cancel_service_reson_id==null)
							{
								// Reached when nothing is typed and no reason row has been tapped,
								// since cancel_service_reson_id starts as null; the dialog stays
								// open.
								Toast.makeText(getBaseContext(),"Please eneter a valid reason",Toast.LENGTH_SHORT).show();
							}
							else
							{
								new Cancel_Service().execute();
								reason_dialog.dismiss();
							}
						}
					});
        			back.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Back only closes the dialog; no cancellation is sent.
							reason_dialog.dismiss();
						}
					});
        			reason_dialog.show();
        		}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lists a fixed array of action strings in time_slot rows. The context argument is not kept.
	 */
	private class Custum_Adapter extends BaseAdapter
	{
		String st_value[];
		public Custum_Adapter(Context context,String status_value[]) 
		{
			// Keeps the caller's array itself, so item texts are exactly the strings the click
			// handlers compare against.
			st_value=status_value;
		}
		@Override
		public int getCount() {
			return st_value.length;
		}
		@Override
		public Object getItem(int position) 
		{
			return st_value[position];
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(int position,View convertView, ViewGroup parent)
		{
			// A recycled row is reused as is, so only the visible rows are inflated and each call
			// just sets the text.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(Booking_History.this).inflate(R.layout.time_slot, parent,false);
			}
			TextView tv=(TextView)convertView.findViewById(R.id.textView1);
			tv.setText(st_value[position]);
			return convertView;
		}
	}
	
	/**
	 * Binds one booking map per row. Keys missing from a list, such as feedback outside the
	 * completed list or discount_amount in the accepted and cancelled lists, give null, and the
	 * TextView then shows an empty text.
	 */
	private class Adapter extends BaseAdapter 
	{
		public Adapter(Context context,ArrayList<HashMap<String, String>> applist) 
		{
			// Holds the same ArrayList object, so clearing or refilling applist changes what this
			// adapter reports.
			list=applist;
		}
		ArrayList<HashMap<String, String>> list;
		@Override
		public int getCount() 
		{
			return list.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return list.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows keep their views; every call below rewrites all fields and sets a new
			// detail listener so it reads this row's values.
			if(convertView==null)
			{
			convertView=LayoutInflater.from(Booking_History.this).inflate(R.layout.booking_history_text, parent, false);
			}
			HashMap<String, String>map=list.get(position);
			String booking=map.get("booking_id");
			String ser=map.get("service");
			String rt=map.get("rate");
			String stat=map.get("status");
			String _location=map.get("service_location");
			String awarded_to=map.get("job_awarded_to");
			String mobno=map.get("mobile_no");
			String book_date=map.get("booking_date");
			String feed_back=map.get("feedback");
			String provide=map.get("provider_id");
			String ser_date=map.get("service_date");
			String ser_type=map.get("service_type");
			String client_rating=map.get("client_rating");
			String discount_amount=map.get("discount_amount");
			
			final TextView book_id=(TextView)convertView.findViewById(R.id.booking_id);
			final TextView service=(TextView)convertView.findViewById(R.id.service);
			final TextView date=(TextView)convertView.findViewById(R.id.date);
			final TextView rate=(TextView)convertView.findViewById(R.id.rate);
			final TextView status_=(TextView)convertView.findViewById(R.id.status);
			final TextView ser_location=(TextView)convertView.findViewById(R.id.ser_location);
			final TextView p_mob=(TextView)convertView.findViewById(R.id.p_mob);
			final TextView provider=(TextView)convertView.findViewById(R.id.provider);
			final TextView f_back=(TextView)convertView.findViewById(R.id.feedback);
			// textView1 carries the provider id; the row-click handlers read it back as
			// provider_id.
			final TextView provid=(TextView)convertView.findViewById(R.id.textView1);
			final TextView s_date=(TextView)convertView.findViewById(R.id.service_date);
			final TextView s_type=(TextView)convertView.findViewById(R.id.service_type);
			final TextView dis_amt=(TextView)convertView.findViewById(R.id.dis_amt);
			ImageView img=(ImageView)convertView.findViewById(R.id.detail);
			final RatingBar rating_bar=(RatingBar)convertView.findViewById(R.id.rating);
			
			// Pending is underlined over its full length; for example "Pending" gets a span from 0
			// to 7.
			if(stat.equalsIgnoreCase("pending"))
			{
				SpannableString content = new SpannableString(stat);
				content.setSpan(new UnderlineSpan(), 0, stat.length(), 0);
				status_.setText(content);
			}
			else
			{
				status_.setText(stat);
			}
			// a booking not rated yet has no rating (null)
			float rating=client_rating.equals("null") ? 0 : Float.parseFloat(client_rating);
			// Example: "3.5" shows three and a half stars, while the text "null" shows none.
			rating_bar.setRating(rating);
			
			book_id.setText(booking);
			service.setText(ser);
			rate.setText(rt);
			dis_amt.setText(discount_amount);
			ser_location.setText(_location);
			p_mob.setText(mobno);
			provider.setText(awarded_to);
			// The date view gets the service date and s_date the booking date. The detail listener
			// reads them back and swaps them again, so in the dialog date shows the booking date
			// and s_date the service date.
			date.setText(ser_date);
			provid.setText(provide);
			f_back.setText(feed_back);
			s_date.setText(book_date);
			s_type.setText(ser_type);
			// The detail icon reads everything back from this row's views rather than from the
			// map, so the dialog shows what the row shows.
			img.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// Stored in a field because Receipt and the rating submit below read the
					// booking id from booking_id_pop.
					booking_id_pop=book_id.getText().toString();
					final String cr_status=status_.getText().toString();
					final String provider_name=provider.getText().toString();
					final String provider_mob=p_mob.getText().toString();
					final String locat=ser_location.getText().toString();
					final String ser_rate=rate.getText().toString();
					final String ser=service.getText().toString();
					final String fd_back=f_back.getText().toString();
					final String book_date=s_date.getText().toString();
					final String ser_date=date.getText().toString();
					final String ser_type=s_type.getText().toString();
					final String disamt=dis_amt.getText().toString();
					final String p_id=provid.getText().toString();
					// The row's star value is carried over so a completed booking's dialog shows
					// the same rating.
					final float rating_value=rating_bar.getRating();
					System.out.println("p_id"+p_id);
					final Dialog detail_dialog=new Dialog(Booking_History.this);
					detail_dialog.setContentView(R.layout.detail_view);
					detail_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					detail_dialog.setCancelable(true);
					TextView tv_ser=(TextView) detail_dialog.findViewById(R.id.ser);
					TextView b_id=(TextView) detail_dialog.findViewById(R.id.b_id);
					TextView cost=(TextView) detail_dialog.findViewById(R.id.cost);
					TextView provider=(TextView) detail_dialog.findViewById(R.id.provider);
					TextView p_mobile=(TextView) detail_dialog.findViewById(R.id.p_mobile);
					TextView cur_status=(TextView) detail_dialog.findViewById(R.id.cur_status);
					TextView ser_add=(TextView) detail_dialog.findViewById(R.id.ser_add);
					TextView feedback=(TextView) detail_dialog.findViewById(R.id.feedback);
					TextView date=(TextView) detail_dialog.findViewById(R.id.date);
					TextView s_date=(TextView) detail_dialog.findViewById(R.id.s_date);
					TextView s_type=(TextView) detail_dialog.findViewById(R.id.ser_type);
					TextView dis=(TextView) detail_dialog.findViewById(R.id.dis_amt);
					ImageButton receipt=(ImageButton)detail_dialog.findViewById(R.id.receipt);
					ImageView close=(ImageView) detail_dialog.findViewById(R.id.close);
					RatingBar rating_bar=(RatingBar) detail_dialog.findViewById(R.id.ratingBar);
					LinearLayout rate_layout=(LinearLayout) detail_dialog.findViewById(R.id.rate_lay);
					TextView r_here=(TextView) detail_dialog.findViewById(R.id.text);
					tv_ser.setText(ser);
					b_id.setText(booking_id_pop);
					cost.setText(ser_rate);
					provider.setText(provider_name);
					p_mobile.setText(provider_mob);
					dis.setText(disamt);
					System.out.println("RATING.... "+rating_value);
					// Only completed bookings show the underlined rating link, the receipt button
					// and the stored rating; for other statuses these keep the visibility set in
					// the layout.
					if(cr_status.equalsIgnoreCase("completed"))
					{
						String txt = "Rate the serviceman !!";
						SpannableString content = new SpannableString(txt);
						content.setSpan(new UnderlineSpan(), 0, txt.length(), 0);
						r_here.setText(content);
						rate_layout.setVisibility(View.VISIBLE);
						receipt.setVisibility(View.VISIBLE);
						rating_bar.setRating(rating_value);
						
					}
					// Both provider fields must read "null", the text getString gives for a JSON
					// null, before they are shown as Awaited.
					if(provider_name.equals("null") && provider_mob.equals("null"))
					{
						provider.setText("Awaited");
						p_mobile.setText("Awaited");
					}
					// Status, address, feedback and dates are copied from the row's values into
					// the dialog.
					cur_status.setText(cr_status);
					ser_add.setText(locat);
					feedback.setText(fd_back);
					date.setText(book_date);
					s_date.setText(ser_date);
					s_type.setText(ser_type);
					
					close.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							detail_dialog.dismiss();
						}
					});
					
					receipt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Offline, the detail dialog stays open and only a toast is shown.
							if(network.isOnline())
							{
								detail_dialog.dismiss();
								// The dialog is closed first; Receipt sends booking_id_pop, set
								// when this dialog was opened.
								new Receipt().execute();
							}
							else
							{
								Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					// The rating link closes the detail dialog and opens the feedback dialog for
					// this row.
					r_here.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							detail_dialog.dismiss();
							final Dialog rate_dialog=new Dialog(Booking_History.this);
		        			rate_dialog.setContentView(R.layout.feedback);
		        			rate_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        			rate_dialog.setCancelable(true);
		        			final EditText et=(EditText)rate_dialog.findViewById(R.id.editText1);
		        			final RatingBar rb=(RatingBar)rate_dialog.findViewById(R.id.ratingBar1);
		        			Button submit=(Button)rate_dialog.findViewById(R.id.submit_btn);
		        			submit.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									String feedback=et.getText().toString();
									String rating=String.valueOf(rb.getRating());
									// Zero stars keeps the rating dialog open.
									if(rb.getRating()==0)
									{
										Toast.makeText(getBaseContext(),"Please enter rating.",Toast.LENGTH_SHORT).show();
									}
									else if(network.isOnline())
									{
										rate_dialog.dismiss();
										// Uses this row's provider id p_id and booking_id_pop, not
										// the fields set by the row-click handlers.
										feedback_params="feedback="+URLEncoder.encode(feedback)+"&provider_id="+p_id+"&booking_id="+booking_id_pop+"&ratting="+rating+"&client_id="+client_id+"&client_status=completed";
										System.out.println("parameter.. "+feedback_params);
										new Complete_feedback().execute();
									}
									else
									{
										Toast.makeText(getBaseContext(),"You don't have internet connection.",Toast.LENGTH_SHORT).show();
									}
								}
							});
		        			rate_dialog.show();
						}
					});
					
					detail_dialog.show();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Asks the server to send the invoice for booking_id_pop to the client, then shows the
	 * server's msg.
	 */
	private class Receipt extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			// Example: client 9 and booking 42 give client_id=9&booking_id=42.
			String para="client_id="+client_id+"&booking_id="+booking_id_pop;
			System.out.println("PARAMETER... "+para);
			try 
			{
				URL url=new URL("https://backend.example/api/webservices/send_invoice_to_client");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
				String code=obj.getString("errCode");
				String msg=obj.getString("msg");
				// Both branches show the server's msg the same way; only a reply without errCode
				// or msg ends in the catch with no toast.
				if(code.equals("-1"))
        		{
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
        		}
				else
				{
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a reason's name in textView1 and its id in textView2 of a time_slot row. The reason
	 * dialog's click handler reads the id back from textView2.
	 */
	private class Reason_Adapter extends BaseAdapter
	{
		public Reason_Adapter(Context context, ArrayList<HashMap<String, String>> applist)
		{
			list=applist;
		}
		ArrayList<HashMap<String, String>> list;
		@Override
		public int getCount() 
		{
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows are reused; both texts are rewritten on every call.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(Booking_History.this).inflate(R.layout.time_slot, parent, false);
			}
			HashMap<String, String> item=list.get(position);
			String id=item.get("id");
			String name=item.get("name");
			TextView tv=(TextView)convertView.findViewById(R.id.textView1);
			TextView tv1=(TextView)convertView.findViewById(R.id.textView2);
			tv.setText(name);
			tv1.setText(id);
			return convertView;
		}
	}
	
	/**
	 * Cancels the booking in booking_id with the chosen or typed reason, then restarts the screen.
	 */
	private class Cancel_Service extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			// The reason is URL-encoded. Example: reason id 3, provider 17, booking 42 and client
			// 9 give
			// cancel_service_reson_id=3&provider_id=17&booking_id=42&client_status=cancelled&client_id=9;
			// a typed "too late" becomes too+late.
			String para="cancel_service_reson_id="+URLEncoder.encode(cancel_service_reson_id)+"&provider_id="+provider_id+"&booking_id="+booking_id+"&client_status=cancelled&client_id="+client_id;
			System.out.println("PARAMETER... "+para);
			try 
			{
				URL url=new URL("https://backend.example/api/webservices/cancel_service_client");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		String msg=obj.getString("msg");
        		// Either outcome recreates the activity, which runs onCreate again and reloads the
        		// pending list, and then shows the server message.
        		if(code.equals("-1"))
        		{
        			recreate();
        			Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
        		}
				else
				{
					recreate();
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts feedback_params exactly as the rating dialog built it, marking the booking completed
	 * with the rating and feedback.
	 */
	private class Complete_feedback extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			// The body comes from the field, so the dialog must set it before executing this task.
			String para=feedback_params;
			System.out.println("PARAMETER... "+para);
			try 
			{
				URL url=new URL("https://backend.example/api/webservices/completed_feedback_client");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		String msg=obj.getString("msg");
        		// Only success recreates the screen to reload the pending list; on failure the
        		// current list stays and only msg is shown.
        		if(code.equals("-1"))
        		{
        			recreate();
        			Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
        		}
				else
				{
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the client's wallet balance and shows it in a popup.
	 */
	private class Wallet_Amount extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog=new ProgressDialog(Booking_History.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String result=null;
			// Only the client id is sent.
			String para="client_id="+client_id;
			try 
			{
				URL url=new URL("https://backend.example/api/webservices/wallet_client");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				  conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				  conn.setRequestMethod("POST");
				  OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());
				  writer.write(para);
				  writer.flush();
				  writer.close();
				  InputStreamReader reader=new InputStreamReader(conn.getInputStream());
				  BufferedReader breader=new BufferedReader(reader);
				  StringBuilder sb=new StringBuilder();
				  String line=null;
				while((line=breader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				result=sb.toString();
				System.out.println("RESPONSE... "+result);
				reader.close();
				breader.close();
				}
			catch(Exception exp){
				exp.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pDialog.dismiss();
			try 
			{
				JSONObject obj=new JSONObject(result);
        		String code=obj.getString("errCode");
        		// Compared ignoring case; any other code shows nothing beyond closing the progress
        		// dialog.
        		if(code.equalsIgnoreCase("-1"))
        		{
        			String client_wallet_amount=obj.getString("client_wallet_amount");
        			final Dialog wallet_dialog=new Dialog(Booking_History.this);
        			wallet_dialog.setContentView(R.layout.wallet_popup);
        			wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        			wallet_dialog.setCancelable(true);
        			TextView tv1=(TextView)wallet_dialog.findViewById(R.id.amt);
        			Button ok=(Button)wallet_dialog.findViewById(R.id.ok);
        			// The amount is shown exactly as the server sent it; it is not formatted here.
        			tv1.setText(client_wallet_amount);
        			ok.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// OK only closes the popup.
							wallet_dialog.dismiss();
						}
					});
        			wallet_dialog.show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
