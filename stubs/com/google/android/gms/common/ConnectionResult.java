package com.google.android.gms.common;

/** Stand-in for the device's Google Play services: the result codes the app reads. */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
