/*
 * SQLite store of the cameras, one row per camera in a single table created on first open. Inserts
 * and UID-keyed updates write rows. getDevices reads them back in insertion order as DeviceInfo
 * records with only UID, nickname, view account, view password and channel filled. Each public
 * method opens the database, does its work and closes it again.
 */
package com.tutk.DKSEGP2PCamLive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored cameras, one row each in the device table.
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String TABLE_DEVICE = "device";

	public DatabaseManager(Context context) {
		// Database file name and schema version 1; SQLiteOpenHelper calls onUpgrade only when this
		// number is raised above the stored one.
		super(context, "IVTCamera.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The _id column grows with each insert, which gives getDevices its ordering.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
				+ "video_quality INTEGER, camera_channel INTEGER, event_notification INTEGER, dev_type INTEGER, dev_ip TEXT, dev_port INTEGER, snapshot BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Short form: event notification, device type and port are stored as 0 and the IP as an empty
	 * string.
	 */
	public long addDevice(String nickname, String uid, String name, String pwd, String viewAccount, String viewPassword, int videoQuality, int channel) {
		return addDevice(nickname, uid, name, pwd, viewAccount, viewPassword, videoQuality, channel, 0, 0, "", 0);
	}

	public long addDevice(String nickname, String uid, String name, String pwd, String viewAccount, String viewPassword, int videoQuality, int channel,
			int eventNotification, int deviceType, String ip, int port) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("dev_uid", uid);
		values.put("dev_name", name);
		values.put("dev_pwd", pwd);
		values.put("view_acc", viewAccount);
		values.put("view_pwd", viewPassword);
		values.put("video_quality", videoQuality);
		values.put("camera_channel", channel);
		values.put("event_notification", eventNotification);
		values.put("dev_type", deviceType);
		values.put("dev_ip", ip);
		values.put("dev_port", port);
		SQLiteDatabase db = getWritableDatabase();
		// Returns the new row's _id, or -1 if the insert fails.
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	public void updateDeviceChannelByUID(String uid, int channel) {
		ContentValues values = new ContentValues();
		values.put("camera_channel", channel);
		update(uid, values);
	}

	public void updateDeviceSnapshotByUID(String uid, byte[] snapshot) {
		ContentValues values = new ContentValues();
		values.put("snapshot", snapshot);
		update(uid, values);
	}

	/**
	 * Matches dev_uid exactly, so every row with that UID is changed, and none if it is absent;
	 * only the columns in values are touched.
	 */
	private void update(String uid, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_DEVICE, values, "dev_uid = ?", new String[] { uid });
		db.close();
	}

	public List<DeviceInfo> getDevices() {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		SQLiteDatabase db = getReadableDatabase();
		// Only five columns are read, so the returned records keep Snapshot null and leave out the
		// stored quality, type, address and picture.
		Cursor cursor = db.query(TABLE_DEVICE, new String[] { "dev_uid", "dev_nickname", "view_acc", "view_pwd", "camera_channel" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			DeviceInfo device = new DeviceInfo();
			device.UID = cursor.getString(0);
			device.NickName = cursor.getString(1);
			device.View_Account = cursor.getString(2);
			device.View_Password = cursor.getString(3);
			device.ChannelIndex = cursor.getInt(4);
			devices.add(device);
		}
		cursor.close();
		db.close();
		return devices;
	}
}
