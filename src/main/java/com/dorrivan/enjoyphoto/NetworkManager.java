/*
 * Answers whether the device has a connected active network; getInstance makes a new instance on
 * every call, so nothing is cached.
 */
package com.dorrivan.enjoyphoto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
	private final Context context;

	private NetworkManager(Context context) {
		this.context = context;
	}
	public static NetworkManager getInstance(Context context) {
		return new NetworkManager(context);
	}
	/** True when the active network is connected. */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network, the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
