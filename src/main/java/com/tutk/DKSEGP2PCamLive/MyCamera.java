package com.tutk.DKSEGP2PCamLive;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * A camera of the app: its UID, an id of this object, and the audio mode it was left in.
 */
public class MyCamera extends Camera {
	public int LastAudioMode;
	private String mUID;
	private String mUUID = UUID.randomUUID().toString();

	public MyCamera(String uid) {
		mUID = uid;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}
}
