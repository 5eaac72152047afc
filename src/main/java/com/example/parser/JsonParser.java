package com.example.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs to a URL and parses the body as one JSON object. is, jObj and json are static and shared
 * by every instance.
 */
public class JsonParser {

	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	public static String netslow;

	public JsonParser() {

	}

	public JSONObject getJSONFromUrl(String url) {
		Log.e("urllllll", "" + url);
		// each call starts clean, so a failed call never hands back an earlier answer or flag
		is = null;
		jObj = null;
		json = "";
		netslow = null;

		// Making HTTP request
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);

			Log.e("sbbbbbgdghh", "jjjgjd" + httpPost);

			// Always a POST with no body.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.e("Error Http Response", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Log.e("sbbbbb", "jjjgjd");
			// The body is decoded as ISO-8859-1, and each line is re-joined with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				Log.e("line result", "" + line);
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();

		} catch (Exception e) {
			// Set when the body can't be read, for example when the request above failed.
			netslow = "nodata";
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		// null when the request or the parse failed
		return jObj;
	}
}
