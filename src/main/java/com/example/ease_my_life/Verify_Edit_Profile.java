/*
 * Takes the code the client types and posts it with client_id to verify_edit_profile. client_id
 * comes from "user_info". When errCode is "-1", the mobile_no the server returns replaces the
 * stored one, so later screens, such as the booking's billing details, use it, and Profile opens
 * again. The server's msg is shown whether or not the code was accepted.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ease.my.life.R;
import com.sytetix.lib.utility.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// Opened by Profile when edit_profile answers "2": takes the code sent to the new mobile and
// confirms it, then goes back to Profile.
public class Verify_Edit_Profile extends Activity implements OnClickListener
{
	private EditText verify;
	private Button verify_btn;
	private String client_id,code;
	private SharedPreferences user_info;
	private Network_Check network;
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);
		initialize_view();
		// The two setup calls do not depend on each other. client_id only has to be read before
		// Async_Verify runs, and that needs a tap.
		user_info();
	}
	
	private void initialize_view()
	{
		network=new Network_Check(getApplicationContext());
		verify=(EditText)findViewById(R.id.verify);
		verify_btn=(Button)findViewById(R.id.verify_btn);
		verify_btn.setOnClickListener(this);
	}
	
	private void user_info()
	{
		user_info=getSharedPreferences("user_info", MODE_PRIVATE);
		client_id=user_info.getString("id", null);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.verify_btn:
			code=verify.getText().toString();
			// An empty code is refused before any request is made.
			if(code.equals(""))
			{
				Toast.makeText(getBaseContext(), "Please enter the verification code", Toast.LENGTH_SHORT).show();
			}
			else if(network.isOnline())
			{
				new Async_Verify().execute();
			}
			else
			{
				Toast.makeText(getBaseContext(), "You don't have internet connection", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private class Async_Verify extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Verify_Edit_Profile.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			List<NameValuePair> pairs=new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("client_id", client_id));
			pairs.add(new BasicNameValuePair("code", code));
			return new ServiceHandler().makeServiceCall("https://api.example/eml/webservices/verify_edit_profile", ServiceHandler.POST, pairs);
		}
		
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Dismissed before parsing so the dialog closes even when the answer cannot be read.
			pDialog.dismiss();
			try
			{
				JSONObject obj=new JSONObject(result);
				String msg=obj.getString("msg");
				// The server's message is shown on both success and failure.
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				if(obj.getString("errCode").equals("-1"))
				{
					// The stored number is the mobile_no from this answer, not anything typed on
					// the device.
					user_info.edit().putString("mobile_no", obj.getString("mobile_no")).commit();
					// This screen is finished before Profile starts, so back from Profile does not
					// return to the code entry.
					finish();
					Intent intent=new Intent(getBaseContext(),Profile.class);
					startActivity(intent);
				}
			}catch(Exception e)
			{
				// A parse failure is only printed, and the screen stays open for another try.
				e.printStackTrace();
			}
		}
	}
}
