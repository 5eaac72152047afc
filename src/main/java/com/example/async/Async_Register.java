/*
 * Registers a new client in the background and, on success, asks for the activation code the
 * server returned. execute takes fullname, email, mobile and password in that order, and they are
 * URL-encoded into the register_client query and fetched as JSON through JsonParser. onPostExecute
 * dismisses the progress dialog from onPreExecute. It then toasts a slow-connection notice, toasts
 * the server's error "msg", or opens the verify dialog. The verify button compares the typed text
 * with activation_code on the device only, and the dialog closes after one attempt whatever the
 * result.
 */
package com.example.async;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ease.my.life.R;
import com.example.ease_my_life.Register;
import com.example.parser.JsonParser;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Async_Register extends AsyncTask<String, String, JSONObject> {

	String Url = "https://backend.example/app/webservices/register_client";
	public Activity activity;
	/**
	 * Static, so the verify button's listener, which fires after onPostExecute has returned, still
	 * reads the success message.
	 */
	public static String msg;
	public ProgressDialog pDialog;

	public Async_Register(Register register_) {
		activity = register_;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		String name = args[0];
		String email = args[1];
		String mobile = args[2];
		String password = args[3];

		JsonParser jparser = new JsonParser();
		// Four args are required in this order. For example, a name "Ann Lee" is sent as
		// fullname=Ann+Lee.
		Url = Url + "?fullname=" + URLEncoder.encode(name) + "&email=" + URLEncoder.encode(email) + "&mobile_no="
				+ URLEncoder.encode(mobile) + "&password=" + URLEncoder.encode(password);
		return jparser.getJSONFromUrl(Url);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		pDialog.dismiss();
		try {
			if (JsonParser.netslow == "nodata") {
				Toast.makeText(activity, "Internet Connection Slow",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				if (json.getString("errCode").equalsIgnoreCase("-1")) {
					msg = json.getString("msg");
					// the code the server texts to the mobile, which the client types in
					final String code = new JSONObject(json.getString("client_data")).getString("activation_code");
					Log.e("Clicking", "" + msg);
					// Verification code popup shown after a successful registration
					final Dialog dialog = new Dialog(activity);
					dialog.setContentView(R.layout.verify);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setCancelable(false);
					final EditText verify_edit = (EditText) dialog
							.findViewById(R.id.verify);
					Button verify = (Button) dialog
							.findViewById(R.id.verify_btn);
					verify.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The match is exact and case-sensitive: a code "4821" is not matched
							// by " 4821" with a leading space. A match only shows msg and triggers
							// nothing else.
							if (verify_edit.getText().toString().equals(code)) {
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity,
										"Verification code not matched.",
										Toast.LENGTH_SHORT).show();
							}
							// Runs after every press, matched or not, so a wrong code can't be
							// retried from this dialog. Because setCancelable(false) is set, this
							// button is the only way to close the dialog.
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					String errMsg = json.getString("msg");
					Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
