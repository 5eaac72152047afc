/*
 * Shows the four fixed durations in str as a ListView of time_slot rows, with no click handling.
 * onCreate sets the layout, then binds the adapter.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ease.my.life.R;

public class Time_Slot extends Activity{
	
	private ListView lv;
	private String[] str = {"1 TO 2 HOURS","2 TO 3 HOURS","4 TO 6 HOURS","6 TO 8 HOURS"};
	private Custum_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_slot_list);
		
		lv = (ListView) findViewById(R.id.listView1);
		
		adapter = new Custum_Adapter(this, R.layout.time_slot, str);
		lv.setAdapter(adapter);
	}

	/**
	 * The superclass gets the same array, but getCount and getView read the outer str directly, so
	 * the rows match only because the same array is passed in.
	 */
	private class Custum_Adapter extends ArrayAdapter<String>{
		 
		public Custum_Adapter(Context context,int resource,String[] str) {
			
			super(context, resource, str);
			
	   	}
		
		@Override
		public int getCount() {
			return str.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
	        	
	        	// A row is inflated only when no recycled view is offered; a reused row just gets
	        	// its text replaced.
	        	convertView = LayoutInflater.from(Time_Slot.this).inflate(R.layout.time_slot, parent, false);
	        }
			
				TextView tv = (TextView) convertView.findViewById(R.id.textView1);
				
				tv.setText(str[position]);

			return convertView;
		}

	}
}
