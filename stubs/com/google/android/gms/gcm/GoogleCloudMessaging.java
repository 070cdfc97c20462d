package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** Stand-in for the device's push messaging service: it hands out a new registration token each time. */
public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
		// A random UUID here; the library registers online.
		return UUID.randomUUID().toString();
	}
}
