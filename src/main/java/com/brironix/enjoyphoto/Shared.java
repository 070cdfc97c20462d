/*
 * Static helpers for the screens and a public static text field; there is no instance state.
 */
package com.brironix.enjoyphoto;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public class Shared {
	public static String text;

	/** The screen's size class, one of Configuration.SCREENLAYOUT_SIZE_*. */
	public static int getScreenSize(Context context) {
		// The mask keeps only the size bits of screenLayout and drops its other flags.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	/** Stand-in: ads are not rebuilt here, so none is shown. */
	public static void showAds(Activity activity) {
	}
}
