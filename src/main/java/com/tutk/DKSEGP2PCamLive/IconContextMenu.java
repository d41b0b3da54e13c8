/*
 * Builds a list dialog from items added one at a time, each a title, an optional icon resource and
 * an action id. The three values are kept at the same index of three lists. Tapping a row hands
 * that row's action id to the registered listener.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing items, each a title with an optional icon; tapping one reports its action id.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private Activity parent;
	private List<String> titles = new ArrayList<String>();
	private List<Integer> icons = new ArrayList<Integer>();
	/**
	 * titles, icons and actions grow together only in addItem and empty together in clearItems, so
	 * one index names one item.
	 */
	private List<Integer> actions = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		this.parent = parent;
	}

	public void clearItems() {
		titles.clear();
		icons.clear();
		actions.clear();
	}

	public void addItem(Resources res, String title, int iconResId, int actionId) {
		titles.add(title);
		icons.add(iconResId);
		actions.add(actionId);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				TextView item = (TextView) super.getView(position, convertView, group);
				// An icon id of -1 becomes 0, which sets no drawable; any other id is drawn to the
				// left of the title.
				item.setCompoundDrawablesWithIntrinsicBounds(icons.get(position) == -1 ? 0 : icons.get(position), 0, 0, 0);
				return item;
			}
		};
		return new AlertDialog.Builder(parent).setTitle(menuTitle).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tapped position indexes actions; with no listener set, the tap does nothing
				// else.
				if (clickHandler != null)
					clickHandler.onClick(actions.get(which));
			}
		}).create();
	}
}
