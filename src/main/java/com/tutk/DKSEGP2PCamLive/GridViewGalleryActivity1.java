/*
 * Shows every file in the folder given by the images_path extra as a three-column grid of cropped
 * pictures, titled with the snap extra.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

/**
 * The pictures in the folder "images_path", in a grid.
 */
public class GridViewGalleryActivity1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("snap"));
		// The folder is listed once here, so files added later do not appear until the screen is
		// opened again.
		final File[] images = new File(getIntent().getStringExtra("images_path")).listFiles();
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public Object getItem(int position) {
				return images[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(GridViewGalleryActivity1.this);
				// Each cell is 200 pixels tall and as wide as its column.
				image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The picture is decoded from disk each time a cell is bound, with no cache.
				image.setImageBitmap(BitmapFactory.decodeFile(images[position].getAbsolutePath()));
				return image;
			}
		});
		setContentView(grid);
	}
}
