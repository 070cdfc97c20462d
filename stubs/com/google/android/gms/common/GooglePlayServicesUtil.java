package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** Stand-in for the device's Google Play services, which here are always available. */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here; the library checks the device.
		return ConnectionResult.SUCCESS;
	}
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new Dialog(activity);
	}
}
