/*
 * Launcher screen that lists the app's stored cameras by nickname, taken from the application
 * object's DeviceList. A tap or a long press first stores the matching camera and record as the
 * app's selection. It then opens the live view or the settings screen, and both read that
 * selection; the add button opens the camera search screen.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: the stored cameras by nickname. A tap opens the live view of one, a long press its
 * settings, and the add button AddCameraActivity.
 */
public class CameraListActivity extends Activity {

	private IVTCameraApp app;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_list_layout);
		app = (IVTCameraApp) getApplication();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.bm_caream_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position, LiveViewActivity.class);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				select(position, AdvacedSetClassifyActivity.class);
				// Returning true consumes the long press, so it does not also count as a tap.
				return true;
			}
		});
		findViewById(R.id.bm_add_device_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CameraListActivity.this, AddCameraActivity.class));
			}
		});
	}

	/**
	 * The rows are rebuilt from DeviceList on every resume, so a camera added on another screen
	 * shows up on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.clear();
		for (DeviceInfo device : app.DeviceList) {
			adapter.add(device.NickName);
		}
	}

	/**
	 * One list position indexes both CameraList and DeviceList, because rows are added in
	 * DeviceList order and the app keeps the two lists parallel.
	 */
	private void select(int position, Class<?> screen) {
		app.selectedCamera = app.CameraList.get(position);
		app.selectedDevice = app.DeviceList.get(position);
		startActivity(new Intent(this, screen));
	}
}
