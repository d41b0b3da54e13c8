/*
 * Robolectric tests of the add-camera screen. They check that the LAN search runs off the main
 * thread and that refresh searches again. They also check that a tapped result, the blank add
 * button and a scanned code each open the AddDeviceActivity form with the matching UID. The system
 * property iotc.lan supplies what the search finds, as UID,IP,port entries separated by
 * semicolons, and each test clears it afterwards.
 */
package com.tutk.DKSEGP2PCamLive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddCameraActivityTest {
	private static final String UID1 = "AAAAAAAAAAAAAAAAAAA1";
	private static final String UID2 = "BBBBBBBBBBBBBBBBBBB2";

	/**
	 * Clearing both after every test keeps one test's fake cameras and log capture out of the
	 * next.
	 */
	@After
	public void clearLan() {
		System.clearProperty("iotc.lan");
		ShadowLog.stream = null;
	}

	private AddCameraActivity open() {
		AddCameraActivity activity = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		// Idling the main looper runs whatever the screen posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String count(Activity activity) {
		return ((TextView) activity.findViewById(R.id.bm_caream_count)).getText().toString();
	}

	/** Runs the main thread's queue until the search thread's result shows the given count. */
	private String awaitCount(Activity activity, String expected) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, about five seconds in all. Each pass idles the main
		// looper so the result posted by the search thread reaches the view. The last text is
		// returned so a timeout shows the actual count in the assertion message.
		for (int i = 0; i < 500 && !expected.equals(count(activity)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return count(activity);
	}

	/** The UID field of the AddDeviceActivity that the screen started. */
	private String startedForm(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), started.getComponent().getClassName());
		// The form is built from the started intent, so it sees the same extras the screen sent.
		AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, started).setup().get();
		return ((EditText) form.findViewById(R.id.camera_name)).getText().toString();
	}

	@Test
	public void lanSearchListsFoundCamerasOffTheMainThreadAndRefreshSearchesAgain() throws InterruptedException {
		final List<Thread> searchers = new ArrayList<Thread>();
		// Captures every log line that mentions SearchLAN and records the thread that wrote it.
		ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("SearchLAN"))
					searchers.add(Thread.currentThread());
			}
		};
		System.setProperty("iotc.lan", UID1 + ",127.0.0.1,32761;" + UID2 + ",127.0.0.2,32761");
		AddCameraActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.bm_caream_list);
		String label = activity.getString(R.string.bm_sacn_caream_count);
		assertEquals(label + "(2)", awaitCount(activity, label + "(2)"));
		// The first search was logged from a thread other than the main one.
		assertNotEquals(Looper.getMainLooper().getThread(), searchers.get(0));
		// Results keep the order of the property, so the second entry sits at position 1.
		assertEquals(UID2, ((AddCameraActivity.SearchResult) list.getAdapter().getItem(1)).UID);

		System.setProperty("iotc.lan", UID2 + ",127.0.0.2,32761");
		// After refresh with one camera left, the count and the list both shrink to it.
		activity.findViewById(R.id.bm_right_bt).performClick();
		assertEquals(label + "(1)", awaitCount(activity, label + "(1)"));
		assertEquals(1, list.getAdapter().getCount());

		// With no property set the search finds nothing and the list empties.
		System.clearProperty("iotc.lan");
		activity.findViewById(R.id.bm_right_bt).performClick();
		assertEquals(label + "(0)", awaitCount(activity, label + "(0)"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void tappingAFoundCameraOpensTheFormWithItsUid() throws InterruptedException {
		System.setProperty("iotc.lan", UID1 + ",127.0.0.1,32761");
		AddCameraActivity activity = open();
		awaitCount(activity, activity.getString(R.string.bm_sacn_caream_count) + "(1)");
		((ListView) activity.findViewById(R.id.bm_caream_list)).performItemClick(null, 0, 0);
		assertEquals(UID1, startedForm(activity));
	}

	@Test
	public void addButtonOpensABlankForm() {
		AddCameraActivity activity = open();
		activity.findViewById(R.id.bm_add_device_bt).performClick();
		assertEquals("", startedForm(activity));
	}

	@Test
	public void scannedCodeOpensTheFormWithThatUid() {
		AddCameraActivity activity = open();
		activity.findViewById(R.id.bm_qrcode_bt).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner's answer arrives as SCAN_RESULT, and the form opens with that UID.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", UID2));
		assertEquals(UID2, startedForm(activity));
	}
}
