/*
 * Signs a user in off the UI thread. The caller passes username and password to execute, and
 * doInBackground appends them URL-encoded to the query and fetches JSON through JsonParser. A
 * non-cancelable progress dialog covers the activity from onPreExecute until onPostExecute
 * dismisses it. On errCode "-1" the client's id, fullname, email and mobile_no go into the private
 * "user_info" preferences, and Home_Screen starts. Any other code toasts the server's "response"
 * text.
 */
package com.example.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.example.ease_my_life.Home_Screen;
import com.example.ease_my_life.Sign_In;
import com.example.parser.JsonParser;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskSignin extends AsyncTask<String, String, JSONObject> {
	String Url = "https://backend.example/app/webservices/services?for=login&method=GET&";
	/**
	 * The last server "msg" from a successful sign-in. Being static, it outlives this task and is
	 * shared by every instance.
	 */
	public static String user_info;
	public Activity activity;
	public ProgressDialog pDialog;

	public AsyncTaskSignin(Sign_In loginActivity) {
		activity = loginActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Please Wait...");
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... args) {

		String username = args[0];
		String password = args[1];
		JsonParser jparser = new JsonParser();

		// args must hold username then password. For example "a b" and "x&y" become
		// username=a+b&password=x%26y, so neither value can split into a new parameter.
		Url = Url + "username=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password);
		return jparser.getJSONFromUrl(Url);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		pDialog.dismiss();
		try {
			if (JsonParser.netslow == "nodata") {
				Toast.makeText(activity, "Internet Connection Slow",
						Toast.LENGTH_LONG).show();
			} else {
				if (result.getString("errCode").equalsIgnoreCase("-1")) {
					user_info = result.getString("msg");
					Log.e("Clicking", "" + user_info);
					Toast.makeText(activity, user_info, Toast.LENGTH_SHORT)
							.show();
					// the signed-in client, as register_client's client_data carries it
					JSONObject jobj = new JSONObject(result.getString("client_data"));
					SharedPreferences.Editor to_edit = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
					to_edit.putString("id", jobj.getString("id"));
					to_edit.putString("fullname", jobj.getString("fullname"));
					to_edit.putString("email", jobj.getString("email"));
					to_edit.putString("mobile_no", jobj.getString("mobile_no"));
					// commit stores the values before Home_Screen is started, so that screen can
					// already read them.
					to_edit.commit();
					Intent intent = new Intent(activity, Home_Screen.class);
					activity.startActivity(intent);
				} else {
					String errMsg = result.getString("response");
					Toast.makeText(activity, "Login " + errMsg + ".",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			// A missing key or an unparsable client_data ends here with only a stack trace, and
			// Home_Screen is not started.
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
