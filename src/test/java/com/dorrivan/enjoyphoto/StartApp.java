/*
 * Launches the app as its launcher would and prints where it ends up: each screen is built from
 * the intent its predecessor started, until one starts nothing. It then waits up to about five
 * seconds for the token to be marked sent, drains one more second of main-looper time, and prints
 * whether it was sent, the front screen and its visible buttons.
 */
package com.dorrivan.enjoyphoto;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher would, under Robolectric, and prints the screen left in front. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity front = null;
		while (intent != null) {
			// Only the component's class name is read, so every intent in the chain must be
			// explicit.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			front = Robolectric.buildActivity(screen, intent).setup().get();
			intent = shadowOf(front).getNextStartedActivity();
		}
		SharedPreferences prefs = context.getSharedPreferences(PreferencesManagement.PREFS_NAME, Context.MODE_PRIVATE);
		// Fifty waits of 100 ms, idling each time so that callbacks posted to the main thread run.
		for (int i = 0; i < 50 && !prefs.contains("param_sended"); i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Registration sent to the backend: " + prefs.contains("param_sended"));
		System.out.println("In front: " + front.getClass().getName());
		printButtons(front.getWindow().getDecorView());
	}

	private static void printButtons(View view) {
		if (view instanceof Button && view.isShown()) System.out.println("  [" + ((Button) view).getText() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
		}
	}
}
