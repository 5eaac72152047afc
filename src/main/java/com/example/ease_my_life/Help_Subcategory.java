/*
 * Shows the help topics of one category, fetched from the server, and opens a topic's detail
 * screen when a row is tapped. onCreate loads the user's name and id from the "user_info"
 * preferences, binds the header and side-menu views, reads category_id from the launching intent,
 * and starts the Category task only when Network_Check reports a connection. Category posts
 * category_id, parses the JSON reply into applist and hands that list to Adapter. Side-menu
 * entries open other screens or clear the stored login data, and the wallet icon runs
 * Wallet_Amount to show the balance in a popup. Both tasks share the pDialog field.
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

/**
 * Implements View.OnClickListener so that one onClick handles every menu entry and header icon
 * registered in initialize_view.
 */
public class Help_Subcategory extends Activity implements View.OnClickListener
{
	private View view;
	private TextView title,username;
	private ImageView img,wallet_amt;
	private SharedPreferences user_info;
	private String fullname,client_id,category_id;
	private ListView lv;
	/**
	 * A fresh map is created for each parsed item, so each entry in applist is a separate object
	 * even though this field is reused.
	 */
	private HashMap<String, String> app_detail;
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, and the matching
	 * onPostExecute dismisses whichever dialog is current.
	 */
	private ProgressDialog pDialog;
	private Network_Check network;
	/**
	 * Filled by Category.onPostExecute; Adapter keeps a reference to this same list rather than a
	 * copy.
	 */
	private ArrayList<HashMap<String, String>> applist = new ArrayList<HashMap<String,String>>();
	private LinearLayout make_booking,my_profile,booking_history,payment_history,my_wallet,about_us,refer_us,support,faq,menu_layout,other_layout,change_pas,logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// Must run before initialize_view, which writes fullname into the greeting; if no name is
		// stored, fullname is null and the greeting reads "Hi null".
		user_info();
		initialize_view();
		// If the extra is absent this is null, and the request body then becomes
		// "category_id=null" through string concatenation.
		category_id=getIntent().getStringExtra("category_id");
		System.out.println("id... "+category_id);
		// network is only created inside initialize_view, so this check depends on that call
		// having run first.
		if(network.isOnline())
		{
			new Category().execute();
		}
		else
		{
			Toast.makeText(getBaseContext(), "You don't have internet connection.",Toast.LENGTH_SHORT).show();
		}
	}
	//Method initialize view objects
	private void initialize_view() 
	{
		network=new Network_Check(getApplicationContext());
		lv=(ListView)findViewById(R.id.listView1);
		menu_layout=(LinearLayout)findViewById(R.id.menu_layout);
		view=(View) findViewById(R.id.custom_top);
		// The title, menu icon and wallet icon are looked up inside the custom_top header view,
		// not across the whole activity layout.
		title=(TextView) view.findViewById(R.id.textView1);
		img=(ImageView)view.findViewById(R.id.imageView1);
		wallet_amt=(ImageView)view.findViewById(R.id.wallet_amt);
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
		logout=(LinearLayout)findViewById(R.id.logout);
		other_layout=(LinearLayout)findViewById(R.id.other_layout);
		username=(TextView)findViewById(R.id.username);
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
	//Method to get client information
	private void user_info() 
	{
		// The logout branch in onClick clears this same preferences file, after which both values
		// read back as null.
		user_info =getSharedPreferences("user_info", MODE_PRIVATE);
		fullname=user_info.getString("fullname", null);
		client_id=user_info.getString("id", null);
	}
	//Override method for click event
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.other_layout:
			// Tapping other_layout only hides the menu and never shows it; the imageView1 branch
			// is the one that toggles it.
			if(menu_layout.getVisibility()==View.VISIBLE)
			{
				menu_layout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.make_booking:
			Intent make_booking_intent =new Intent(getBaseContext(),Home_Screen.class);
			startActivity(make_booking_intent);
			break;
		case R.id.my_profile:
			Intent profile_intent =new Intent(getBaseContext(),Profile.class);
			startActivity(profile_intent);
			break;
		case R.id.booking_history:
			Intent booking_intent =new Intent(getBaseContext(),Booking_History.class);
			startActivity(booking_intent);
			break;
		case R.id.payment_history:
			Intent payment_intent =new Intent(getBaseContext(),Payment_History.class);
			startActivity(payment_intent);
			break;
		case R.id.my_wallet:
			Intent intent_wallet = new Intent(getBaseContext(),Add_Wallet.class);
			startActivity(intent_wallet);
			break;
		case R.id.refer_us:
			Intent refer_intent =new Intent(getBaseContext(),Refer_Us.class);
			startActivity(refer_intent);
			break;
		case R.id.support:
			Intent support_intent =new Intent(getBaseContext(),Support.class);
			startActivity(support_intent);
			break;
		case R.id.faq:
			Intent faq_intent =new Intent(getBaseContext(),Help.class);
			startActivity(faq_intent);
			break;
		case R.id.about_us:
			Intent aboutus_intent =new Intent(getBaseContext(),About_Us.class);
			startActivity(aboutus_intent);
			break;
		case R.id.change_password:
			Intent changepas_intent =new Intent(getBaseContext(),Change_Password.class);
			startActivity(changepas_intent);
			break;
		case R.id.logout:
			// finish() only marks the activity to close, so the rest of this case still runs.
			// commit() writes synchronously, so all three preference files are cleared before Main
			// starts.
			finish();
			SharedPreferences user_info =getSharedPreferences("user_info", MODE_PRIVATE);
			user_info.edit().clear().commit();
			SharedPreferences sign_value =getSharedPreferences("signin_value", MODE_PRIVATE);
			sign_value.edit().clear().commit();
			SharedPreferences user_pass =getSharedPreferences("user_pass", MODE_PRIVATE);
			user_pass.edit().clear().commit();
			Intent intent =new Intent(getBaseContext(),Main.class);
			startActivity(intent);
			Toast.makeText(getBaseContext(), "Successfully Logout",Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageView1:
			if(menu_layout.getVisibility()==View.VISIBLE)
			{
				// INVISIBLE hides the menu but keeps its layout space, unlike GONE.
				menu_layout.setVisibility(View.INVISIBLE);
			}
			else
			{
				menu_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wallet_amt:
			if(network.isOnline())
			{
				new Wallet_Amount().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(), "You don't have internet connection.",Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	//Adapter class for help information
	private class Adapter extends BaseAdapter
	{
		ArrayList<HashMap<String, String>> list;

		/**
		 * Stores the caller's list reference, so rows added to applist later belong to this
		 * adapter's data too.
		 */
		public Adapter(Context baseContext,ArrayList<HashMap<String, String>> applist) 
		{
			this.list=applist;
		}
		@Override
		public int getCount() 
		{
			return list.size();
		}
		@Override
		public Object getItem(int arg0) 
		{
			return list.get(arg0);
		}
		@Override
		public long getItemId(int position) 
		{
			// The row position doubles as the item id, so ids are 0 to getCount()-1.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row is reused without inflating again; every text view is still reset
			// below, so a recycled row never keeps stale text.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(Help_Subcategory.this).inflate(R.layout.help_text, parent,false);
			}
			TextView tv=(TextView) convertView.findViewById(R.id.title);
			// id and parent_id are written into the row's own views so the item-click listener can
			// read them back from the tapped view.
			TextView tv2=(TextView) convertView.findViewById(R.id.id);
			TextView tv3=(TextView) convertView.findViewById(R.id.p_id);
			HashMap<String,String> map=list.get(position);
			String id=map.get("id");
			String parent_id=map.get("parent_id");
			String title=map.get("title");
			tv.setText(title);
			tv2.setText(id);
			tv3.setText(parent_id);
			return convertView;
		}
	}
	//AsyncTask Request for getting help information
	private class Category extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Help_Subcategory.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			String response = null, parameters;
			// Sent as a form body, for example category_id "5" gives "category_id=5".
			parameters = "category_id=" + category_id;
			System.out.println("parameters... "+parameters);
			try
			{
				URL url=new URL(Params.URL+"getHelpInfo");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// setDoOutput(true) allows a request body, which the POST below needs.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				String line = "";
				// getInputStream sends the request and waits for the reply; an HTTP error status
				// makes it throw, and response then stays null.
				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null)
				{
					// readLine drops line endings, so "\n" is added back to keep lines apart; the
					// trailing newline does not affect JSON parsing.
					sb.append(line + "\n");
				}
				response = sb.toString();
				System.out.println("RESPONSE... "+response);
				isr.close();
				reader.close();
			}
			catch(Exception e)
			{
				// Any failure here leaves response null, and that null is what onPostExecute
				// receives.
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes whether or not the reply
			// parses.
			pDialog.dismiss();
			JSONObject obj;
			try {
				// A reply that is not a JSON object throws, the catch below takes it, and the list
				// and adapter are left as they were.
				obj=new JSONObject(result);
				String errcode=obj.getString("errCode");
				// Only errCode "-1" fills the list; any other code shows nothing and gives no
				// message.
				if(errcode.equals("-1"))
				{
					String msg=obj.getString("msg");
					// msg is read as text and parsed again as an array; org.json's getString turns
					// a non-string value into its JSON text, so this works whether msg arrives as
					// an array or as a string holding one.
					JSONArray jarr=new JSONArray(msg);
					for(int i=0;i<jarr.length();i++)
					{
						JSONObject jobj=jarr.getJSONObject(i);
						String id=jobj.getString("id");
						String title=jobj.getString("title");
						// Each item needs all three keys. If item 3 lacks parent_id, items 0 to 2
						// are already in applist, but the exception skips setting the adapter.
						String parent_id=jobj.getString("parent_id");
						app_detail = new HashMap<String,String>();
						app_detail.put("id", id);
						app_detail.put("parent_id", parent_id);
						app_detail.put("title", title);
						applist.add(app_detail);
					}
					// A new adapter is set after each successful load.
					Adapter adapter=new Adapter(getBaseContext(), applist);
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
						{
							// Values come from the tapped row's text views, not from applist by
							// position.
							String id=((TextView)arg1.findViewById(R.id.id)).getText().toString();
							String p_id=((TextView)arg1.findViewById(R.id.p_id)).getText().toString();
							Intent i=new Intent(getBaseContext(),Help_Desc.class);
							// category_id is passed on together with the item's id and parent id,
							// so Help_Desc receives all three.
							i.putExtra("category_id", category_id);
							i.putExtra("id", id);
							i.putExtra("p_id", p_id);
							startActivity(i);
						}
					});
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	//Override method for back button event
	@Override
	public void onBackPressed() 
	{
		// super.onBackPressed() finishes this screen, then the Help screen is started explicitly.
		super.onBackPressed();
		Intent i=new Intent(getBaseContext(),Help.class);
		startActivity(i);
	}
	//AsyncTask Request for checking account balance
		private class Wallet_Amount extends AsyncTask<String, String, String>
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				pDialog = new ProgressDialog(Help_Subcategory.this);
	            pDialog.setMessage("Please wait...");
	            pDialog.setCancelable(false);
	            pDialog.show();
			}
			@Override
			protected String doInBackground(String... params) 
			{
				String response = null, parameters;
				// client_id comes from the "user_info" preferences loaded in user_info().
				parameters = "client_id=" + client_id;
				try
				{
					URL url=new URL(Params.URL+"wallet_client");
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
				JSONObject obj;
				try
				{
					obj=new JSONObject(result);
					String errcode=obj.getString("errCode");
					// For the value "-1" this gives the same result as the equals check in
					// Category.
					if(errcode.equalsIgnoreCase("-1"))
					{
						// The balance is shown exactly as the server sends it, with no number
						// formatting.
						String client_wallet_amount=obj.getString("client_wallet_amount");
						final Dialog wallet_dialog=new Dialog(Help_Subcategory.this);
						wallet_dialog.setContentView(R.layout.wallet_popup);
						// A transparent window background, so only the popup layout's own
						// background shows.
						wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						// Cancelable, so the back key closes the popup as well as the ok button.
						wallet_dialog.setCancelable(true);
						TextView tv1=(TextView)wallet_dialog.findViewById(R.id.amt);
						Button ok=(Button)wallet_dialog.findViewById(R.id.ok);
						tv1.setText(client_wallet_amount);
						ok.setOnClickListener(new View.OnClickListener() {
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
