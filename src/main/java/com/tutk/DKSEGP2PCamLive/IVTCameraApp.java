package com.tutk.DKSEGP2PCamLive;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stored cameras (CameraList and, at the same positions, their records in DeviceList)
 * and the one the user selected. A camera added by AddDeviceActivity joins them through the
 * "add_device_broadcast".
 */
public class IVTCameraApp extends Application {

	public List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	public MyCamera selectedCamera;
	public DeviceInfo selectedDevice;

	@Override
	public void onCreate() {
		super.onCreate();
		for (DeviceInfo device : new DatabaseManager(this).getDevices()) {
			addDevice(device);
		}
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DeviceInfo device = new DeviceInfo();
				device.UID = intent.getStringExtra("dev_uid");
				device.NickName = intent.getStringExtra("dev_nickname");
				device.View_Account = intent.getStringExtra("view_acc");
				device.View_Password = intent.getStringExtra("view_pwd");
				device.ChannelIndex = intent.getIntExtra("camera_channel", 0);
				addDevice(device);
			}
		}, new IntentFilter("add_device_broadcast"));
	}

	private void addDevice(DeviceInfo device) {
		DeviceList.add(device);
		CameraList.add(new MyCamera(device.UID));
	}
}
