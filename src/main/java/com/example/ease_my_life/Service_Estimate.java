/*
 * Shows the service_estimate layout with no further behaviour; all content comes from the layout
 * resource.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.os.Bundle;

import com.ease.my.life.R;

public class Service_Estimate extends Activity
{
	 @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
		    super.onCreate(savedInstanceState);
		    
		    setContentView(R.layout.service_estimate);
	  }
}
