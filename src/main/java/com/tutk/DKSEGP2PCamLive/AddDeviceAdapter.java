/*
 * Feeds LAN search results to a list view as one text row each, the UID above the IP, and paints
 * the row at the selected position.
 */
package com.tutk.DKSEGP2PCamLive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per camera a LAN search found: its UID and IP, the selected row marked.
 */
public class AddDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<AddCameraActivity.SearchResult> list;
	/**
	 * -1 matches no position, so no row is highlighted until setList passes one.
	 */
	private int selected = -1;

	public AddDeviceAdapter(Context context, List<AddCameraActivity.SearchResult> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps in a new result list and selection together, then redraws the list.
	 */
	public void setList(List<AddCameraActivity.SearchResult> list, int selected) {
		this.list = list;
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		row.setText(list.get(position).UID + "\n" + list.get(position).IP);
		// The selected row gets a fixed color; every other row gets 0, which is transparent.
		row.setBackgroundColor(position == selected ? 0xff3366cc : 0);
		return row;
	}
}
