/*
 * Checks the advanced settings menu: three rows are hidden and the indicator row is shown. The
 * WiFi row opens AdvacedSetActivity for a result, with request code 2 and a from extra of 2, and
 * that page is titled txtWiFi.
 */
package com.tutk.DKSEGP2PCamLive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdvacedSetClassifyActivityTest {

	@Test
	public void menuShowsVisibleRowsAndOpensTheTappedSetting() {
		AdvacedSetClassifyActivity activity = Robolectric.buildActivity(AdvacedSetClassifyActivity.class).setup().get();
		int[] hidden = { R.id.txtSmartHomeRow, R.id.txtDropboxSet, R.id.txtTimeModeRow };
		for (int id : hidden)
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.indicatorRow).getVisibility());

		activity.findViewById(R.id.txtWiFiRow).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AdvacedSetActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2, started.requestCode);
		assertEquals(2, started.intent.getIntExtra("from", -1));

		// The page is built from the started intent, so its title is entry 2 of
		// advaced_set_titles, which the test expects to read as txtWiFi.
		AdvacedSetActivity page = Robolectric.buildActivity(AdvacedSetActivity.class, started.intent).setup().get();
		// The page's only content is the title TextView passed to setContentView, the first child
		// of android.R.id.content.
		TextView title = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getString(R.string.txtWiFi), title.getText().toString());
	}
}
