/*
 * Robolectric tests of ActionActivity, the launch screen, which stores ad and screen settings,
 * starts ActionServices, opens Welcome and registers a push token with the account backend. A
 * proxy setting sends every HTTP request to an AccountServer on a free local port, and the tests
 * check the tokens it records.
 */
package com.dorrivan.enjoyphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;

import com.brironix.enjoyphoto.Welcome;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The file PreferencesManagement writes, read directly.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences(PreferencesManagement.PREFS_NAME, Context.MODE_PRIVATE);
	private AccountServer backend;

	@Before
	public void setUp() throws Exception {
		// This way the POST completes during launch, before any assertion runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the background work runs in turn
		// Port 0 lets the system pick a free port.
		backend = new AccountServer(0);
		proxyTo(backend.server);
	}

	@After
	public void tearDown() {
		backend.server.stop(0);
		System.setProperty("http.proxyPort", "8080");
	}

	private static void proxyTo(HttpServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// HttpURLConnection reads these properties, so requests to any http host go to the local
		// server instead.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Launches the app as its launcher does, checks that Welcome opens, and returns the launcher activity. */
	private ActionActivity launch() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActionActivity activity = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
		// Runs the main-looper work queued during setup before Welcome's start is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(Welcome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		return activity;
	}

	@Test
	public void launchStoresSettingsStartsTheServiceAndOpensWelcome() {
		ActionActivity activity = launch();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		assertEquals(size.y, prefs.getInt("param_screenwidth", -1));
		assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", prefs.getString("param_ads_unit", null));
		assertEquals(10, prefs.getInt("param_width", -1));
		assertEquals(ActionServices.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertFalse(activity.isFinishing());
		// ActionActivity finishes on its own within 100 ms of main-looper time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstLaunchRegistersAndSendsTheToken() {
		launch();
		String token = prefs.getString("param_device_token", null);
		// The backend holds exactly the locally stored token, under the app id EnjoyPhoto.
		assertEquals(Set.of(token), backend.accounts.get("EnjoyPhoto"));
		assertTrue(prefs.getBoolean("param_sended", false));
	}

	@Test
	public void storedSettingsAreKeptAndTheTokenSentAgain() {
		prefs.edit().putString("param_ads_unit", "ca-app-pub-1/2").putString("param_device_token", "stored-token").commit();
		launch();
		assertEquals("ca-app-pub-1/2", prefs.getString("param_ads_unit", null));
		// Stored settings are left alone, so the default param_width is never written, and the
		// stored token is sent rather than registered anew.
		assertFalse(prefs.contains("param_width"));
		assertEquals("stored-token", prefs.getString("param_device_token", null));
		assertEquals(Set.of("stored-token"), backend.accounts.get("EnjoyPhoto"));
		assertTrue(prefs.getBoolean("param_sended", false));
	}

	@Test
	public void aBackendErrorOrSilenceLeavesTheTokenUnsent() throws Exception {
		// Answers 500 with no body on every path; the second launch, after stop, can't connect at
		// all.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		proxyTo(failing);
		launch();
		failing.stop(0);
		launch();
		// The registered token stays stored although neither send succeeded, and param_sended is
		// never written.
		assertNotNull(prefs.getString("param_device_token", null));
		assertFalse(prefs.contains("param_sended"));
	}

	@Test
	public void withoutANetworkNothingIsRegisteredOrSent() {
		// With no active network, launch neither registers a token nor reaches the backend.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		assertNull(prefs.getString("param_device_token", null));
		assertTrue(backend.accounts.isEmpty());
	}
}
