/*
 * Robolectric tests of the live view for one stored camera named Garden. The camera class logs
 * each call it receives under the tag IOTCamera, one line per call. The tests compare those lines
 * with the calls expected after opening, tapping buttons and menus, and feeding the activity
 * camera replies. They also cover the files that photographing and recording leave in per-UID
 * folders on external storage, and the screens that list them. The rest covers the channel button
 * for one and two streams (set by iotc.streams), rotation, and what closing saves and releases.
 */
package com.tutk.DKSEGP2PCamLive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest {
	private static final String UID = "ABCDEFGHIJKLMNOPQRST";
	private IVTCameraApp app;
	private ActivityController<LiveViewActivity> controller;
	private LiveViewActivity activity;

	/** The selection the launcher makes for a stored camera. */
	@Before
	public void selectCamera() {
		// Stores the camera in the database so closing can update its row, sets the selection the
		// launcher would make, and marks external storage mounted so saving is allowed.
		app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		new DatabaseManager(app).addDevice("Garden", UID, "", "", "admin", "secret", 3, 0);
		app.selectedDevice = new DeviceInfo();
		app.selectedDevice.UID = UID;
		app.selectedDevice.NickName = "Garden";
		app.selectedDevice.View_Account = "admin";
		app.selectedDevice.View_Password = "secret";
		app.selectedCamera = new MyCamera(UID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void clearStreams() {
		// iotc.streams sets how many streams the camera reports; clearing it gives the next test
		// the default single stream.
		System.clearProperty("iotc.streams");
	}

	private void open() {
		controller = Robolectric.buildActivity(LiveViewActivity.class).setup();
		activity = controller.get();
		// Clearing after setup means told() returns only calls made after the screen opened.
		ShadowLog.clear();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		// Idling runs any work the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the camera was told since the last call, one line per call. */
	private List<String> told() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IOTCamera"))
			calls.add(item.msg);
		ShadowLog.clear();
		return calls;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private File folder(String name) {
		// Pictures and recordings go under a folder named after the camera's UID.
		return new File(Environment.getExternalStorageDirectory(), name + "/" + UID);
	}

	@Test
	public void openConnectsShowsAndDisplaysTheDeviceTime() {
		// The log is cleared before setup, unlike in open(), so the calls made while opening are
		// kept.
		ShadowLog.clear();
		controller = Robolectric.buildActivity(LiveViewActivity.class).setup();
		activity = controller.get();
		List<String> calls = told();
		// The first six calls come in this order: register the listener, three control messages on
		// channel 0 with four zero bytes, connect by UID, and start channel 0 with the view
		// account.
		assertEquals("[registerIOTCListener, sendIOCtrl ch=0 type=810 data=00000000, sendIOCtrl ch=0 type=811 data=00000000, "
				+ "sendIOCtrl ch=0 type=20480 data=00000000, connect " + UID + ", start ch=0 admin]", calls.subList(0, 6).toString());
		assertTrue(calls.contains("startShow ch=0"));
		assertEquals("Garden", ((TextView) activity.findViewById(R.id.bm_title_text)).getText().toString());
		String time = ((TextView) activity.findViewById(R.id.bm_time_text)).getText().toString();
		// The device time reads as the current year followed by five numbers of one or two digits,
		// each after a dash.
		assertTrue(time, time.matches(Calendar.getInstance().get(Calendar.YEAR) + "(-\\d{1,2}){5}"));
	}

	@Test
	public void connectedSessionIsReusedAndRecordNeedsAStartedChannel() {
		// The camera is connected before the screen opens; recording is then refused with the
		// unknown-device toast, and nothing records.
		app.selectedCamera.connect(UID);
		open();
		assertFalse(told().contains("start ch=0 admin"));
		tap(R.id.recordvideo);
		assertEquals(activity.getString(R.string.connstus_unknown_device), toast());
		assertFalse(app.selectedCamera.isRecord());
	}

	@Test
	public void photographSavesTheFrameAndSnapshotsShowsIt() {
		open();
		tap(R.id.snapshot);
		// Before any picture is taken, the snapshot button only toasts.
		assertEquals(activity.getString(R.string.tips_no_snapshot_found), toast());
		tap(R.id.photograph);
		assertEquals(activity.getString(R.string.tips_snapshot_ok), toast());
		String[] files = folder("Snapshot").list();
		assertEquals(1, files.length);
		// The file name is IMG_, eight digits, an underscore, six digits and .jpg.
		assertTrue(files[0], files[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));

		tap(R.id.snapshot);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(GridViewGalleryActivity1.class.getName(), gallery.getComponent().getClassName());
		// The gallery is built from the intent the button started, so it lists the same folder and
		// finds the one picture.
		GridViewGalleryActivity1 grid = Robolectric.buildActivity(GridViewGalleryActivity1.class, gallery).setup().get();
		GridView view = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, view.getAdapter().getCount());
	}

	@Test
	public void photographNeedsAnSdCardAndAFrame() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open();
		tap(R.id.photograph);
		// Without a mounted card, photographing and recording are both refused with the same
		// toast.
		assertEquals(activity.getString(R.string.tips_no_sdcard), toast());
		tap(R.id.recordvideo);
		assertEquals(activity.getString(R.string.tips_no_sdcard), toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stopping the show on channel 0 leaves no frame to save, so photographing fails even with
		// the card mounted.
		app.selectedCamera.stopShow(0);
		tap(R.id.photograph);
		assertEquals(activity.getString(R.string.tips_snapshot_failed), toast());
	}

	@Test
	public void recordTogglesAndRecordsListsTheFiles() {
		open();
		tap(R.id.recordfile);
		// With no recordings yet, the record-file button only toasts.
		assertEquals(activity.getString(R.string.tips_no_record_found), toast());
		tap(R.id.recordvideo);
		assertEquals(activity.getString(R.string.tips_record_start), toast());
		assertTrue(app.selectedCamera.isRecord());
		// Recording starts into the UID's VideoRecord folder, passed with a trailing slash, with
		// audio on.
		assertTrue(told().contains("startRecord " + folder("VideoRecord").getAbsolutePath() + "/ audio=true"));
		tap(R.id.recordvideo);
		assertEquals(activity.getString(R.string.tips_record_stop), toast());
		assertFalse(app.selectedCamera.isRecord());

		tap(R.id.recordfile);
		Intent records = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordFileListActivity.class.getName(), records.getComponent().getClassName());
		RecordFileListActivity list = Robolectric.buildActivity(RecordFileListActivity.class, records).setup().get();
		// The list shows the bare file name of the recording just made.
		assertEquals(folder("VideoRecord").list()[0], list.getListAdapter().getItem(0));
	}

	@Test
	public void presetButtonsStoreAndGoToThePreset() {
		open();
		tap(R.id.SetPoint);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Choosing a preset also closes the popup.
		popup.getContentView().findViewById(R.id.three).performClick();
		assertFalse(popup.isShowing());
		tap(R.id.GotoPoint);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fifteen).performClick();
		List<String> calls = told();
		// Storing preset three and going to preset fifteen each send one control message of type
		// 4097 with its own payload.
		assertTrue(calls.contains("sendIOCtrl ch=0 type=4097 data=0a0803000000"));
		assertTrue(calls.contains("sendIOCtrl ch=0 type=4097 data=0c080f000000"));
	}

	/** Picks item position of the menu the button opens. */
	private void pick(int button, int position) {
		// The menu is read from the latest AlertDialog shown, and its row is clicked with the
		// position as both row and id.
		tap(button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menusSendTheirSettingAndTheReplyReconnects() {
		open();
		pick(R.id.resolution, 2);
		List<String> calls = told();
		// A resolution choice stops the show first, sends type 800 with the payload for item 2,
		// then disconnects and connects again.
		assertEquals("stopShow ch=0", calls.get(0));
		assertEquals("sendIOCtrl ch=0 type=800 data=0000000004", calls.get(1));
		assertEquals("disconnect", calls.get(2));
		assertTrue(calls.contains("connect " + UID));
		pick(R.id.videoquality, 1);
		// A quality choice sends type 880 as its second call; the look-mode choice below sends the
		// same type first and then disconnects at once.
		assertEquals("sendIOCtrl ch=0 type=880 data=0000000007", told().get(1));
		pick(R.id.lookmode, 3);
		calls = told();
		assertEquals("sendIOCtrl ch=0 type=880 data=0000000003", calls.get(0));
		assertEquals("disconnect", calls.get(1));
	}

	@Test
	public void audioButtonsListenSpeakAndMute() {
		open();
		tap(R.id.bm_audio);
		assertEquals(activity.getString(R.string.txtListening), toast());
		// Each audio mode first stops the other direction, then starts its own; mute stops both.
		assertEquals("[stopSpeaking ch=0, startListening ch=0]", told().toString());
		tap(R.id.bm_talk);
		assertEquals(activity.getString(R.string.txtSpeaking), toast());
		assertEquals("[stopListening ch=0, startSpeaking ch=0]", told().toString());
		tap(R.id.camera_av);
		assertEquals(activity.getString(R.string.txtMute), toast());
		assertEquals("[stopListening ch=0, stopSpeaking ch=0]", told().toString());
	}

	@Test
	public void channelButtonShowsWithSeveralStreamsAndSwitches() {
		System.setProperty("iotc.streams", "2");
		open();
		// With two streams the channel button is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bm_right_bt).getVisibility());
		// Listening is turned on first so the reply below can be seen to restore it.
		tap(R.id.bm_audio);
		tap(R.id.bm_right_bt);
		ListView streams = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals(2, streams.getAdapter().getCount());
		streams.performItemClick(null, 1, 1);
		// Choosing stream 1 stores it as the device's channel and starts showing it; photographing
		// then works on that channel.
		assertEquals(1, app.selectedDevice.ChannelIndex);
		assertTrue(told().contains("startShow ch=1"));
		tap(R.id.photograph);
		assertEquals(activity.getString(R.string.tips_snapshot_ok), toast());

		// A type-801 reply on channel 0 makes the screen end by showing channel 1 and listening on
		// it again.
		activity.receiveIOCtrlData(app.selectedCamera, 0, 801, new byte[4]);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = told();
		assertEquals("[startShow ch=1, startListening ch=1]", calls.subList(calls.size() - 2, calls.size()).toString());
	}

	@Test
	public void opensWithTheDisplayTurnedAndTwoStreams() {
		System.setProperty("iotc.streams", "2");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		open();
		// Opening turned with two streams still builds the monitor view.
		assertNotNull(activity.findViewById(R.id.monitor));
	}

	@Test
	public void oneStreamHidesTheChannelButton() {
		open();
		assertEquals(View.GONE, activity.findViewById(R.id.bm_right_bt).getVisibility());
	}

	@Test
	public void sessionAndChannelCodesRebuildTheSession() {
		open();
		tap(R.id.bm_audio);
		told();
		// Session code 881 rebuilds the session: it disconnects first, connects as the fifth call
		// and shows as the seventh.
		activity.receiveSessionInfo(app.selectedCamera, 881);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = told();
		assertEquals("disconnect", calls.get(0));
		assertEquals("connect " + UID, calls.get(4));
		assertEquals("startShow ch=0", calls.get(6));
		activity.receiveChannelInfo(app.selectedCamera, 0, 6);
		shadowOf(Looper.getMainLooper()).idle();
		calls = told();
		// Channel code 6 tears down in this order: speaking, listening, show, channel, session. It
		// then reconnects and ends by restoring listening.
		assertEquals("[stopSpeaking ch=0, stopListening ch=0, stopShow ch=0, stop ch=0, disconnect, connect " + UID + "]", calls.subList(0, 6).toString());
		assertEquals("startListening ch=0", calls.get(calls.size() - 1));
	}

	@Test
	public void backSavesChannelAndThumbnailAndCloses() {
		open();
		// Channel 0 is set so the stored camera_channel can be checked below.
		app.selectedDevice.ChannelIndex = 0;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Back keeps a thumbnail on the record and writes it, with the channel, into the database
		// row added in selectCamera.
		assertNotNull(app.selectedDevice.Snapshot);
		List<String> calls = told();
		assertTrue(calls.contains("unregisterIOTCListener"));
		assertTrue(calls.contains("stopShow ch=0"));
		SQLiteDatabase db = new DatabaseManager(app).getReadableDatabase();
		Cursor row = db.rawQuery("SELECT camera_channel, snapshot FROM device WHERE dev_uid = ?", new String[] { UID });
		assertTrue(row.moveToFirst());
		assertEquals(0, row.getInt(0));
		assertNotNull(row.getBlob(1));
		row.close();
		db.close();
	}

	@Test
	public void closingAnyOtherWayReleasesTheCamera() {
		open();
		// Leaving through pause, stop and destroy instead of back still unregisters the listener.
		controller.pause().stop().destroy();
		assertTrue(told().contains("unregisterIOTCListener"));
	}

	@Test
	public void rotationSwapsLayouts() {
		open();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The landscape layout has the monitor but no photograph button; portrait brings the
		// button back.
		assertNull(activity.findViewById(R.id.photograph));
		assertNotNull(activity.findViewById(R.id.monitor));
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertNotNull(activity.findViewById(R.id.photograph));
	}
}
