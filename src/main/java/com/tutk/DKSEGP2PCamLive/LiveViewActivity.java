/*
 * Shows live video from the camera and device held on the application object, and turns the
 * screen's buttons into camera commands: snapshots, recordings, preset points, stream, quality and
 * flip settings, channel changes and audio modes. Camera callbacks arrive through the
 * IRegisterIOTCListener methods. Each wraps a result code or I/O control reply in a Message and
 * posts it to the handler, whose switch reconnects the session or shows the device time on the
 * main thread. onPause stops show and audio and detaches the Monitor; onResume reattaches and
 * restarts them, with mIsListening and mIsSpeaking carrying the audio mode across. The back key
 * runs quit, which saves the channel and a last snapshot to the database before finishing.
 */
package com.tutk.DKSEGP2PCamLive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class LiveViewActivity extends Activity implements IRegisterIOTCListener{
	/**
	 * Message code that makes the handler show the snapshot-saved toast.
	 */
	private static final int STS_SNAPSHOT_SCANED = 98;
	/**
	 * Message code receiveFrameInfo posts for each frame-info callback on the shown channel; its
	 * bundle carries only the channel number.
	 */
	private final static int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	/**
	 * Video view bound to the camera. It is replaced each time a layout is set, so the old one is
	 * detached before the new one is looked up.
	 */
	private Monitor monitor = null;

	/**
	 * Audio mode flags. changeAudio sets them as a pair so at most one is true, and onResume,
	 * changeChannel, the reconnect cases and quit read them to restore or save the mode.
	 */
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;

	private IVTCameraApp app ;
	private BitmapDrawable bg;
	private BitmapDrawable bgSplit;
	private int musicStutas = -1;

	private TextView timeView;
	private ImageView audioBt;
	private ImageView talkBt;
	private ImageView snapshot,photograph,recordfile,recordvideo,videoquality,lookmode,resolution;
	private ImageView setPoint,gotoPoint;
	
	private ImageView viewav;
	private TextView nickname, title;
	private PopupWindow popupWindow;
	private static final int REQUEST_CODE_ALBUM = 99; 
	/**
	 * Size of the last frame seen on the shown channel, updated by receiveFrameData only when a
	 * frame's size differs.
	 */
	private int mVideoWidth, mVideoHeight;
	/**
	 * Which action the preset popup performs: 1 stores a preset, 2 goes to one. The initial 0
	 * makes setPointOrGotoPoint send nothing.
	 */
	private int type;
	private Button rightBt ;
	
	/**
	 * Menu id passed to IconContextMenu. The item ids 1 to 4 below become flip values 0 to 3
	 * through lookmode(menuId - 1).
	 */
	private final int LOOKMODE_MENU_ID = 1;
	private IconContextMenu iconLookModeMenu = null;
	private static final int OPT_MENU_ITEM_NORMAL = 1;
	private static final int OPT_MENU_ITEM_FLIP = 2;
	private static final int OPT_MENU_ITEM_VERTICAL = 3;
	private static final int OPT_MENU_ITEM_FLIPVERTICAL = 4;
	
	/**
	 * Item ids of the resolution menu. initResolutionMenu maps them to the stream values 1, 2 and
	 * 4 rather than sending the ids themselves.
	 */
	private final int RESOLUTION_MENU_ID = 2;
	private IconContextMenu iconResolutionMenu = null;
	private static final int OPT_MENU_ITEM_1280x720 = 1;
	private static final int OPT_MENU_ITEM_640x368 = 2;
	private static final int OPT_MENU_ITEM_320x176 = 3;
	
	/**
	 * Item ids of the quality menu, which initVideoQualityMenu maps to 4, 7 and 1.
	 */
	private final int VIDEOQUALITY_MENU_ID = 3;
	private IconContextMenu iconVideoQualityMenu = null;
	private static final int OPT_MENU_ITEM_V1 = 1;
	private static final int OPT_MENU_ITEM_V2 = 2;
	private static final int OPT_MENU_ITEM_V3 = 3;
	
	/**
	 * Buttons of the preset popup, looked up again in each new layout that showPopupWindow
	 * inflates; button n sends preset n.
	 */
	private Button onePointBtn;
	private Button twoPointBtn;
	private Button threePointBtn;
	private Button fourPointBtn;
	private Button fivePointBtn;
	private Button sixPointBtn;
	private Button sevenPointBtn;
	private Button eightPointBtn;
	private Button ninePointBtn;
	private Button tenPointBtn;
	private Button elevenPointBtn;
	private Button twelvePointBtn;
	private Button thirteenPointBtn;
	private Button fourteenPointBtn;
	private Button fifteenPointBtn;

	/**
	 * Built with the activity on the main thread, so its cases may touch views. msg.what is a
	 * session result, a channel result or an I/O control type, and all three share one number
	 * space. Only messages from receiveIOCtrlData carry a data array; the others leave data null.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			// Null unless the message came from receiveIOCtrlData; only the time case reads it.
			byte[] data = bundle.getByteArray("data");

			switch(msg.what){
			// 881 and 801 both rebuild the session: disconnect, issue the same three requests as
			// onCreate, reconnect, start, show ChannelIndex and restore the audio mode from the flags.
			case 881:
			case 801: // reconnect the session
				app.selectedCamera.disconnect();
				// Device info, stream list and audio format are requested before connect. The time
				// request that onCreate sends is not repeated here.
				app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				app.selectedCamera.connect(app.selectedDevice.UID);
				app.selectedCamera.start( Camera.DEFAULT_AV_CHANNEL, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
				// Passes true to startShow, where onResume, changeChannel and case 6 pass false.
				app.selectedCamera.startShow(app.selectedDevice.ChannelIndex, true);
				if (mIsListening)
					app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
				if (mIsSpeaking)
					app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
				break;
			case STS_SNAPSHOT_SCANED:
				Toast.makeText(LiveViewActivity.this, LiveViewActivity.this.getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
				break;
            case 6:// reconnect and restart the stream
                // Unlike case 801, this first stops speaking, listening, show and the channel,
                // connects before sending the requests, and passes false to startShow.
                if(app.selectedCamera != null){
                    app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
                    app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
                    app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);
                    app.selectedCamera.stop(app.selectedDevice.ChannelIndex);
                    app.selectedCamera.disconnect();
                    app.selectedCamera.connect(app.selectedDevice.UID);
                    app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    app.selectedCamera.start( Camera.DEFAULT_AV_CHANNEL, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
                    app.selectedCamera.startShow(app.selectedDevice.ChannelIndex, false);

                    if (mIsListening) {
                        app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
                    }

                    if (mIsSpeaking) {
                        app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
                    }
                }

                break;
			case 20480: // device time response
				// Six little-endian 4-byte ints start at offset 36 in the order year, month, day,
				// hour, minute, second, so the reply must hold at least 60 bytes. Bytes 0C 00 00
				// 00 at offset 40 read as month 12.
				System.out.println("   data " + data.length);
				int year = Packet.byteArrayToInt_Little(data, 36);
				int month = Packet.byteArrayToInt_Little(data, 40);
				int day = Packet.byteArrayToInt_Little(data, 44);
				int hour = Packet.byteArrayToInt_Little(data, 48);
				int minute = Packet.byteArrayToInt_Little(data, 52);
				int second = Packet.byteArrayToInt_Little(data, 56);				
				if( timeView != null) {
					// Fields are joined with '-' and no padding, so a month of 3 shows as "3", not
					// "03".
					timeView.setText(year + "-" + month + "-" + day + "-" + hour + "-" + minute + "-" + second);
					timeView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private int recordStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before any content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This portrait layout is replaced at once by the orientation branch below, which sets a
		// layout again and binds the Monitor.
		setContentView(R.layout.live_view_portrait_layout);
		app = (IVTCameraApp) getApplication();
		bg = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped);
		bgSplit = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped_split_img);

		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	 	// Rotation 0 or 180 takes the portrait setup, and 90 or 270 the landscape one.
	 	switch(display.getOrientation()) { 
		 	case Surface.ROTATION_0: 
		 	case Surface.ROTATION_180:
		 		setupViewInPortraitLayout();
		    break; 
		    case Surface.ROTATION_90: 
		    case Surface.ROTATION_270:
		    	setupViewInLandscapeLayout();
			break;    
	 	}
		// With no selected camera the layout is shown, but the activity registers for nothing and
		// sends nothing.
		if (app.selectedCamera != null) {
			app.selectedCamera.registerIOTCListener(this);
			// Requests, connect and start run only when the session is down; an already connected
			// session is reused as it is. The reply to the 20480 request comes back through
			// receiveIOCtrlData into the handler's time case.
			if (!app.selectedCamera.isSessionConnected()) {
				app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL ,20480, AVIOCTRLDEFs.SMsgAVIoctrlGetTimeReq.parseContent());
				app.selectedCamera.connect(app.selectedDevice.UID);
				app.selectedCamera.start( Camera.DEFAULT_AV_CHANNEL, app.selectedDevice.View_Account, app.selectedDevice.View_Password);
			}
		}
	}

	/**
	 * Binds the portrait layout's views to fields and routes every button to listener. Only
	 * setupViewInPortraitLayout calls it, so after a landscape setup these fields still point at
	 * the previous portrait views, or stay null if no portrait setup ran.
	 */
	private void initView(){
		title = (TextView) findViewById(R.id.bm_title_text);
		timeView = (TextView) findViewById(R.id.bm_time_text);
		rightBt = (Button) findViewById(R.id.bm_right_bt);
		nickname = (TextView) findViewById(R.id.caream_nickname);
		snapshot = (ImageView) findViewById(R.id.snapshot);
		photograph = (ImageView) findViewById(R.id.photograph);
		setPoint = (ImageView) findViewById(R.id.SetPoint);
		gotoPoint = (ImageView) findViewById(R.id.GotoPoint);
		recordvideo = (ImageView) findViewById(R.id.recordvideo);
		recordfile = (ImageView) findViewById(R.id.recordfile);
		resolution = (ImageView) findViewById(R.id.resolution);
		videoquality = (ImageView) findViewById(R.id.videoquality);
		lookmode = (ImageView) findViewById(R.id.lookmode);
		audioBt = (ImageView) findViewById(R.id.bm_audio);
		talkBt = (ImageView) findViewById(R.id.bm_talk);
		monitor = (Monitor) findViewById(R.id.monitor);
		viewav = (ImageView) findViewById(R.id.camera_av);

		title.setText(app.selectedDevice.NickName);
		setPoint.setOnClickListener(listener);
		gotoPoint.setOnClickListener(listener);
		snapshot.setOnClickListener(listener);
		photograph.setOnClickListener(listener);
		recordvideo.setOnClickListener(listener);
		recordfile.setOnClickListener(listener);
		audioBt.setOnClickListener(listener);
		talkBt.setOnClickListener(listener);
		viewav.setOnClickListener(listener);
		resolution.setOnClickListener(listener);
		videoquality.setOnClickListener(listener);
		lookmode.setOnClickListener(listener);
		rightBt.setOnClickListener(listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Speaking and listening are stopped before the show, and the Monitor is detached, so
		// nothing plays while paused. The audio flags are kept so that onResume can restore them.
		if(app.selectedCamera != null){
			app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);
		}
		if(monitor != null)
			monitor.deattachCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The channel button appears, labelled CH, only when the camera supports multiple streams
		// and reports more than one. rightBt is null when only a landscape layout has been set.
		if(app.selectedCamera != null && app.selectedCamera.getMultiStreamSupported(Camera.DEFAULT_AV_CHANNEL) && 
				rightBt != null &&
				app.selectedCamera.getSupportedStream().length > 1) {
			rightBt.setVisibility(View.VISIBLE);
			rightBt.setText("CH");
		}

		if(monitor != null)
			monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);

		// Show restarts on every resume, and audio restarts only in the mode the flags last held.
		if (app.selectedCamera != null) {
			app.selectedCamera.startShow(app.selectedDevice.ChannelIndex, false);
			if (mIsListening) {
				app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
			}

			if (mIsSpeaking) {
				app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
			}
		}
	}

	/**
	 * Sends one PTZ command for preset val, 1 to 15 from the popup. type chooses between command
	 * byte 10 (store) and 12 (go to), and any other type sends nothing. app.selectedCamera must be
	 * non-null.
	 */
	private void setPointOrGotoPoint(int val){	
		if (type == 1) {
			// store preset point
			app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
			     AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)10,
			     (byte)8,(byte)val,(byte)0, (byte)0, (byte)0));
		} else if (type == 2) {
			// go to preset point
			app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, 
			     AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)12,
					(byte)8, (byte)val,(byte)0, (byte)0, (byte)0));
		}
	}
	
	/**
	 * Counts only frames from the selected camera on the shown channel, and updates the size
	 * fields only when a frame differs from the last one.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if(app.selectedCamera == camera && avChannel == app.selectedDevice.ChannelIndex){
			if(bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight){
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();
			}
		}
	}

	/**
	 * The frame statistics are dropped; only the channel number is posted, under
	 * STS_CHANGE_CHANNEL_STREAMINFO.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		if(app.selectedCamera == camera && avChannel == app.selectedDevice.ChannelIndex){
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);

			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts resultCode as msg.what when the callback comes from the selected camera on the shown
	 * channel.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if(app.selectedCamera == camera && avChannel == app.selectedDevice.ChannelIndex){
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);

			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		// A result of 2 from the selected camera also posts an empty message 0, on any channel.
		// For the shown channel two messages therefore arrive: 2, then 0.
		if(app.selectedCamera == camera && resultCode == 2){
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Posts the session result code with an empty bundle, so a code such as 6 or 801 reaches the
	 * reconnect cases with no data.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if(app.selectedCamera == camera) {			
			Bundle bundle = new Bundle();

			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Every I/O control reply from the selected camera is posted with its type as msg.what and its
	 * payload under "data". This is how the 20480 reply reaches the time case.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if(app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}


	private void setupViewInPortraitLayout(){
		// Keeps the screen on and goes full screen, then swaps in the portrait layout and rebinds
		// its views.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.live_view_portrait_layout);
		initView();
		// Before Ice Cream Sandwich the striped backgrounds are set to repeat in both directions;
		// from that version on they are left as loaded.
		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			bg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			bgSplit.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		}

		nickname.setText(app.selectedDevice.NickName);

		// setContentView has replaced the views, so the old Monitor is detached before the new one
		// is found in this layout and attached to the shown channel.
		if(monitor != null)
			monitor.deattachCamera();

		monitor = (Monitor) findViewById(R.id.monitor);
		monitor.setMaxZoom(3.0f);
		monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
	}

	private void setupViewInLandscapeLayout(){
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Unlike the portrait setup, this does not call initView, so buttons and text views are
		// not rebound to the landscape layout.
		setContentView(R.layout.live_view_landscape);

		
		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			bg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			bgSplit.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		}

		if(monitor  != null)
			monitor.deattachCamera();

		// Zoom is capped at 3.0 in both layouts.
		monitor = (Monitor) findViewById(R.id.monitor);
		monitor.setMaxZoom(3.0f);
		monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
	}

	/**
	 * DstDir must begin and end with '/': "/Snapshot/" plus UID gives "<storage>/Snapshot/<UID>".
	 */
	private File GetFileFold(String DstDir,final String UID) {
		File Fubfolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DstDir+UID);
		return Fubfolder;
	}

	private void viewSnapshots() {
		// The Monitor is detached before the gallery opens. The gallery is started with plain
		// startActivity, so the reattach on return comes from onResume.
		if( monitor != null) {
			monitor.deattachCamera();
		}

		File store = GetFileFold("/Snapshot/",app.selectedDevice.UID);
		// list returns null when the folder is missing. That case and an empty folder both end in
		// the no-snapshot toast.
		String arrFiles[] = store.list();
		if( arrFiles != null && arrFiles.length > 0) {
			// The last name in the list is the one scanned. File.list promises no order, so which
			// file this is depends on the file system.
			String strImageFile = store.getAbsolutePath() + "/" + arrFiles[arrFiles.length - 1];
			MediaScannerConnection.scanFile(
					LiveViewActivity.this,
					new String[] { strImageFile }, 
					new String[] { "image/*" },
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

			// The gallery receives the UID under "snap" and the folder path under "images_path".
			Intent i = new Intent(LiveViewActivity.this, GridViewGalleryActivity1.class);
			i.putExtra("snap", app.selectedDevice.UID);
			i.putExtra("images_path", store.getAbsolutePath());
			startActivity(i);
		} else {
			String strMsg = getText(R.string.tips_no_snapshot_found).toString(); 
			Toast.makeText(LiveViewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
		}
	}
	private void photograph() {
		// With no camera or an unconnected channel this returns at once, without a toast.
		if( app.selectedCamera == null || !app.selectedCamera.isChannelConnected(app.selectedDevice.ChannelIndex) )
			return;

		if(!isSDCardValid()){
			Toast.makeText(LiveViewActivity.this, getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
			return;
		}

		// mkdir
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
		File mediaStorageUIDDir = new File(mediaStorageDir.getAbsolutePath() + "/" + app.selectedDevice.UID);

		// mkdir failures are ignored. If either folder cannot be made, opening the file in
		// saveImage throws, and the failure toast shows.
		if (! mediaStorageDir.exists()){
			try
			{
				mediaStorageDir.mkdir();
			}catch (SecurityException ex){}
		}
		if (! mediaStorageUIDDir.exists()){
			try
			{
				mediaStorageUIDDir.mkdir();
			}catch (SecurityException ex){}
		}

		// The name comes from getFileNameWithTime, such as IMG_<year>0307_140509.jpg. Two shots
		// within one second get the same name, and the second overwrites the first.
		String path = mediaStorageUIDDir.getAbsoluteFile() + "/" + getFileNameWithTime("IMG_",".jpg");

		Bitmap mBitmap = null;
		// A null bitmap from Snapshot leads to the failure toast.
		if(app.selectedCamera != null) 
			mBitmap = app.selectedCamera.Snapshot(app.selectedDevice.ChannelIndex);
		if (mBitmap != null && saveImage(path, mBitmap))
		{
			Toast.makeText(LiveViewActivity.this, getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
			// This scan is in addition to the MediaStore row that saveImage inserts; its callback
			// only logs the path and the uri.
			MediaScannerConnection.scanFile(
					LiveViewActivity.this,
					new String[] { path }, 
					new String[] { "image/*" },
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path,Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});
		} else {
			Toast.makeText(LiveViewActivity.this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Stops the show, then sends the stream-control request for the shown channel with val, which
	 * is 1, 2 or 4 from the resolution menu. This method does not restart the show; startShow is
	 * called from onResume, changeChannel and the handler's reconnect cases.
	 */
	private void resolution(int val){

	    app.selectedCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(app.selectedDevice.ChannelIndex, (byte)val));	
	}
	
	/**
	 * Same sequence as resolution, but the same stream-control payload goes out as I/O control
	 * type 880. val is 4, 7 or 1 from the quality menu.
	 */
	private void setVideoQuality(int val){

	    app.selectedCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 880,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(app.selectedDevice.ChannelIndex, (byte)val));		
	}
	
	/**
	 * Sends the flip mode, 0 to 3 from the look-mode menu, as type 880 with a video-mode payload,
	 * without stopping the show.
	 */
	private void lookmode(int val) {
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 880, 
			AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(app.selectedDevice.ChannelIndex,(byte)val));
	}

	private void recordvideo(){
		// Unlike photograph, a missing camera or an unconnected channel shows the unknown-device
		// toast here.
		if(app.selectedCamera == null || !app.selectedCamera.isChannelConnected(app.selectedDevice.ChannelIndex)){
			String strMsg = getText(R.string.connstus_unknown_device).toString();
			Toast.makeText(LiveViewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if(!isSDCardValid()) {
			Toast.makeText(LiveViewActivity.this, getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
			return;
		}

		// mkdir
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoRecord/");
		File mediaStorageUIDDir = new File(mediaStorageDir.getAbsolutePath() + "/" + app.selectedDevice.UID);

		if (! mediaStorageDir.exists()) {
			try
			{
				mediaStorageDir.mkdir();
			} catch (SecurityException ex) {}
		}

		if (! mediaStorageUIDDir.exists()){
			try
			{
				mediaStorageUIDDir.mkdir();
			} catch (SecurityException ex) {}
		}	

		// Recording gets the UID folder with a trailing '/'; the file name inside it is left to
		// startRecord.
		String strPath = mediaStorageUIDDir.getAbsolutePath() + "/";
		boolean bRet = false;
		// Recording toggles, so pressing the same button while recording stops it. The failure
		// toast shows whenever the call that ran returned false.
		if( app.selectedCamera != null)
			bRet = Recording(strPath, true);
		if(!bRet) {
			Toast.makeText(LiveViewActivity.this, getText(R.string.tips_record_failed), Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Works like viewSnapshots for the VideoRecord/<UID> folder, and opens RecordFileListActivity
	 * with the folder path under "record_path".
	 */
	private void recordfile() {
		if( monitor != null) {
			monitor.deattachCamera();
		}

		File store = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoRecord/" + app.selectedDevice.UID);
		String arrFiles[] = store.list();
		if (arrFiles != null && arrFiles.length > 0) {
			String strImageFile = store.getAbsolutePath() + "/" + arrFiles[arrFiles.length - 1];
			MediaScannerConnection.scanFile(
					LiveViewActivity.this,
					new String[] { strImageFile }, 
					new String[] { "image/*" },
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

			Intent i = new Intent(LiveViewActivity.this, RecordFileListActivity.class );
			i.putExtra("snap", app.selectedDevice.UID);
			i.putExtra("record_path",store.getAbsolutePath());
			LiveViewActivity.this.startActivity(i);
		} else {
			String strMsg = getText(R.string.tips_no_record_found).toString(); 
			Toast.makeText(LiveViewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts recording into strPath when the camera is not recording and stops it when it is,
	 * showing the matching toast before the call. Returns that call's result, or false with no
	 * camera. bRecord is passed straight to startRecord.
	 */
	private boolean Recording(String strPath, boolean bRecord) {
		boolean bRet = false;
		if(app.selectedCamera != null) {
			if(!app.selectedCamera.isRecord()) {
				String strMsg = getText(R.string.tips_record_start).toString();
				Toast.makeText(LiveViewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				bRet = app.selectedCamera.startRecord(strPath,bRecord);
			} else {
				Toast.makeText(LiveViewActivity.this, R.string.tips_record_stop, Toast.LENGTH_SHORT).show();

				bRet = app.selectedCamera.stopRecord();
			}
		}
		return bRet;
	}

	/**
	 * True only in the MEDIA_MOUNTED state, so a read-only mount counts as not valid.
	 */
	private static boolean isSDCardValid()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	}

	/**
	 * Builds Type + yyyyMMdd_HHmmss + suffix from the current local time, padding each field below
	 * 10 with a leading zero.
	 */
	private static String getFileNameWithTime(String Type, String suffix)
	{
		Calendar date = Calendar.getInstance();
		int mYear = date.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added: March gives 2 + 1 = 3, which is written as
		// "03".
		int mMonth = date.get(Calendar.MONTH) + 1;
		int mDay = date.get(Calendar.DAY_OF_MONTH);
		int mHour = date.get(Calendar.HOUR_OF_DAY);
		int mMin = date.get(Calendar.MINUTE);
		int mSec = date.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(Type);
		sb.append(mYear);
		if (mMonth < 10)
			sb.append('0');
		sb.append(mMonth);
		if (mDay < 10)
			sb.append('0');
		sb.append(mDay);
		sb.append('_');
		if (mHour < 10)
			sb.append('0');
		sb.append(mHour);
		if (mMin < 10)
			sb.append('0');
		sb.append(mMin);
		if (mSec < 10)
			sb.append('0');
		sb.append(mSec);
		sb.append(suffix);
		return sb.toString();
	}

	/**
	 * Writes bmp as a JPEG at quality 90, overwriting any file already at path, then inserts the
	 * file into MediaStore. Returns false for a null or empty path, or when opening or writing
	 * throws; in that case the stream is closed and no MediaStore row is added.
	 */
	private boolean saveImage(String path, Bitmap bmp)  { 
		boolean bResult = false;
		if(path != null && path.length() > 0) {
			boolean bErr = false;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path, false);  
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);  
				fos.flush();  
				fos.close();  
			} catch (Exception e) {  
				bErr = true;
				if( fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			if( bErr)
				return bResult;
			addImageGallery(new File(path));  
			bResult = true;
		}
		return bResult;  
	}
	/**
	 * Registers the file by absolute path, with the JPEG type, in the external images table so
	 * that gallery apps can list it.
	 */
	private void addImageGallery( File file ) { 
		ContentValues values = new ContentValues();  
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());  
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
		LiveViewActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
	}

	/**
	 * A single click handler for every button that initView wires up, dispatched on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.snapshot:
				viewSnapshots();
				break;
			case R.id.photograph:  
				photograph();			
				break;	
			case R.id.SetPoint:
			    // type is set after the popup opens, which is still before any preset button in it
			    // can be pressed.
			    showPopupWindow(setPoint);
			    type = 1;
		        break;
			case R.id.GotoPoint:
				type = 2;
				showPopupWindow(gotoPoint);
				break;
			case R.id.recordvideo:
				recordvideo();
				break;
			case R.id.recordfile:
				recordfile();
				break;
			case R.id.resolution:
				// Each menu is rebuilt right before it is shown, so its labels follow the current
				// locale and resources.
				initResolutionMenu();
				iconResolutionMenu.createMenu("").show();
				break;
			case R.id.videoquality:
				initVideoQualityMenu();
				iconVideoQualityMenu.createMenu("").show();
				break;
			case R.id.lookmode:
				initLookModeMenu();
				iconLookModeMenu.createMenu("").show();
				break;
			// 1 listens, 2 speaks and 0 mutes; see changeAudio(int).
			case R.id.bm_audio:
				changeAudio(1);
				break;

			case R.id.bm_talk:
				changeAudio(2);
				break;
			case R.id.camera_av:
				changeAudio(0);				
				break;
			case R.id.bm_right_bt:
				changeChannel();
				break;

			default:
				break;
			}

		}
	};
	
    /**
     * Lists the camera's supported streams in a dialog with no background dim. Picking row n makes
     * n the shown channel and moves video and audio over to it.
     */
    private void changeChannel() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
        ListView view = new ListView(this);        
        dlg.setView(view);
        dlg.setCanceledOnTouchOutside(true);

        Window window = dlg.getWindow();
        window.getAttributes().dimAmount = 0.0f;
        
        ArrayAdapter <AVIOCTRLDEFs.SStreamDef> adapter  = new ArrayAdapter<AVIOCTRLDEFs.SStreamDef>(this, android.R.layout.simple_list_item_1);
        for( AVIOCTRLDEFs.SStreamDef streamdef : app.selectedCamera.getSupportedStream()) {
        	adapter.add(streamdef);
        }
        view.setAdapter( adapter );
        view.setOnItemClickListener( new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Everything on the old channel is stopped, and then the thread sleeps 500 ms
				// before switching. This runs on the main thread, so the screen does not respond
				// during that time.
				monitor.deattachCamera();
				app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);
				app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
				app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
				
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}

                // The row position becomes the channel index directly, so the row order must match
                // the camera's channel numbering. quit later saves this index to the database.
                app.selectedDevice.ChannelIndex = position;
                
				
				monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
				app.selectedCamera.startShow(app.selectedDevice.ChannelIndex, false);
				if (mIsListening) {
					app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
				}

				if (mIsSpeaking) {
					app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
				}
				
                dlg.dismiss();
			}
		});
		dlg.show();
    }
    
	/**
	 * Sets one of three exclusive audio modes on the shown channel: 1 listens, 2 speaks, 0 mutes.
	 * The other direction is stopped first, the flags are updated to match and a toast names the
	 * mode. Any other value does nothing.
	 */
	private void changeAudio(int position)
	{
		if( app.selectedCamera == null)
			return;
		if (position == 1)
		{
			app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
			app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
			mIsListening = true;
			mIsSpeaking = false;
			String strMsg = getText(R.string.txtListening).toString();
			Toast.makeText(LiveViewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
		}
		else if (position == 2)
		{
			app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
			app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
			mIsListening = false;
			mIsSpeaking = true;
			String strMsg = getText(R.string.txtSpeaking).toString();
			Toast.makeText(LiveViewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
		}
		else if (position == 0)
		{
			app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
			mIsSpeaking = false;
			mIsListening = false;
			String strMsg = getText(R.string.txtMute).toString();
			Toast.makeText(LiveViewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Offers the audio modes in a dialog. Mute is always row 0, Listen is added when audio in is
	 * supported and Speak when audio out is, and the click handler treats rows 0, 1 and 2 as mute,
	 * listen and speak.
	 */
	private void changeAudio()
	{

		ArrayList<String> modes = new ArrayList<String>();
		modes.add(getText(R.string.txtMute).toString());
		if( app.selectedCamera.getAudioInSupported(Camera.DEFAULT_AV_CHANNEL))
			modes.add(getText(R.string.txtListen).toString());
		if( app.selectedCamera.getAudioOutSupported(Camera.DEFAULT_AV_CHANNEL))
			modes.add(getText(R.string.txtSpeak).toString());
		ArrayAdapter<String> modeList = new ArrayAdapter<String>(LiveViewActivity.this, android.R.layout.simple_list_item_1, modes);

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(null);
		dlg.setIcon(null);
		ListView view = new ListView(LiveViewActivity.this);
		view.setAdapter(modeList);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if( app.selectedCamera == null)
					return;
				if (position == 1)
				{
					app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
					app.selectedCamera.startListening(app.selectedDevice.ChannelIndex);
					mIsListening = true;
					mIsSpeaking = false;
				}
				else if (position == 2)
				{
					app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
					app.selectedCamera.startSpeaking(app.selectedDevice.ChannelIndex);
					mIsListening = false;
					mIsSpeaking = true;
				}
				else if (position == 0)
				{
					app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
					app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
					mIsSpeaking = false;
					mIsListening = false;
				}
				dlg.dismiss();
			}
		});

		dlg.setView(view);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
	/**
	 * Back runs quit, which already finishes the activity, and the key is then still passed on to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Creates the menu once, then refills it on each call with the four labels of
	 * R.array.video_flip under ids 1 to 4. A pick sends lookmode(menuId - 1), so the first label
	 * sends 0.
	 */
	private void initLookModeMenu() {
		Resources r = this.getResources();

		if(iconLookModeMenu == null) {
			iconLookModeMenu = new IconContextMenu(this,LOOKMODE_MENU_ID);
		}
		iconLookModeMenu.clearItems();
		
		String[] videoLookMode = getResources().getStringArray(R.array.video_flip);
		
		iconLookModeMenu.addItem(r, videoLookMode[0], -1, OPT_MENU_ITEM_NORMAL );
		iconLookModeMenu.addItem(r, videoLookMode[1], -1, OPT_MENU_ITEM_FLIP);
        iconLookModeMenu.addItem(r, videoLookMode[2], -1, OPT_MENU_ITEM_VERTICAL);
		iconLookModeMenu.addItem(r, videoLookMode[3], -1, OPT_MENU_ITEM_FLIPVERTICAL);
		

		
		iconLookModeMenu.	setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				lookmode( menuId - 1 );				
			}
		});
	}
	/**
	 * Labels depend on the locale's country: CN, DE, FR and TW get their own words, and any other
	 * country gets the English High, Medium and Low.
	 */
	private void initResolutionMenu() {
		Resources r = this.getResources();

		if(iconResolutionMenu == null) {
			iconResolutionMenu = new IconContextMenu(this,RESOLUTION_MENU_ID);
		}
		iconResolutionMenu.clearItems();
		
		String videoResolution[] = new String[3];

		videoResolution[0] = "High";
		videoResolution[1] = "Medium";
		videoResolution[2] = "Low";

		if(getResources().getConfiguration().locale.getCountry().equals("CN"))
		{	
			videoResolution[0]="\u9ad8";
			videoResolution[1]="\u4e2d";
			videoResolution[2]="\u4f4e";
		}
		else if (getResources().getConfiguration().locale.getCountry().equals("DE"))
		{
			videoResolution[0]="Hoch";
			videoResolution[1]="Mittel";
			videoResolution[2]="Niedrig";			
		}
		else if (getResources().getConfiguration().locale.getCountry().equals("FR"))
		{
			videoResolution[0]="Elev\u00e9e";
			videoResolution[1]="Standard";
			videoResolution[2]="Faible";				
		}
		else if (getResources().getConfiguration().locale.getCountry().equals("TW"))
		{
			videoResolution[0]="\u7a0d\u9ad8";
			videoResolution[1]="\u9069\u4e2d";
			videoResolution[2]="\u7a0d\u4f4e";
		}

		
		iconResolutionMenu.addItem(r, videoResolution[0], -1, OPT_MENU_ITEM_1280x720);
		iconResolutionMenu.addItem(r, videoResolution[1], -1, OPT_MENU_ITEM_640x368);
        iconResolutionMenu.addItem(r, videoResolution[2], -1, OPT_MENU_ITEM_320x176);
		

		
		iconResolutionMenu.	setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				// Low sends 4 and Medium sends 2; High, and any other id, sends 1.
				if( menuId == OPT_MENU_ITEM_320x176)
				{
					resolution(4);
				}
				else if( menuId == OPT_MENU_ITEM_640x368)
				{
					resolution(2);
				}
				else
				{
					resolution(1);
				}
			}
		});
	}
	
	/**
	 * Labels are the first three entries of R.array.video_quality_live. Picks map V1 to 4, V2 to 7
	 * and V3 to 1, and any other id sends nothing.
	 */
	private void initVideoQualityMenu() {
		Resources r = this.getResources();

		if(iconVideoQualityMenu == null) {
			iconVideoQualityMenu = new IconContextMenu(this,VIDEOQUALITY_MENU_ID);
		}
		iconVideoQualityMenu.clearItems();
		
		String[] videoQuality = getResources().getStringArray(R.array.video_quality_live);
		iconVideoQualityMenu.addItem(r, videoQuality[0], -1, OPT_MENU_ITEM_V1 );
		iconVideoQualityMenu.addItem(r, videoQuality[1], -1, OPT_MENU_ITEM_V2);
        iconVideoQualityMenu.addItem(r, videoQuality[2], -1, OPT_MENU_ITEM_V3);

		iconVideoQualityMenu.	setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				if( menuId == OPT_MENU_ITEM_V1)
				{
					setVideoQuality(4);
				}
				else if( menuId == OPT_MENU_ITEM_V2)
				{
					setVideoQuality(7);
				}
				else if(menuId == OPT_MENU_ITEM_V3)
				{
					setVideoQuality(1);
				}
				
			}
		});
	}
	
	/**
	 * Saves the shown channel and a fresh snapshot for the device, records the audio mode on the
	 * camera, stops everything and finishes.
	 */
	private void quit() {

		// Taken before the show is stopped below.
		byte[] snapshot = Utils.getByteArrayFromBitmap(app.selectedCamera.Snapshot(app.selectedDevice.ChannelIndex));

		DatabaseManager dbManager = new DatabaseManager(this);

		dbManager.updateDeviceChannelByUID(app.selectedDevice.UID, app.selectedDevice.ChannelIndex);
		
		// Only a non-null snapshot replaces the device's in-memory bitmap and its database copy.
		if(snapshot != null) {
			app.selectedDevice.Snapshot = Utils.getBitmapFromByteArray(snapshot);
			dbManager.updateDeviceSnapshotByUID(app.selectedDevice.UID, snapshot);
		}

		if(monitor != null) 
			monitor.deattachCamera();

		if(app.selectedCamera != null) {
			// LastAudioMode stores 1 for listening, 2 for speaking and 0 for mute; listening is
			// checked first.
			if (mIsListening)
				app.selectedCamera.LastAudioMode = 1;
			else if (mIsSpeaking)
				app.selectedCamera.LastAudioMode = 2;
			else
				app.selectedCamera.LastAudioMode = 0;
			// Unregistering before the stop calls means no more callbacks are posted to this
			// screen while the camera winds down.
			app.selectedCamera.unregisterIOTCListener(this);
			app.selectedCamera.stopSpeaking(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopListening(app.selectedDevice.ChannelIndex);
			app.selectedCamera.stopShow(app.selectedDevice.ChannelIndex);
		}

		finish();
	}
	

	/**
	 * Inflates the fifteen-button preset layout and opens it as a focusable popup, half the screen
	 * wide, just above v.
	 */
	private void showPopupWindow(View v) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		LayoutInflater inflater=getLayoutInflater();
		View layout=inflater.inflate(R.layout.point,null);
		// Measuring with no limits gives the layout's natural size. Its height is kept for the
		// popup and for the offset below, while the width is replaced by half the screen width.
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		onePointBtn           = (Button) layout.findViewById(R.id.one);
		twoPointBtn           = (Button) layout.findViewById(R.id.two);
		threePointBtn         = (Button) layout.findViewById(R.id.three);
		fourPointBtn          = (Button) layout.findViewById(R.id.four);
		fivePointBtn          = (Button) layout.findViewById(R.id.five);
		sixPointBtn           = (Button) layout.findViewById(R.id.six);
		sevenPointBtn         = (Button) layout.findViewById(R.id.seven);
		eightPointBtn         = (Button) layout.findViewById(R.id.eight);
		ninePointBtn          = (Button) layout.findViewById(R.id.nine);
		tenPointBtn           = (Button) layout.findViewById(R.id.ten);
		elevenPointBtn        = (Button) layout.findViewById(R.id.eleven);
		twelvePointBtn        = (Button) layout.findViewById(R.id.twelve);
		thirteenPointBtn      = (Button) layout.findViewById(R.id.thirteen);
		fourteenPointBtn      = (Button) layout.findViewById(R.id.fourteen);
		fifteenPointBtn       = (Button) layout.findViewById(R.id.fifteen);

		popupWindow=new PopupWindow(
				layout,
				layout.getMeasuredWidth(),
				layout.getMeasuredHeight());
		popupWindow.setWidth(screenWidth/2);
		// ARGB 0xb0000000 is black at alpha 176 of 255.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		popupWindow.setOutsideTouchable(true);
		// With outside touches enabled and a background set, a touch outside the popup closes it.
		popupWindow.setFocusable(true);
		
		popupWindow.setContentView(layout);
	
		// show the popup just above the clicked view
		int[]location=new int[2];
		v.getLocationOnScreen(location);
		// y is the view's top minus the popup height, so a 100 px tall popup over a button at y
		// 900 opens at y 800.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());

		
		onePointBtn.setOnClickListener(listenerPointBtn);
		twoPointBtn.setOnClickListener(listenerPointBtn);
		threePointBtn.setOnClickListener(listenerPointBtn);
		fourPointBtn.setOnClickListener(listenerPointBtn);
		fivePointBtn.setOnClickListener(listenerPointBtn);
		sixPointBtn.setOnClickListener(listenerPointBtn);
		sevenPointBtn.setOnClickListener(listenerPointBtn);
		eightPointBtn.setOnClickListener(listenerPointBtn);
		ninePointBtn.setOnClickListener(listenerPointBtn);
		tenPointBtn.setOnClickListener(listenerPointBtn);
		elevenPointBtn.setOnClickListener(listenerPointBtn);
		twelvePointBtn.setOnClickListener(listenerPointBtn);
		thirteenPointBtn.setOnClickListener(listenerPointBtn);
		fourteenPointBtn.setOnClickListener(listenerPointBtn);
		fifteenPointBtn.setOnClickListener(listenerPointBtn);
	}

