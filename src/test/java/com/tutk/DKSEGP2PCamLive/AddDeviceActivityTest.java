/*
 * Robolectric tests of the camera form. A valid entry is stored, toasted, added to the app's
 * camera list and shown by the launcher. A second entry with the same UID in any letter case is
 * refused. The checks report the first failing field in a fixed order, and cancel closes the form.
 */
package com.tutk.DKSEGP2PCamLive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
	private static final String UID = "ABCDEFGHIJKLMNOPQRST";

	/** Fills the form opened for uid and taps OK. */
	private AddDeviceActivity submit(String uid, String name, String password) {
		// The UID arrives as the uid extra; the name and password go in etUserName and etPassWord,
		// and bm_right_bt is OK.
		AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("uid", uid)).setup().get();
		((EditText) form.findViewById(R.id.etUserName)).setText(name);
		((EditText) form.findViewById(R.id.etPassWord)).setText(password);
		form.findViewById(R.id.bm_right_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void validEntryIsStoredAndJoinsTheCameraList() {
		IVTCameraApp app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		AddDeviceActivity form = submit(UID, "Garden", "secret");
		assertTrue(form.isFinishing());
		assertEquals(form.getString(R.string.tips_add_camera_ok), ShadowToast.getTextOfLatestToast());
		SQLiteDatabase db = new DatabaseManager(app).getReadableDatabase();
		Cursor row = db.rawQuery("SELECT dev_nickname, view_acc, view_pwd FROM device WHERE dev_uid = ?", new String[] { UID });
		assertTrue(row.moveToFirst());
		// The view account is stored as admin although the form never fills one.
		assertEquals("Garden admin secret", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
		row.close();
		db.close();
		// The new camera reaches the app's list as well as the database.
		assertEquals(1, app.CameraList.size());
		assertEquals(UID, app.CameraList.get(0).getUID());

		CameraListActivity launcher = Robolectric.buildActivity(CameraListActivity.class).setup().get();
		assertEquals("Garden", ((ListView) launcher.findViewById(R.id.bm_caream_list)).getAdapter().getItem(0));

		// The lowercase UID still counts as a duplicate, so the check ignores case and the list
		// stays at one.
		submit(UID.toLowerCase(), "Again", "secret");
		assertEquals(form.getString(R.string.tips_add_camera_duplicated), alert());
		assertEquals(1, app.CameraList.size());
	}

	@Test
	public void checksRunInOrderNameUidLengthPassword() {
		// Each submit mends only the previous failure, so the alerts show the order: name, UID,
		// UID length, password.
		AddDeviceActivity form = submit("", "", "");
		assertEquals(form.getString(R.string.tips_camera_name), alert());
		submit("", "Garden", "");
		assertEquals(form.getString(R.string.tips_dev_uid), alert());
		// 19 characters, one short of the 20 in UID.
		submit(UID.substring(1), "Garden", "");
		assertEquals(form.getString(R.string.tips_dev_uid_character), alert());
		submit(UID, "Garden", "");
		assertEquals(form.getString(R.string.tips_dev_security_code), alert());
		// No failed submit added a camera.
		assertEquals(0, ((IVTCameraApp) RuntimeEnvironment.getApplication()).CameraList.size());
	}

	@Test
	public void cancelClosesTheForm() {
		AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("uid", UID)).setup().get();
		form.findViewById(R.id.bm_left_bt).performClick();
		assertTrue(form.isFinishing());
	}
}
