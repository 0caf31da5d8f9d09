// Stand-in for Google Play services' GoogleCloudMessaging: register answers a new local
// registration id made from the sender ids and a random UUID; no server is asked.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("No sender id");
		}
		return String.join("-", senderIds) + "-" + UUID.randomUUID();
	}
}
