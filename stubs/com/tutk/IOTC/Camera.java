package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the camera SDK's Camera and for the camera itself (there is no camera or P2P
 * network here). It keeps the session and channel state, logs every call under the tag
 * "IOTCamera", answers the IOCtrl requests the app waits for (800 with 801, 880 with 881, 20480
 * with the time), gives plain solid frames and writes record files. A start on a connected session
 * opens every stream the camera reports; stop closes its channel, disconnect closes all. Settings, as system
 * properties: iotc.lan, the cameras a LAN search finds ("UID,IP,port;..."), and iotc.streams, how
 * many streams the camera reports (default 1).
 */
public class Camera {
	public static final int DEFAULT_AV_CHANNEL = 0;
	private static final String TAG = "IOTCamera";

	private final List<IRegisterIOTCListener> mListeners = new ArrayList<IRegisterIOTCListener>();
	private final Set<Integer> mStarted = new HashSet<Integer>();
	private final Set<Integer> mShown = new HashSet<Integer>();
	private boolean mSessionConnected;
	private FileOutputStream mRecord;

	/**
	 * Reads the cameras from the iotc.lan property instead of searching the network.
	 */
	public static st_LanSearchInfo[] SearchLAN() {
		String lan = System.getProperty("iotc.lan", "");
		Log.i(TAG, "SearchLAN " + lan);
		if (lan.length() == 0)
			return new st_LanSearchInfo[0];
		String[] entries = lan.split(";");
		st_LanSearchInfo[] result = new st_LanSearchInfo[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String[] fields = entries[i].split(",");
			result[i] = new st_LanSearchInfo();
			result[i].UID = Arrays.copyOf(fields[0].getBytes(), 21);
			result[i].IP = Arrays.copyOf(fields[1].getBytes(), 16);
			result[i].port = Integer.parseInt(fields[2]);
		}
		return result;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		Log.i(TAG, "registerIOTCListener");
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		Log.i(TAG, "unregisterIOTCListener");
		mListeners.remove(listener);
	}

	/**
	 * Marks the session connected at once, with no network and no receiveSessionInfo callback.
	 */
	public void connect(String uid) {
		Log.i(TAG, "connect " + uid);
		mSessionConnected = true;
	}

	public void disconnect() {
		Log.i(TAG, "disconnect");
		mSessionConnected = false;
		mStarted.clear();
		mShown.clear();
	}

	/**
	 * Ignores the channel, account and password: if the session is connected, it opens every
	 * reported stream, with no receiveChannelInfo callback.
	 */
	public void start(int channel, String account, String password) {
		Log.i(TAG, "start ch=" + channel + " " + account);
		for (int i = 0; mSessionConnected && i < streams(); i++)
			mStarted.add(i);
	}

	public void stop(int channel) {
		Log.i(TAG, "stop ch=" + channel);
		mStarted.remove(channel);
		mShown.remove(channel);
	}

	public boolean isSessionConnected() {
		return mSessionConnected;
	}

	public boolean isChannelConnected(int channel) {
		return mStarted.contains(channel);
	}

	public void startShow(int channel, boolean clearBuffer) {
		Log.i(TAG, "startShow ch=" + channel);
		mShown.add(channel);
	}

	public void stopShow(int channel) {
		Log.i(TAG, "stopShow ch=" + channel);
		mShown.remove(channel);
	}

	public void startListening(int channel) {
		Log.i(TAG, "startListening ch=" + channel);
	}

	public void stopListening(int channel) {
		Log.i(TAG, "stopListening ch=" + channel);
	}

	public void startSpeaking(int channel) {
		Log.i(TAG, "startSpeaking ch=" + channel);
	}

	public void stopSpeaking(int channel) {
		Log.i(TAG, "stopSpeaking ch=" + channel);
	}

	/**
	 * The SDK sends requests to the camera. Here only 800, 880 and 20480 get a reply, made at once
	 * on the caller's thread.
	 */
	public void sendIOCtrl(int channel, int type, byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
			hex.append(String.format("%02x", b));
		Log.i(TAG, "sendIOCtrl ch=" + channel + " type=" + type + " data=" + hex);
		if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ || type == 880) {
			reply(channel, type + 1, Packet.intToByteArray_Little(channel));
		} else if (type == 20480) {
			Calendar now = Calendar.getInstance();
			int[] fields = { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
					now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND) };
			byte[] time = new byte[60];
			for (int i = 0; i < fields.length; i++)
				System.arraycopy(Packet.intToByteArray_Little(fields[i]), 0, time, 36 + 4 * i, 4);
			reply(channel, type, time);
		}
	}

	private void reply(int channel, int type, byte[] data) {
		for (IRegisterIOTCListener listener : new ArrayList<IRegisterIOTCListener>(mListeners))
			listener.receiveIOCtrlData(this, channel, type, data);
	}

	private static int streams() {
		return Integer.getInteger("iotc.streams", 1);
	}

	public boolean getMultiStreamSupported(int channel) {
		return streams() > 1;
	}

	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		AVIOCTRLDEFs.SStreamDef[] result = new AVIOCTRLDEFs.SStreamDef[streams()];
		for (int i = 0; i < result.length; i++)
			result[i] = new AVIOCTRLDEFs.SStreamDef(i, i);
		return result;
	}

	public boolean getAudioInSupported(int channel) {
		return true;
	}

	public boolean getAudioOutSupported(int channel) {
		return true;
	}

	/**
	 * Returns a new solid 640x360 frame, not a decoded one, or null unless the channel is started
	 * and shown.
	 */
	public Bitmap Snapshot(int channel) {
		Log.i(TAG, "Snapshot ch=" + channel);
		if (!mStarted.contains(channel) || !mShown.contains(channel))
			return null;
		Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff336699);
		return frame;
	}

	public boolean startRecord(String folder, boolean audio) {
		Log.i(TAG, "startRecord " + folder + " audio=" + audio);
		try {
			mRecord = new FileOutputStream(new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean stopRecord() {
		Log.i(TAG, "stopRecord");
		if (mRecord == null)
			return false;
		try {
			mRecord.close();
		} catch (IOException e) {
			Log.e(TAG, "stopRecord", e);
		}
		mRecord = null;
		return true;
	}

	public boolean isRecord() {
		return mRecord != null;
	}
}
