/*
 * On launch, checks "user_info": if both email and id are stored it forwards to Home_Screen and
 * finishes without showing anything; otherwise it shows Sign in and Register, each opening its own
 * screen.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ease.my.life.R;

// The launcher: a stored client goes straight to Home_Screen, anyone else picks Sign in or Register.
public class Main extends Activity implements View.OnClickListener
{
	private Button sign_in,register;
	private SharedPreferences user_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		
		// Both keys must be present. The logout handlers clear this file, so after a logout the
		// buttons appear.
		if(user_info.getString("email",null)!=null && user_info.getString("id",null)!=null)
		{
			Intent intent = new Intent(getBaseContext(),Home_Screen.class);
			startActivity(intent);
			// finish keeps Main off the back stack, and return skips setContentView, so no view
			// here is looked up.
			finish();
			return;
		}
		
		setContentView(R.layout.main);
		
		initialize_view();
		
		sign_in.setOnClickListener(this);
		register.setOnClickListener(this);
	}
	
	private void initialize_view()
	{
		sign_in = (Button)findViewById(R.id.sign_in);
		register = (Button)findViewById(R.id.register);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sign_in:
				Intent sign_in_intent = new Intent(getBaseContext(),Sign_In.class);
				// Main stays open beneath Sign_In and Register.
				startActivity(sign_in_intent);
				break;
				
			case R.id.register:
				Intent register_intent = new Intent(getBaseContext(),Register.class);
				startActivity(register_intent);
				break;
		}
	}
}
