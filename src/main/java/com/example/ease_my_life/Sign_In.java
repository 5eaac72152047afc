/*
 * Presents the sign-in form, checks that both fields are filled and the device is online, then
 * hands the credentials to AsyncTaskSignin, which receives this activity as its context. The two
 * social login rows only show a toast. initialize_view must run before the listeners are set,
 * since it assigns every view used by onClick. Back navigation returns to Main.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ease.my.life.R;
import com.example.async.AsyncTaskSignin;

public class Sign_In extends Activity implements View.OnClickListener
{
	private LinearLayout fb_login,gplus_login;
	private View view;
	private TextView title;
	private EditText username,password;
	private Button sign_in,forget;
	private String u_name,u_pass;
	private Network_Check network;
	private AsyncTaskSignin login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_test);
		
		initialize_view();
		
		title.setText("SIGN IN");
		fb_login.setOnClickListener(this);
		gplus_login.setOnClickListener(this);
		sign_in.setOnClickListener(this);
		forget.setOnClickListener(this);
	}
	
	private void initialize_view()
	{
		fb_login = (LinearLayout)findViewById(R.id.fb_login);
		gplus_login = (LinearLayout)findViewById(R.id.gplus_login);
		view = (View)findViewById(R.id.custom_top);
		title = (TextView)view.findViewById(R.id.title);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		sign_in = (Button)findViewById(R.id.sign_in);
		forget = (Button)findViewById(R.id.forgot);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.fb_login:
				// Only a short toast appears; no login work happens for this row.
				Toast.makeText(getBaseContext(), "fb login",Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.gplus_login:
				Toast.makeText(getBaseContext(), "gplus login",Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.sign_in:
				
				u_name = username.getText().toString();
				u_pass = password.getText().toString();
				
				// Blank means an empty string only. Whitespace-only input passes and is sent.
				if(u_name.equals("") || u_pass.equals(""))
				{
					Toast.makeText(getBaseContext(), "Username & Password cannot be blank",Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Connectivity is checked fresh on each attempt, just before the task would
					// start.
					network = new Network_Check(getApplicationContext());
					
		  			if(!network.isOnline())
		  			{
		  				Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
		  			}
		  			else
		  			{
		  				// A new task is created per attempt, because an AsyncTask instance can be
		  				// executed only once.
		  				login = new AsyncTaskSignin(Sign_In.this);
		  				login.execute(u_name, u_pass);
		  			}
				}
				
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity, after which Main is started, so back always returns there.
		super.onBackPressed();
		Intent intent = new Intent(getBaseContext(),Main.class);
		startActivity(intent);
	}
}