/**
 * Buttons one to fifteen send presets 1 to 15 through setPointOrGotoPoint and then close the
 * popup. type, set by the last SetPoint or GotoPoint click, picks store or go.
 */
private View.OnClickListener listenerPointBtn = new View.OnClickListener(){
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.one:
			setPointOrGotoPoint(1);
			popupWindow.dismiss();
			break;
		case R.id.two:	
			setPointOrGotoPoint(2);
			popupWindow.dismiss();
			break;	
		case R.id.three:
			setPointOrGotoPoint(3);
			popupWindow.dismiss();
			break;
		case R.id.four:
			setPointOrGotoPoint(4);
			popupWindow.dismiss();
			break;
		case R.id.five:
			setPointOrGotoPoint(5);
			popupWindow.dismiss();
			break;
		case R.id.six:
			setPointOrGotoPoint(6);
			popupWindow.dismiss();
			break;
		case R.id.seven:
			setPointOrGotoPoint(7);
			popupWindow.dismiss();
			break;
		case R.id.eight:
			setPointOrGotoPoint(8);
			popupWindow.dismiss();
			break;
		case R.id.nine:
			setPointOrGotoPoint(9);
			popupWindow.dismiss();
			break;
		case R.id.ten:
			setPointOrGotoPoint(10);
			popupWindow.dismiss();
			break;
		case R.id.eleven:
			setPointOrGotoPoint(11);
			popupWindow.dismiss();
			break;
		case R.id.twelve:
			setPointOrGotoPoint(12);
			popupWindow.dismiss();
			break;
		case R.id.thirteen:
			setPointOrGotoPoint(13);
			popupWindow.dismiss();
			break;
		case R.id.fourteen:
			setPointOrGotoPoint(14);
			popupWindow.dismiss();
			break;
		case R.id.fifteen:
			setPointOrGotoPoint(15);
			popupWindow.dismiss();
			break;

		default:
			break;
		}

	}
};

	/**
	 * Reattaches video to the shown channel on return from a request made with REQUEST_CODE_ALBUM.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ALBUM) {
			monitor = (Monitor) findViewById(R.id.monitor);
			monitor.setMaxZoom(3.0f);
			monitor.attachCamera(app.selectedCamera, app.selectedDevice.ChannelIndex);
		}
	}

	/**
	 * Android calls this instead of recreating the activity only when the activity declares that
	 * it handles the change itself. The matching layout is then rebuilt and the Monitor is
	 * rebound.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			setupViewInLandscapeLayout();
		else
			setupViewInPortraitLayout();
	}

	/**
	 * Big-endian bytes of a: 0x12345678 gives 12 34 56 78.
	 */
	public byte[] intToByteArray(int a)
	{
		return new byte[] {
				(byte) ((a >> 24) & 0xFF),
				(byte) ((a >> 16) & 0xFF),   
				(byte) ((a >> 8) & 0xFF),   
				(byte) ((a >> 0) & 0xFF)
		};
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Every stop calls stopRecord, so leaving the screen ends any recording.
		// app.selectedCamera must be non-null here.
		app.selectedCamera.stopRecord();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared camera outlives this screen, so it must not keep calling it however it closes.
		if(app.selectedCamera != null)
			app.selectedCamera.unregisterIOTCListener(this);
	}

	/**
	 * Little-endian bytes of a: 0x12345678 gives 78 56 34 12. Shifting with >>> or >> makes no
	 * difference once each byte is masked with 0xFF.
	 */
	public byte[] intToByteArray_Little(int a)
	{
		return new byte[] {
				(byte) ((a) & 0xFF),
				(byte) ((a >>> 8) & 0xFF),   
				(byte) ((a >>> 16) & 0xFF),   
				(byte) ((a >>> 24) & 0xFF)
		};
	}
}
