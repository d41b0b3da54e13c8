/*
 * Small helpers: a one-button alert, and conversion of a bitmap to PNG bytes and back.
 */
package com.tutk.DKSEGP2PCamLive;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Utils {

	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(btnTitle, null).show();
	}

	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		// null in gives null out.
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		// Decodes the whole array; BitmapFactory returns null if the bytes are not an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
