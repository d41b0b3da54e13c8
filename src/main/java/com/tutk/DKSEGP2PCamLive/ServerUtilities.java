/*
 * Posts one push registration, made of the registration id, a type and the camera UID, to the
 * server address held in a string resource.
 */
package com.tutk.DKSEGP2PCamLive;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers a camera for push messages with the app's server (R.string.push_server_url).
 */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";

	public static void register(Context context, String regId, int type, String uid) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.push_server_url)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			// Form-encoded body: regId and uid are URL-encoded, and type is sent as a plain
			// number.
			out.write(("regId=" + URLEncoder.encode(regId, "UTF-8") + "&type=" + type + "&uid=" + URLEncoder.encode(uid, "UTF-8")).getBytes("UTF-8"));
			out.close();
			Log.i(TAG, "register " + uid + ": " + conn.getResponseCode());
			conn.disconnect();
		} catch (IOException e) {
			// An I/O failure is only logged, and the method returns normally either way.
			Log.e(TAG, "register " + uid + " failed", e);
		}
	}
}
