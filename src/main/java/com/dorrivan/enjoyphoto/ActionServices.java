/*
 * A started Service that does no work and can't be bound, because onBind returns null;
 * screenHeight is a static field open to any class.
 */
package com.dorrivan.enjoyphoto;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the service that shows the ad overlay fed by the ad settings
 * (param_ads_unit, param_width). Ads are not rebuilt here: it shows nothing.
 */
public class ActionServices extends Service {
	public static int screenHeight;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
