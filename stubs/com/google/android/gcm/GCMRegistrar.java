package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google's push-service client (the service isn't here): the registration id is the
 * one kept in the app's preferences, and a registration request reaches no service, so the app
 * stays unregistered.
 */
public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		Log.w(TAG, "push service absent: not registered");
	}
}
