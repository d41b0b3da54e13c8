/*
 * Shows the cameras found by a LAN search and opens AddDeviceActivity with a UID taken from the
 * list, from a QR scan, or left blank. onCreate builds the views and then startHandler runs
 * Camera.SearchLAN on a worker thread. The result is posted to the main-thread handler, where
 * updateAdapter refills the shared camList and the count label. A separate dialog path,
 * addCareamDlg to addCaream, checks the entries and rejects UIDs already in app.CameraList. It
 * then stores the device through DatabaseManager and registers the UID with GCM on a background
 * thread.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AddCameraActivity extends Activity {
	
	IVTCameraApp app = null;
	
	private TextView titleText;
	private Button refreshBt;
	
	private TextView camCountText;
	private ListView listView;
	
	private Button addDeviceBt;
	private Button qrcodeBt;
	
	/**
	 * Created once in initView and handed to the adapter; getSearchResult clears and refills this
	 * same object, so the adapter and the item click handler both read the latest search.
	 */
	private List<SearchResult> camList;
	private AddDeviceAdapter adapter;
	
	private Handler myHandler;
	/**
	 * Selection position handed to adapter.setList with each update; -1 is set on every refresh
	 * click and whenever a search returns no cameras.
	 */
	private int item = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_layout);
		app = (IVTCameraApp)getApplication();
		initView();
		myHandler = new Handler();
		// The first search's result is posted to the main-thread handler, so it can touch the views
		// that initView set up.
		startHandler();
	}
	
    private void initView(){
	    	titleText = (TextView)findViewById(R.id.bm_title_text);
	    	refreshBt = (Button)findViewById(R.id.bm_right_bt);
	    	
	    	camCountText = (TextView)findViewById(R.id.bm_caream_count);
	    	listView=(ListView)findViewById(R.id.bm_caream_list);
	    	addDeviceBt = (Button) findViewById(R.id.bm_add_device_bt);
	    	qrcodeBt = (Button) findViewById(R.id.bm_qrcode_bt);
	    	
	    	camList = new ArrayList<SearchResult>();
		adapter=new AddDeviceAdapter(this,camList );
		listView.setAdapter(adapter);
		// The list is still empty here, so the label starts with a count of (0) until the first
		// search result arrives.
		camCountText.setText(getString(R.string.bm_sacn_caream_count) + "(" + camList.size() + ")");
		titleText.setText(R.string.txtAddCamera);
		refreshBt.setOnClickListener(btnSearchOnClickListener);
		listView.setOnItemClickListener(itemClickListener);
		addDeviceBt.setOnClickListener(addDeviceClickListener);
		qrcodeBt.setOnClickListener(btnScanClickListener);
	}
    
    /**
     * Opens a dialog with the UID field prefilled from strUid; OK reads the name and password
     * fields at click time and calls addCaream with device type 0, while Cancel only closes the
     * dialog.
     */
    private void addCareamDlg(String strUid) {
	    	
	    AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.dialog));
		final View textEntryView = LayoutInflater.from(AddCameraActivity.this).inflate(
				R.layout.add_device_diloag_layout, null);
		
		final EditText uid = ((EditText) textEntryView
						.findViewById(R.id.etUserUID));
		uid.setText(strUid);
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(R.string.txtAddCamera);
		alert.setView(textEntryView);
		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						EditText userName = ((EditText) textEntryView
								.findViewById(R.id.etUserName));
	
						EditText password = ((EditText) textEntryView
								.findViewById(R.id.etPassWord));
	
						addCaream(uid.getText().toString(), userName.getText()
								.toString(), password.getText().toString(),0);

					}
				});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}

				});
		AlertDialog dialog = alert.create();
		dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
		dialog.show();
	}
    
    /**
     * The checks run in a fixed order: name, empty UID, UID length of exactly 20, then password,
     * and the first failure shows an alert and stores nothing. For example, a 19-character UID
     * with a name filled in stops at the character-count alert.
     */
    private void addCaream(final String UID, String name, String passwd,int nDeviceType) {
		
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
		} else {
			// The comparison ignores case, so a UID typed in lower case still matches the same
			// camera already stored in upper case.
			boolean isDup = false;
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
			// The device is stored with the account fixed to "admin", video quality 3 and channel
			// 0; a return of -1 means the insert failed, and then no toast is shown and no
			// registration runs.
			long db_id = dbManager.addDevice(name, UID, "","", "admin", passwd, video_quality, channel,0,nDeviceType,"",0);
			if(db_id != -1) {
				Toast.makeText(this, getText(R.string.tips_add_camera_ok).toString(),
						Toast.LENGTH_SHORT).show();
				// Registration runs on its own thread so that the GCM and server calls stay off
				// the UI thread.
				new Thread(new Runnable() {
						
						@Override
						public void run() {
							AddCameraActivity.this.registerCamera(UID);
						}
					}).start();
			}
		}
    }
    
	 private View.OnClickListener addDeviceClickListener = new  View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent i=new Intent();
			i.putExtra("uid","");
			i.setClass(AddCameraActivity.this, AddDeviceActivity.class);
			startActivity(i);
		}
	};
    
    private AdapterView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i=new Intent();
			// position indexes camList, the same list the adapter displays, so the UID passed on
			// matches the tapped row.
			i.putExtra("uid",camList.get(position).UID);
			i.setClass(AddCameraActivity.this, AddDeviceActivity.class);
			startActivity(i);
		}
		
	};
	
    /**
     * Reuses camList rather than building a new list; a null or empty array leaves it cleared.
     * trim removes leading and trailing characters at or below a space, which includes any zero
     * bytes padding the UID and IP arrays.
     */
    private List<SearchResult> getSearchResult(st_LanSearchInfo [] arrResp) {
		
		camList.clear();

		if(arrResp == null || arrResp.length <= 0) return camList;
		for(st_LanSearchInfo resp : arrResp)
		{
			camList.add(new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port));
		}
		return camList;
	}
    
    /**
     * Holds the UID and IP of one search hit; the port argument is accepted but not kept.
     */
    public class SearchResult{
    		public String UID;
    		public String IP;
    		
    		public SearchResult(String uid, String ip, int port){
    			this.UID = uid;
    			this.IP = ip;
    		}
    }
    /**
     * Always runs on the main thread through myHandler, so it can update the label and the adapter
     * directly.
     */
    private synchronized void updateAdapter(st_LanSearchInfo [] arrResp) {
		camList = getSearchResult(arrResp);
		camCountText.setText(getString(R.string.bm_sacn_caream_count) + "(" + camList.size() + ")");
		
		if(camList!=null){
			if(camList.size()==0){
				item=-1;
			}
			adapter.setList(camList, item);
		}
	}
      
    
    /**
     * Each call starts one more search on its own thread, off the UI thread, and posts the result
     * to the main-thread handler; the refresh button calls this again.
     */
    private void startHandler() {
		
		new Thread(new Runnable() {
			public void run() {
				final st_LanSearchInfo [] arrResp = Camera.SearchLAN();
				myHandler.post( new Runnable() {
					public void run() {
						updateAdapter(arrResp);
					}
				});
			}
		}).start();
	}
    
    
    private View.OnClickListener btnSearchOnClickListener = new  View.OnClickListener(){

		@Override
		public void onClick(View v) {
			item = -1;
			// Each click starts another search thread; results apply in the order their posts
			// reach the handler.
			startHandler();
		}
	};
	
	/**
	 * When GCMRegistrar has no stored registration id, this requests one and reads it again before
	 * sending it with the UID through ServerUtilities.register.
	 */
	private void registerCamera(String UID) {
		 String regId = GCMRegistrar.getRegistrationId(this);
	        if (regId.equals("")) {
	        	GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");           
	            regId = GCMRegistrar.getRegistrationId(this);
	        }
	        ServerUtilities.register(AddCameraActivity.this,regId,2, UID);
		
	}
	
	 @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			// Request code 0 matches the scan started in btnScanClickListener. The scanned text
			// is passed on unchecked; AddDeviceActivity validates it.
			if(requestCode == 0 && resultCode == RESULT_OK) {
				String result = intent.getStringExtra("SCAN_RESULT");
					Intent i=new Intent();
					i.putExtra("uid",result);
					i.setClass(AddCameraActivity.this, AddDeviceActivity.class);
					startActivity(i);
			}
			
		}
	 /**
	  * Request code 0 here is the code onActivityResult checks before reading SCAN_RESULT.
	  */
	 private Button.OnClickListener btnScanClickListener = new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AddCameraActivity.this,CaptureActivity.class);
				startActivityForResult(i, 0);
			}
		};
}
