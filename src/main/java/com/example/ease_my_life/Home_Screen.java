/*
 * Runs the signed-in home screen of a booking app: a map that follows the user's position, a side
 * menu, and four service buttons that fetch nearby providers. onCreate reads the saved login and
 * either builds the screen or sends the user to Main. The position can come from location
 * listeners, the address search box or a map tap. Each source writes the shared
 * curntLatitude/curntLongitude pair and its string copies lat/longi, which the provider search,
 * the distance math and both booking paths then read. Two AsyncTasks post form data to web
 * services on a worker thread and update the map or a popup on the UI thread, sharing one progress
 * dialog field.
 */
package com.example.ease_my_life;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ease.my.life.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every menu entry, service button and top-bar icon, dispatching
 * on view id in onClick, and as the map's tap listener.
 */
public class Home_Screen extends Activity implements View.OnClickListener,GoogleMap.OnMapClickListener{
	private  LinearLayout  make_booking,my_profile,booking_history,payment_history,my_wallet,
	                       about_us,refer_us,support,logout,menu_layout,other_layout,change_pas,faq;
	private  ImageView    driver,maid,plumber,electrician,img,wallet_amt;
	/**
	 * service and service_id are always set together by a service button, and both booking buttons
	 * refuse to go on while service is null. lat and longi are string copies of curntLatitude and
	 * curntLongitude, and every path that moves the position updates both: the provider request
	 * reads the strings, while bookings and distances read the doubles.
	 */
	private String        service,username,service_id,str_location,lat,longi,email,u_pass;
	private  GoogleMap    map;
	private TextView      book_now,book_later,user_name,title;
	private  SharedPreferences user_info,sh_pref;
	private  LatLng 	  markOnMap;
	/**
	 * Written by location_diatance in meters and read straight after by its caller, so it only
	 * holds the latest provider's distance.
	 */
	private   float       distance;
	/**
	 * mark is the single blue marker for the user's position, removed before each replacement.
	 * new_mark keeps only the last provider marker added; Async_location treats a non-null value
	 * as the sign that an earlier search left provider markers on the map.
	 */
	private  Marker       mark,new_mark;
	private String client_id;
	/**
	 * Shared by both AsyncTasks: each creates a fresh dialog in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog pDialog;
	private  ImageLoader imagload;
   	private  EditText   search;
   	private Network_Check network;
	private View 	view	;
	/**
	 * The current time cut to whole minutes, set when book_later opens its picker and compared
	 * with the picked time.
	 */
	private Date now;
	 private LocationManager locationManager;
	 private boolean isGPSEnabled ;
	 private boolean isNetworkEnabled = false;
   	 private LocationListener locationListener;
     private double curntLatitude, curntLongitude;
     //The minimum distance to change Updates in meters
     private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
     //The minimum time between updates in milliseconds
     private static final long MIN_TIME_BW_UPDATES = 1000 * 30 * 1; // 30 seconds
     
