/*
 * Wraps ConnectivityManager so each screen can ask, before a request, whether the active network
 * is connected.
 */
package com.example.ease_my_life;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Every screen's check before a request: true when the active network is connected.
public class Network_Check
{
	private Context context;

	public Network_Check(Context context)
	{
		this.context = context;
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}
}
