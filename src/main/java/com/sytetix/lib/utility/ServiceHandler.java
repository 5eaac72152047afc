/*
 * Joins the pairs into a form body, URL-encoding each value and sending a null value as empty;
 * names are not encoded. With POST the body is written to the connection as a form, and any other
 * method sends a GET. The answer's lines are joined and trimmed. Any exception prints its trace
 * and leaves the result null.
 */
package com.sytetix.lib.utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

// Posts name-value pairs to a web service and returns the body of its answer (null when the call fails).
public class ServiceHandler
{
	public final static int POST = 2;

	public String makeServiceCall(String url, int method, List<NameValuePair> params)
	{
		String response = null;
		StringBuilder data = new StringBuilder();
		for (NameValuePair pair : params) {
			if (data.length() > 0) {
				data.append("&");
			}
			// For example, ("id","7") and ("q","a b") give "id=7&q=a+b".
			data.append(pair.getName() + "=" + URLEncoder.encode(ServiceUtility.chkNull(pair.getValue()).toString()));
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod(method == POST ? "POST" : "GET");
			if (method == POST) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
				wr.write(data.toString());
				wr.flush();
				wr.close();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				// readLine drops line ends, so one is added back after each line and the trim
				// removes the last.
				sb.append(line + "\n");
			}
			response = sb.toString().trim();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
