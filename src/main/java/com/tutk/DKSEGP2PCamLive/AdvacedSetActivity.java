package com.tutk.DKSEGP2PCamLive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The settings page that AdvacedSetClassifyActivity's row "from" opens, titled with its label.
 */
public class AdvacedSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(getResources().getStringArray(R.array.advaced_set_titles)[getIntent().getIntExtra("from", 0)]);
		setContentView(title);
	}
}
