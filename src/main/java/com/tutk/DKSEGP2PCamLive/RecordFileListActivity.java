/*
 * Lists the names of the files in the folder given by the record_path extra, titled with the snap
 * extra.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;

/**
 * The files in the folder "record_path".
 */
public class RecordFileListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("snap"));
		// File.list gives bare names, not paths.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new File(getIntent().getStringExtra("record_path")).list()));
	}
}
