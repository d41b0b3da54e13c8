/*
 * Shows a menu of advanced-setting rows, each opening AdvacedSetActivity. A RowListener built with
 * a fixed index is attached to each row. On a click it passes that index both as the "from" extra
 * and as the request code. The smart home, Dropbox and time rows are hidden but keep their
 * listeners and their indices.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

public class AdvacedSetClassifyActivity extends Activity {
	private TableRow passwordModeRow;
	private TableRow videoModeRow;
	private TableRow wifiModeRow;
	private TableRow recordModeRow;
	private TableRow indicatorModeRow;
	private TableRow deviceModeRow;
	private TableRow dropboxRow;
	private TableRow eventModeRow;
	private TableRow timeModeRow;
	private TableRow smartHomeRow;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_params_classify);
		title = (TextView)findViewById(R.id.bm_title_text);
		title.setText(R.string.dialog_AdvancedSetting);
		
		passwordModeRow = GetTableRow(R.id.txtModifySecurityCodeRow);
		videoModeRow = GetTableRow(R.id.txtVideoRow);
		wifiModeRow = GetTableRow(R.id.txtWiFiRow);
		eventModeRow = GetTableRow(R.id.txtEventSettingRow);
		recordModeRow = GetTableRow(R.id.txtRecordingModeRow);
		timeModeRow = GetTableRow(R.id.txtTimeModeRow);
		deviceModeRow = GetTableRow(R.id.txtDeviceRow);
		smartHomeRow = GetTableRow(R.id.txtSmartHomeRow);
		dropboxRow = GetTableRow(R.id.txtDropboxSet);
		indicatorModeRow = GetTableRow(R.id.indicatorRow);
		
		// 不能显示smarthome和dropbox选项
		smartHomeRow.setVisibility(View.GONE);
		dropboxRow.setVisibility(View.GONE);
		/**
		 * 隐藏时间设置
		 */
		timeModeRow.setVisibility(View.GONE);
		
		// Indices 0 to 9 follow the listener order below, not the layout order; rows 5, 7 and 8
		// are gone from view, so their listeners cannot be clicked while hidden.
		passwordModeRow.setOnClickListener(new RowListener(0));
		videoModeRow.setOnClickListener(new RowListener(1));
		wifiModeRow.setOnClickListener(new RowListener(2));
		eventModeRow.setOnClickListener(new RowListener(3));
		recordModeRow.setOnClickListener(new RowListener(4));
		timeModeRow.setOnClickListener(new RowListener(5));
		deviceModeRow.setOnClickListener(new RowListener(6));
		dropboxRow.setOnClickListener(new RowListener(7));
		smartHomeRow.setOnClickListener(new RowListener(8));
		indicatorModeRow.setOnClickListener(new RowListener(9));
	}
	
	/**
	 * findViewById returns null for an id missing from the layout, and the setVisibility or
	 * setOnClickListener call that follows would then throw.
	 */
	private TableRow GetTableRow(int id)
	{
		return (TableRow)findViewById(id);
	}
	
	/**
	 * Keeps one row's index so a single listener class can serve all ten rows.
	 */
	private class RowListener implements View.OnClickListener
	{
		private int mIndex;
		public RowListener(int index)
		{
			mIndex = index;
		}
		
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent();
			intent.setClass(AdvacedSetClassifyActivity.this, AdvacedSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("from",mIndex);
			intent.putExtras(bundle);
			// The index doubles as the request code, so a result coming back can be matched to the
			// row that started it.
			startActivityForResult(intent,mIndex);
		}	
	}

}