	/**
	 * A login counts as present only when both email and id are stored in user_info; logout clears
	 * that file, so the next launch goes to Main. initialize_view must run before the greeting and
	 * before get_location, because location callbacks draw on map at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home);
		user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		sh_pref = getSharedPreferences("user_pass", MODE_PRIVATE);
		
		       email = user_info.getString("email",null);
			username = user_info.getString("fullname",null);
		   client_id = user_info.getString("id",null);
		     u_pass = sh_pref.getString("password",null);
		     
		 if (email!=null && client_id!=null){
	      initialize_view();
	      user_name.setText("Hi "+username);
	      get_location();

	      // The search box geocodes its text when the keyboard's search or done action fires, or
	      // on an Enter key-down.
	      search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	      	@Override
	          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                  boolean handled = false;
	                  if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE||
	                  		(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	                	  getLocationFromAddress(search.getText().toString());
	                      handled = true;
	                  }
	                  return handled;
	          }
	      });
	     } else {
	      // Without a saved login the screen finishes right after starting Main, so Back does not
	      // return here.
	      Intent intent = new Intent(getBaseContext(), Main.class);
	      startActivity(intent);
	      finish();
	     }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the location updates stop with the screen
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);
	}

	 /**
	  * Uses one provider: GPS when enabled, otherwise network, otherwise a prompt to turn location
	  * on. Every fix goes through getAddress, which reverse-geocodes it and redraws the user
	  * marker. Updates are requested with the 30 second and 10 meter minimums defined above.
	  */
	 private void get_location(){

	        locationManager = (LocationManager) getBaseContext()
	                .getSystemService(LOCATION_SERVICE);
	        // a new search locates the user again: the previous listener gives way to the new one
	        if (locationListener != null)
	            locationManager.removeUpdates(locationListener);

	        // Getting GPS status
	        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        // Getting network status
	        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	         if (isGPSEnabled) {
	            // Listen to GPS, start with the last location known to the network provider
	            locationListener = new LocationListener() {

	                @Override
	                public void onLocationChanged(Location location) {

	                    curntLatitude = location.getLatitude();
	                    curntLongitude = location.getLongitude();
	                    lat = String.valueOf(curntLatitude);
	                    longi = String.valueOf(curntLongitude);
	                    
	                    System.out.println("lati... "+lat);
	                    getAddress(curntLatitude,curntLongitude);

	                }

	                // Provider switches and status changes are ignored; only new fixes change the
	                // position.
	                @Override
	                public void onProviderDisabled(String provider) {

	                }

	                @Override
	                public void onProviderEnabled(String provider) {

	                }

	                @Override
	                public void onStatusChanged(String provider, int status, Bundle extras) {

	                }
	            };

	            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
	                    MIN_TIME_BW_UPDATES,
	                    MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
	              // The cached network fix is applied inline with the same steps as the listener,
	              // so a position shows before the first GPS fix arrives.
	              Location location = locationManager
	                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

	            if (location != null) {
	                curntLatitude = location.getLatitude();
	                curntLongitude = location.getLongitude();
	                lat = String.valueOf(curntLatitude);
	                longi = String.valueOf(curntLongitude);
	                getAddress(curntLatitude,curntLongitude);

	              
	            }

	        } else if (isNetworkEnabled) {   // Get location from the network provider
	           
	                locationListener = new LocationListener() {

	                    @Override
	                    public void onLocationChanged(Location location) {

	                        curntLatitude = location.getLatitude();
	                        curntLongitude = location.getLongitude();

	                        lat = String.valueOf(curntLatitude);
	                        longi = String.valueOf(curntLongitude);
	                        getAddress(curntLatitude,curntLongitude);

	                    }

	                    @Override
	                    public void onProviderDisabled(String provider) {

	                    }

	                    @Override
	                    public void onProviderEnabled(String provider) {

	                    }

	                    @Override
	                    public void onStatusChanged(String provider, int status, Bundle extras) {

	                    }
	                };
	                locationManager.requestLocationUpdates(
	                        LocationManager.NETWORK_PROVIDER,
	                        MIN_TIME_BW_UPDATES,
	                        MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
	                
	                // The network branch passes its cached fix through its own listener, so a
	                // cached position is handled exactly like a live one.
	                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                if (location != null)
	                    locationListener.onLocationChanged(location);
	            }
	         else {
	             // With both providers off, no new listener is registered, and the position stays
	             // as it was until the user searches or taps the map.
	             statusCheck();
	            }

	    }

	/**
	 * Checks both providers again itself rather than reading the fields, and prompts only when
	 * both are off.
	 */
	public void statusCheck() {

		LocationManager locationManager = (LocationManager) getBaseContext()
		        .getSystemService(LOCATION_SERVICE);

		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {

		 buildAlertMessageNoGps();

		}

		}

	/**
	 * The prompt cannot be cancelled with Back and has only a Yes button, which opens the system
	 * location settings. Nothing here calls get_location again afterwards, so a changed setting is
	 * picked up by the next call to get_location.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

		    public void onClick(final DialogInterface dialog, final int id) {

		     startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

		    }

		});

		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Asks for up to five matches but uses only the first. On success the typed text, not the
	 * geocoder's address, becomes str_location and the marker title. When nothing matches or the
	 * geocoder throws, the catch runs before any field is written, so the previous position stays
	 * and only the toast appears.
	 */
	public void getLocationFromAddress(String strAddress){

        Geocoder coder = new Geocoder(this);
        List<Address> address;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress,5);

            Address location = address.get(0);
            
            curntLatitude = location.getLatitude();
            curntLongitude = location.getLongitude();
            
            lat = String.valueOf(curntLatitude);
            longi = String.valueOf(curntLongitude);
            str_location = strAddress;
             
            showLocationOnMap(curntLatitude, curntLongitude, strAddress);

        } catch (Exception ex) {

            ex.printStackTrace();
            Toast.makeText(getBaseContext(), "Address not found.", Toast.LENGTH_SHORT).show();
        }

    }

	/**
	 * Binds the views and routes their clicks to onClick. Everything else in this class that
	 * touches map, search or the menu views depends on this having run, and onCreate calls it only
	 * after the login check passes.
	 */
	private void initialize_view() {

		network = new Network_Check(getApplicationContext());

		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		
		driver = (ImageView)findViewById(R.id.driver);
		maid = (ImageView)findViewById(R.id.maid);
		plumber = (ImageView)findViewById(R.id.plumber);
		electrician = (ImageView)findViewById(R.id.electician);
		book_now = (TextView)findViewById(R.id.book_now);
		book_later = (TextView)findViewById(R.id.book_later);
		make_booking = (LinearLayout)findViewById(R.id.make_booking);
		my_profile = (LinearLayout)findViewById(R.id.my_profile);
		booking_history = (LinearLayout)findViewById(R.id.booking_history);
		payment_history =  (LinearLayout)findViewById(R.id.payment_history);
		my_wallet =  (LinearLayout)findViewById(R.id.my_wallet);
		about_us = (LinearLayout)findViewById(R.id.about_us);
		refer_us = (LinearLayout)findViewById(R.id.refer_us);
		support = (LinearLayout)findViewById(R.id.support);
		logout =  (LinearLayout)findViewById(R.id.logout);
		other_layout =  (LinearLayout)findViewById(R.id.other_layout);
		user_name = (TextView)findViewById(R.id.username);
		change_pas = (LinearLayout)findViewById(R.id.change_password);
		faq = (LinearLayout)findViewById(R.id.faq);
		
		// The menu image, title and wallet icon sit inside the included top bar, so they are
		// looked up on that view rather than on the activity.
		view = (View) findViewById(R.id.custom_top);
		search = (EditText) findViewById(R.id.editText1);
		img = (ImageView) view.findViewById(R.id.imageView1);
		title = (TextView) view.findViewById(R.id.textView1);
		wallet_amt  = (ImageView) view.findViewById(R.id.wallet_amt);
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		
		make_booking.setOnClickListener(this);
		my_profile.setOnClickListener(this);
		booking_history.setOnClickListener(this);
		payment_history.setOnClickListener(this);
	    my_wallet.setOnClickListener(this);
		about_us.setOnClickListener(this);
		refer_us.setOnClickListener(this);
		support.setOnClickListener(this);
		driver.setOnClickListener(this);
		maid.setOnClickListener(this);
		plumber.setOnClickListener(this);
		electrician.setOnClickListener(this);
		book_now.setOnClickListener(this);
		book_later.setOnClickListener(this);
		logout.setOnClickListener(this);
		
		other_layout.setOnClickListener(this);
		map.setOnMapClickListener(this);
		wallet_amt.setOnClickListener(this);
		img.setOnClickListener(this);
		faq.setOnClickListener(this);
		change_pas.setOnClickListener(this);
		title.setText("Make Booking");
		
		}

	
	/**
	 * Reverse-geocodes one point and joins all address lines of the first result, each followed by
	 * a comma, so lines A and B give "A,B,", which becomes str_location. With no result nothing is
	 * drawn. If the geocoder throws, the marker is still drawn using whatever str_location held
	 * before, which may be null.
	 */
	void getAddress(double curnt_lat,double curnt_lng) {
        try {
	    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
	    List<Address> addresses = geocoder.getFromLocation(curnt_lat,curnt_lng, 1);
        StringBuilder result = new StringBuilder();

        if(addresses.size()>0){
            Address returnAddress = addresses.get(0);

             int maxIndex = returnAddress.getMaxAddressLineIndex();
 //returnAddress starts from index 0.

 for( int x=0; x<= maxIndex; x++) {
         result.append(returnAddress.getAddressLine(x));
         // append a comma after each address line
         result.append(",");
 }

   str_location = result.toString();
        showLocationOnMap(curnt_lat, curnt_lng, str_location);

        }
	}
    catch(Exception ex) {
        	
        showLocationOnMap(curnt_lat, curnt_lng, str_location);
              ex.printStackTrace();
    }
	}
	/**
	 * Replaces the user marker, centers on it at zoom 18 and opens its info window straight away.
	 */
	void showLocationOnMap(double latitude, double longitude, String location) {
		 if (mark != null)
			  mark.remove();
		  markOnMap = new LatLng(latitude, longitude);
		  mark = map.addMarker(new MarkerOptions().position(markOnMap).title(location).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
		  map.moveCamera(CameraUpdateFactory.newLatLngZoom(markOnMap, 18));  
		  mark.showInfoWindow();
		 }
		
	/**
	 * Menu entries start their screens on top of this one. Service buttons record the choice and
	 * search nearby. The two booking buttons pass the current choice and position on to
	 * After_HomeScreen.
	 */
	@Override
	public void onClick(View v) {
	
	switch (v.getId()) {
	// A tap on the main area closes the side menu if it is open and does nothing otherwise.
	case R.id.other_layout:
	  
	 if (menu_layout.getVisibility() == View.VISIBLE)	{
		 menu_layout.setVisibility(View.INVISIBLE);
		  }
		break;
	case R.id.make_booking:
	{
	 // Make Booking starts another instance of this same screen on top of the current one.
	 Intent make_booking_intent = new Intent(getBaseContext(),Home_Screen.class);
	 startActivity(make_booking_intent);
	}
		break;
		
	case R.id.my_profile:
	{
	 Intent profile_intent = new Intent(getBaseContext(),Profile.class);
	 startActivity(profile_intent);
	}
		break;
		
	case R.id.booking_history:
	{
	 Intent booking_intent = new Intent(getBaseContext(),Booking_History.class);
	 startActivity(booking_intent);
	}
		break;
		
	case R.id.payment_history:
	{
     Intent payment_intent = new Intent(getBaseContext(),Payment_History.class);
     startActivity(payment_intent);

	}
		break;

	case R.id.my_wallet:
	{
     Intent wallet_intent = new Intent(getBaseContext(),Add_Wallet.class);
     startActivity(wallet_intent);
	}
		break;
		
	case R.id.refer_us:
	{
	 Intent refer_intent = new Intent(getBaseContext(),Refer_Us.class);
	 startActivity(refer_intent);
	}
		break;
		
	case R.id.support:
	{
	 Intent support_intent = new Intent(getBaseContext(),Support.class);
	 startActivity(support_intent);
	}
		break;
		
	case R.id.faq:
	{
	 Intent faq_intent = new Intent(getBaseContext(),Help.class);
	 startActivity(faq_intent);
	}
		break;
		
	case R.id.about_us:
	{
     Intent aboutus_intent = new Intent(getBaseContext(),About_Us.class);
     startActivity(aboutus_intent); 
	}
		break;
		
	case R.id.change_password:
	{
     Intent changepas_intent = new Intent(getBaseContext(),Change_Password.class);
     startActivity(changepas_intent);
	}
		break;
		
	case R.id.logout:
	{
		
     // All three preference files are committed synchronously before Main starts, so Main and any
     // later onCreate find no session.
     finish();
    
   	 getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
	 getSharedPreferences("signin_value", Context.MODE_PRIVATE).edit().clear().commit();
	 getSharedPreferences("user_pass", Context.MODE_PRIVATE).edit().clear().commit();
		
	 Intent intent = new Intent(getBaseContext(), Main.class);
     startActivity(intent);
     Toast.makeText(getBaseContext(), "Successfully Logout", Toast.LENGTH_SHORT).show();
	}
		break;
		
	// The top-bar image toggles the side menu between visible and invisible.
	case R.id.imageView1:
		
	 if (menu_layout.getVisibility() == View.VISIBLE)	{
	  menu_layout.setVisibility(View.INVISIBLE);
	  }
	 
	 else {
	  menu_layout.setVisibility(View.VISIBLE);
	}
	
		break;
		
	// The wallet icon fetches the balance only when Network_Check reports a connection.
	case R.id.wallet_amt:
	{
		if (network.isOnline())
		  {
		   new  Wallet_Amount().execute();
		  }
		  else {
		   Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
		  }
		}
		break;
		
	
	// Only driver and maid have both a selected and a plain icon: choosing one swaps the pair,
	// while plumber and electrician reset both to plain. The service_id values 4, 3, 2 and 1 match
	// the branches in show_near_servicename that choose the marker icon.
	case R.id.driver:
	{
	  driver.setImageResource(R.drawable.select_driver);
	  maid.setImageResource(R.drawable.maid_new);
	  
	  service = "Driver";
	  service_id = "4";

	  // The search sends whatever lat and longi hold at this moment, from GPS, the search box or a
	  // map tap.
	  if (network.isOnline())
	  {
	   new  Async_location().execute();
	  }
	  else {
	   Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
	  }
	}
    break;
    

	case R.id.maid:
	{
	  maid.setImageResource(R.drawable.select_maid);
	  driver.setImageResource(R.drawable.driver_new);
	  
	  service = "Maid";
	  service_id  = "3";

	  if (network.isOnline())
	  {
	   new  Async_location().execute();
	  }
	  else {
	   Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
	  }

	}
		break;

	case R.id.plumber:
	{
	  driver.setImageResource(R.drawable.driver_new);
	  maid.setImageResource(R.drawable.maid_new);
	  service = "Plumber";
	  service_id = "2";
	  if (network.isOnline())
	  {
	   new  Async_location().execute();
	  }
	  else {
	   Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
	  }
	}
		break;

	case R.id.electician:
	{
	  driver.setImageResource(R.drawable.driver_new);
	  maid.setImageResource(R.drawable.maid_new);
	  service = "Electrician";
	  service_id = "1";
	  if (network.isOnline())
	  {
	   new  Async_location().execute();
	  }
	  else {
	   Toast.makeText(getBaseContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
	  }
	}
		break;

	case R.id.book_now:
	{
	
	 // The hour is cut from the formatted string: for a clock time of 14:30:05 the split yields
	 // 14. A maid booking passes only for hours 8 to 15, so 07:59 and 16:00 are refused, while
	 // other services pass at any hour. The name test ignores case, matching the stored "Maid".
	 if (service != null)
	 {  
	/** get the current date */
      Calendar c = Calendar.getInstance();
      
      System.out.println("Current time => "+c.getTime());
        
      // Immediate bookings send date_time as dd-MM-yyyy HH:mm:ss, unlike the yyyy-MM-dd HH:mm
      // string sent by book_later.
      SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
       String formattedDate = df.format(c.getTime());
      
       int hour = Integer.parseInt(formattedDate.split(" ")[1].split(":")[0]);
        
      if ((hour < 16 && hour > 7) || !service.equalsIgnoreCase("maid"))
      {
       System.out.println("DATE.. "+formattedDate);

       Intent intent = new Intent(getBaseContext(),After_HomeScreen.class);
       intent.putExtra("type","book_now");
       intent.putExtra("service",service);
       intent.putExtra("service_id",service_id);
       intent.putExtra("date_time",formattedDate);
       // The position goes as double extras named lat and long. location may still be null if no
       // address was ever resolved.
       intent.putExtra("lat",curntLatitude);
       intent.putExtra("long",curntLongitude);
       intent.putExtra("location",str_location);
       startActivity(intent);
      }
      else
      {
       Toast.makeText(getBaseContext(), "Maid is available between 8am to 4pm only !", Toast.LENGTH_SHORT).show();
      }
	     
	}
	 else {
	  Toast.makeText(getBaseContext(),"Select service first." , Toast.LENGTH_SHORT).show();
	}
   }
	   break;
	
	
	
	case R.id.book_later:
	{
	 if (service != null)
	 {  
	  /** get the current date */
	  Calendar c = Calendar.getInstance();
	  // Formatting and parsing again drops the seconds, so now is the start of the current minute;
	  // picking that same minute counts as not in the future and is refused.
	  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	  String formattedDate = df.format(c.getTime());
	  /** covert the date in String to date format */
	  try {
	   now = df.parse(formattedDate);
	   System.out.println("date...." + now);
	  } catch (ParseException e1) {
	  
	   e1.printStackTrace();
	  }
	  
	   // The date and time pickers live in a custom view placed inside a plain AlertDialog with no
	   // buttons of its own.
	   final View dialogView = View.inflate(this, R.layout.date_time_picker, null);
	   final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	
	  ImageView close = (ImageView) dialogView.findViewById(R.id.close);
	 
	  dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
	
	   @Override
	   public void onClick(View view) {
	  
	   try
	   {
	   DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
	   TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
	   
	   int yy =  datePicker.getYear();
	   int mm =  datePicker.getMonth()+1;
	   int dd =  datePicker.getDayOfMonth();
	
	   
	   timePicker.setIs24HourView(true);
	   int hour = timePicker.getCurrentHour();
	   int minute = timePicker.getCurrentMinute();
	   
	   // Fields are joined without zero padding, so month 3, day 7 at 9:05 ends in -3-7 9:5.
	   // SimpleDateFormat still parses this, because numeric fields accept fewer digits than the
	   // pattern shows.
	   String date_time = yy+"-"+mm+"-"+dd+" "+hour+":"+minute;
	   
	   System.out.println("DATE TIME.. "+yy);
	   
	   SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	   Date dat = df.parse(date_time);
	   System.out.println("date...." + dat);
	   
	   // Times up to and including now are refused. The maid hour rule is then applied to the
	   // picked hour, not to the current one.
	   if (dat.before(now) || dat.equals(now))
	   {
	    Toast.makeText(getBaseContext(), "You cannot select previous date & time.", Toast.LENGTH_SHORT).show();
	   }
	   else {
	    if ((hour < 16 && hour > 7)  || !service.equalsIgnoreCase("maid"))
	    {
	    Intent intent = new Intent(getBaseContext(),After_HomeScreen.class);
	    intent.putExtra("type","book_later");
	    intent.putExtra("service",service);
	    intent.putExtra("service_id",service_id);
	    intent.putExtra("date_time",date_time);
	    intent.putExtra("lat",curntLatitude);
	    intent.putExtra("long",curntLongitude);
	    intent.putExtra("location",str_location);
	    startActivity(intent);
	    }
	    else {
	     Toast.makeText(getBaseContext(), "Maid is available between 8am to 4pm only !", Toast.LENGTH_SHORT).show();
	    }
	   
	   }
	   // The dialog closes after a booking and after either refusal; only a ParseException leaves
	   // it open.
	   alertDialog.dismiss();
	   
	   } catch (ParseException e) {
	   e.printStackTrace();
	  }
	   
	   }
	  });
	
	  // The close icon cancels the dialog without booking.
	  close.setOnClickListener(new View.OnClickListener() {
	
	   @Override
	   public void onClick(View v) {
	    alertDialog.cancel();
	   
	   }
	  });
	
	  // Display the dialog
	  alertDialog.setView(dialogView);
	  alertDialog.show();
	 }
	 else {

	  Toast.makeText(getBaseContext(),"Select service first." ,Toast.LENGTH_SHORT).show();

	 }
	}
	  break;


	default:
		break;
	}
	
}
 /**
  * Posts service_id and the position as form fields and draws one marker per provider returned.
  * The progress dialog cannot be cancelled, so the screen stays blocked until onPostExecute
  * dismisses it.
  */
 private class Async_location extends AsyncTask<String, String, String>{

    @Override
    protected void onPreExecute(){
     super.onPreExecute();
     pDialog = new ProgressDialog(Home_Screen.this);
     pDialog.setMessage("Please wait...");
     pDialog.setCancelable(false);
     pDialog.show();
    }

   @Override
   protected String doInBackground(String... params) {
       String response = null;
       
      // The values are joined without encoding. If no position is known yet, lat and longi go out
      // as the text null.
      String parameters = "service_id="+service_id+"&lat="+lat+"&long="+longi;
      
       System.out.println("id.. "+ parameters );
       try {
             URL url = new URL("https://service-host.example/app/webservices/near_lat_long");
             HttpURLConnection connection = (HttpURLConnection) url.openConnection();
             connection.setDoOutput(true);
             connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
             connection.setRequestMethod("POST");
             OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
             request.write(parameters);
             request.flush();
             request.close();
             // Response lines are joined back together with newlines. Any failure from opening the
             // URL to reading leaves response null for onPostExecute.
             InputStreamReader isr = new InputStreamReader(connection.getInputStream());
             BufferedReader reader  = new BufferedReader(isr);
             StringBuilder sb = new StringBuilder();
             String line = null;
                      while ((line = reader.readLine()) != null) {
                           sb.append(line + "\n");
                      }
                      response  = sb.toString();
                      
                      System.out.println("RESPONSE... "+response);
                             isr.close();
               reader.close();

       } catch (Exception e) {
             e.printStackTrace();
       }
       return response;
  }

   /**
    * An errCode of -1 is the value on which provider results are read; any other code shows the
    * server's msg as a toast. Parsing failures are only printed, with no message to the user.
    */
   @Override
   protected void onPostExecute(String result) {
    super.onPostExecute(result);
    pDialog.dismiss();
     
    try {
   
     JSONObject obj = new JSONObject(result);
     
     String errCode = obj.getString("errCode");
     
     // clear the markers of the previous search and locate the user again
     if (new_mark != null)
     {
    	 new_mark.remove();
    	 new_mark = null;
       map.clear();
       map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
       get_location();
     }
     
     if (errCode.equalsIgnoreCase("-1"))
     {
    	 String lat_long = obj.getString("lat_long");
         String msg = obj.getString("msg");
         
         // lat_long arrives as a string holding a JSON array, so it is parsed a second time. Each
         // entry's latitude and longitude must parse as doubles; otherwise the loop stops at that
         // entry and later providers are not drawn.
         JSONArray jarr = new JSONArray(lat_long);
         
         for (int i=0;i<jarr.length();i++)
         {
        	 JSONObject jobj =  jarr.getJSONObject(i);
        	 
        	  String fullname = jobj.getString("fullname");
        	  String provider_lat = jobj.getString("latitude");
        	  String provider_lng = jobj.getString("longitude");
        	  String  rating = jobj.getString("rating");
        	  String booking_count = jobj.getString("booking_count");
        	  String img = jobj.getString("img");

        	  double latitu = Double.parseDouble(provider_lat);
        	  double longitu = Double.parseDouble(provider_lng);
        	  
        	  // location_diatance leaves its result in the distance field, which the next call
        	  // reads, so these two calls must stay in this order.
        	  location_diatance(latitu,longitu);
        	  
        	  show_near_servicename(latitu, longitu,distance,fullname,rating,booking_count,img);
         }

     }
     else {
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
  * Renders provider markers inside the default info-window frame, since getInfoWindow returns
  * null. One inflated view is reused for every marker, so each call first makes all rows visible
  * again before filling them.
  */
 private class My_Info_Window implements GoogleMap.InfoWindowAdapter{
	 private final View custom_view ;
	 public My_Info_Window() {
		 custom_view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
	 }

	@Override
	public View getInfoContents(Marker arg0) {
		final TextView name = (TextView) custom_view.findViewById(R.id.name);
		final TextView booking = (TextView) custom_view.findViewById(R.id.book_rate);
		final TextView distance_text = (TextView) custom_view.findViewById(R.id.distance);
		final ImageView image_view = (ImageView) custom_view.findViewById(R.id.imageView1);
		
		try {
		  distance_text.setVisibility(View.VISIBLE);
		  booking.setVisibility(View.VISIBLE);
		  image_view.setVisibility(View.VISIBLE);
		  // Snippet fields split on spaces: index 0 rating, 1 booking count, 2 image url, 3
		  // distance. A snippet "4.5 12 u 523.7" shows "Rating: 4.5/Booking: 12" and "Distance:
		  // 523.7". A field holding a space would shift these indices.
		  String[] snippet_parts = arg0.getSnippet().split(" ");
		  
		  name.setText("Name: "+arg0.getTitle());
		  booking.setText("Rating: "+snippet_parts[0]+"/Booking: "+snippet_parts[1]);
		  distance_text.setText("Distance: "+snippet_parts[3]);

		  // The loader is set up with its default configuration on each render, then loads the
		  // image from the url in part 2 into the view, with that url also stored as the view's
		  // tag.
		  imagload = ImageLoader.getInstance();
          imagload.init(ImageLoaderConfiguration.createDefault(Home_Screen.this));		
          image_view.setTag(snippet_parts[2]);
          imagload.getMemoryCache();
          imagload.displayImage(snippet_parts[2], image_view);
		    
		}catch(Exception e)
		{
			// markers without service details only show their title
			name.setText(arg0.getTitle());
			distance_text.setVisibility(View.GONE);
			  booking.setVisibility(View.GONE);
			  image_view.setVisibility(View.GONE);
			e.printStackTrace();
		}
		return custom_view;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	 
 }
	
	// the snippet carries rating, booking count, image url and distance separated by spaces
	void show_near_servicename(double latitude, double longitude,double distance,String name,String rating,String booking,String image) {
		
		// Picks the marker icon by service_id; an id outside 1 to 4 adds no marker. Each call
		// moves the camera to this provider, so after the loop the view rests on the last one, at
		// zoom 15 for drivers and 18 otherwise. The adapter, and a listener that only hides the
		// window on tap, are installed again on every call.
		if (service_id.equals("1"))
		{
		new_mark = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(name).snippet(rating+" "+booking+" "+image+" "+distance).
		   icon(BitmapDescriptorFactory.fromResource(R.drawable.electrician_icon)));
		  map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));  
		  map.setInfoWindowAdapter(new My_Info_Window());
		  
		  map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		  
		  @Override
		  public void onInfoWindowClick(Marker arg0) {
		   
		   arg0.hideInfoWindow();
		   
		   
		  }
		 });
		}
		
		else if (service_id.equals("2"))
		{
		new_mark = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(name).snippet(rating+" "+booking+" "+image+" "+distance).
		   icon(BitmapDescriptorFactory.fromResource(R.drawable.plumber_icon)));
		  map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));  
		  map.setInfoWindowAdapter(new My_Info_Window());
		  
		  map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		  
		  @Override
		  public void onInfoWindowClick(Marker arg0) {
		   
		   arg0.hideInfoWindow();
		   
		   
		  }
		 });
		}
		else if (service_id.equals("3"))
		{
		new_mark = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(name).snippet(rating+" "+booking+" "+image+" "+distance).
		   icon(BitmapDescriptorFactory.fromResource(R.drawable.maid_icon)));
		  map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));  
		  map.setInfoWindowAdapter(new My_Info_Window());
		  
		  map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		  
		  @Override
		  public void onInfoWindowClick(Marker arg0) {
		   
		   arg0.hideInfoWindow();
		   
		   
		  }
		 });
		}
		else if (service_id.equals("4"))
		{
		new_mark = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(name).snippet(rating+" "+booking+" "+image+" "+distance).
		   icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_icon)));
		  map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));  
		  map.setInfoWindowAdapter(new My_Info_Window());
		  
		  map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		  
		  @Override
		  public void onInfoWindowClick(Marker arg0) {
		   
		   arg0.hideInfoWindow();
		   
		   
		  }
		 });
		}
		
		
		}
	
	/**
	 * Straight-line distance in meters, as a float, from the current position to the given point,
	 * stored in the distance field rather than returned. It reads the position at call time, so
	 * providers drawn after a map tap are measured from the tapped point.
	 */
	private void location_diatance(double lat,double lng){
		Location locationA = new Location("point A");

		locationA.setLatitude(curntLatitude);
		locationA.setLongitude(curntLongitude);

		Location locationB = new Location("point B");

		locationB.setLatitude(lat);
		locationB.setLongitude(lng);

		distance = locationA.distanceTo(locationB);


		System.out.println("DISTANCE....  "+distance);


	}

    /**
     * Fetches the client's wallet balance and shows it in a popup. The same single progress dialog
     * field is reused as in Async_location.
     */
    private class Wallet_Amount extends AsyncTask<String, String, String>
    {

    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		pDialog = new ProgressDialog(Home_Screen.this);
    		pDialog.setMessage("Please wait...");
    		pDialog.setCancelable(false);
    		pDialog.show();
    	}

    	@Override
    	protected String doInBackground(String... params) {
    		String response = null;

    		// client_id is non-null here, because onCreate builds this screen only when it is
    		// stored.
    		String parameters = "client_id="+client_id;



    		try {
    			URL url = new URL("https://service-host.example/app/webservices/wallet_client");
    			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    			connection.setDoOutput(true);
    			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
    			connection.setRequestMethod("POST");
    			OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
    			request.write(parameters);
    			request.flush();
    			request.close();
    			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
    			BufferedReader reader  = new BufferedReader(isr);
    			StringBuilder sb = new StringBuilder();
    			String line = null;
    			while ((line = reader.readLine()) != null) {
    				sb.append(line + "\n");
    			}
    			response  = sb.toString();

    			System.out.println("RESPONSE... "+response);
    			isr.close();
    			reader.close();

    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return response;
    	}

    	@SuppressWarnings("deprecation")
    	@Override
    	protected void onPostExecute(String result) {

    		super.onPostExecute(result);
    		pDialog.dismiss();

    		try {

    			JSONObject obj = new JSONObject(result);

    			String errCode = obj.getString("errCode");

    			// Only errCode -1 shows the popup; any other code shows nothing, and failures are
    			// only printed.
    			if (errCode.equalsIgnoreCase("-1"))
    			{
    				String client_wallet_amount = obj.getString("client_wallet_amount");

    				final Dialog  wallet_dialog = new Dialog(Home_Screen.this);	
    				wallet_dialog.setContentView(R.layout.wallet_popup);
    				// The transparent window background leaves only the layout's own drawing
    				// visible around the content.
    				wallet_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    				wallet_dialog.setCancelable(true);

    				TextView tv1 = (TextView) wallet_dialog.findViewById(R.id.amt);

    				Button ok  = (Button) wallet_dialog.findViewById(R.id.ok);

    				tv1.setText(client_wallet_amount);

    				ok.setOnClickListener(new  View.OnClickListener() {

    					@Override
    					public void onClick(View v) {

    						wallet_dialog.dismiss();	
    					}
    				});

    				wallet_dialog.show();
    			}
    			
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }

	/**
	 * A tap moves the user position to the tapped point, so later searches, distances and bookings
	 * use it. The marker is placed even when reverse geocoding fails or finds nothing; its title
	 * and str_location then keep the previous address. The zoom here is 15, against 18 in
	 * showLocationOnMap.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		System.out.println("lat long.. "+arg0);
		
		curntLatitude = arg0.latitude;
		curntLongitude = arg0.longitude;
		lat = String.valueOf(curntLatitude);
		longi = String.valueOf(curntLongitude);
		
		try {
			 Geocoder gcd = new Geocoder(this, Locale.getDefault());
			 List<Address> addresses = gcd.getFromLocation(curntLatitude, curntLongitude, 1);
		
	        StringBuilder result = new StringBuilder();
	        // Lines are joined the same way as in getAddress, each followed by a comma.
	        if (addresses.size() > 0)
	        {
	            Address returnAddress = addresses.get(0);
	        int maxIndex = returnAddress.getMaxAddressLineIndex();
	        //returnAddress starts from index 0.
	        for( int x=0; x<= maxIndex; x++)
	        {
	                result.append(returnAddress.getAddressLine(x));
	                // append a comma after each address line
	                result.append(",");
	        }
	        
          str_location = result.toString();
	        
		}
	        
		}catch(Exception e)
		{
		 e.printStackTrace();
		}
		if (mark != null)
			mark.remove();
		
		
		
		mark = map.addMarker(new MarkerOptions().position(arg0).title(str_location).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
		 map.moveCamera(CameraUpdateFactory.newLatLngZoom(arg0, 15)); 
		 mark.showInfoWindow();
		
    }
	
				
	}
