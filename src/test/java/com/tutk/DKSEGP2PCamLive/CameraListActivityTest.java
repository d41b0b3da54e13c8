/*
 * Checks that the launcher entry resolves to CameraListActivity and lists a camera stored in the
 * database by its nickname. It also checks that the add button, a tap and a long press start the
 * add, live view and settings screens, the last two after selecting the camera.
 */
package com.tutk.DKSEGP2PCamLive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {

	@Test
	public void launcherListsStoredCamerasAndOpensTheirScreens() {
		IVTCameraApp app = (IVTCameraApp) RuntimeEnvironment.getApplication();
		new DatabaseManager(app).addDevice("Garden", "AAAAAAAAAAAAAAAAAAAA", "", "", "admin", "pw", 3, 0);
		// onCreate runs again so the app loads the row just stored into CameraList and DeviceList.
		app.onCreate();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		assertEquals(CameraListActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		CameraListActivity activity = Robolectric.buildActivity(CameraListActivity.class, launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.bm_caream_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Garden", list.getAdapter().getItem(0));

		activity.findViewById(R.id.bm_add_device_bt).performClick();
		assertEquals(AddCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A tap on row 0 selects the very MyCamera object held at position 0 of CameraList.
		list.performItemClick(null, 0, 0);
		assertSame(app.CameraList.get(0), app.selectedCamera);
		assertEquals("AAAAAAAAAAAAAAAAAAAA", app.selectedDevice.UID);
		assertEquals(LiveViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Clearing the selection first shows that the long press itself sets it again.
		app.selectedCamera = null;
		// Called through the listener directly, as performItemClick only delivers taps.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertSame(app.CameraList.get(0), app.selectedCamera);
		assertEquals(AdvacedSetClassifyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
