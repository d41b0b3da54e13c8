/*
 * Collects a camera UID, name and security code, then stores the camera and announces it to the
 * rest of the app. The OK button and the dialog listener both send message 0 to the main-thread
 * handler, which reads the three fields and runs addCaream. After the checks, a duplicate test
 * against app.CameraList and a database insert, addCaream finishes the activity. It then sends an
 * "add_device_broadcast" limited to this package that carries the stored values. The IOTC
 * callbacks also forward result codes or IO-control types as message codes, and a code of 0 from
 * them starts the same add path.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class AddDeviceActivity extends Activity implements IRegisterIOTCListener{
	
	private TextView titleTxt;
	private EditText uidEdit;
	private EditText cameraNameEdit;
	private EditText pwEdit;
	private Button leftBt;
	private Button rightBt;
	private MyCamera camera;
	
	/**
	 * Only message code 0 does anything; it reads the current text of the three fields at handling
	 * time, so the latest edits are used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				addCaream(uidEdit.getText().toString(), cameraNameEdit.getText().toString(), pwEdit.getText().toString());
				break;

			default: {
				break;
			}
			}
		}
	};
	
	/**
	 * The positive button goes through the same message 0 as the OK button, so both routes share
	 * one code path.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				
				handler.sendEmptyMessage(0);
			}
				break;
			default: {
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_add_device_layout1);
		initView();
		// String.valueOf turns a missing "uid" extra into the text "null", so the field is never
		// left empty by a null extra.
		uidEdit.setText(String.valueOf(getIntent().getStringExtra("uid")));
	}
	
	private void initView(){
		
		titleTxt = (TextView)findViewById(R.id.bm_title_text);
		uidEdit = (EditText)findViewById(R.id.camera_name);
		cameraNameEdit = (EditText)findViewById(R.id.etUserName);
		pwEdit = (EditText)findViewById(R.id.etPassWord);
		leftBt = (Button)findViewById(R.id.bm_left_bt);
		rightBt = (Button)findViewById(R.id.bm_right_bt);
		
		leftBt.setVisibility(View.VISIBLE);
		rightBt.setVisibility(View.VISIBLE);
		
		titleTxt.setText(R.string.ivt_addcamera_text);
		leftBt.setText(R.string.cancel);
		rightBt.setText(R.string.ok);
		
		leftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddDeviceActivity.this.finish();
			}
		});
		
		rightBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * Uses the same check order as AddCameraActivity.addCaream: name, empty UID, a UID of exactly
	 * 20 characters, then password; each failure shows an alert and leaves the form open.
	 */
	private void addCaream(String UID, String name, String passwd) {
		int video_quality = 3;
		int channel = 0;
		if (name.length() == 0) {
			Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
		} else if (UID.length() == 0) {
			Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
		}else if (UID.length() != 20) {
			Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
		}
		else if (passwd.length() == 0) {
			Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
		}
		else {
			boolean isDup = false;
			IVTCameraApp app = (IVTCameraApp)getApplication();
			for(MyCamera c : app.CameraList){
				if(UID.equalsIgnoreCase(c.getUID())){
					isDup = true;
					break;
				}
			}
			if(isDup) {
				Utils.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
				return;
			}
			DatabaseManager dbManager = new DatabaseManager(this);
			// On -1 the insert failed: a failure toast is shown and the activity stays open so the
			// user can retry.
			long db_id = dbManager.addDevice(name, UID, "","", "admin", passwd, video_quality, channel);
			if(db_id == -1) {
				Toast.makeText(this, getText(R.string.tips_add_camera_failure).toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(this, getText(R.string.tips_add_camera_ok).toString(),
					Toast.LENGTH_SHORT).show();
			// The broadcast mirrors the stored row: device name and password are empty, the view
			// account is "admin", and the security code goes in view_pwd.
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putLong("db_id", db_id);
			b.putString("dev_nickname", name);
			b.putString("dev_uid", UID);
			b.putString("dev_name", "");
			b.putString("dev_pwd", "");
			b.putString("view_acc", "admin");
			b.putString("view_pwd", passwd);
			b.putInt("video_quality", video_quality);
			b.putInt("camera_channel", channel);
			
			intent.putExtras(b);
			intent.setAction("add_device_broadcast");
			// Setting the package restricts delivery to receivers inside this app.
			intent.setPackage(getPackageName());
			// finish only schedules the close, so the broadcast and transition below still run.
			finish();
			sendBroadcast(intent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	}
	

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	/**
	 * Forwards only for the exact instance held in the camera field; the result code becomes the
	 * message code, so a code of 0 starts addCaream.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if(this.camera != camera) return;
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if(this.camera != camera) return;
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		handler.sendMessage(msg);
	}

	/**
	 * The camera is cast to MyCamera with no type check; the handler acts only on msg.what, so the
	 * bundle is not read there.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
