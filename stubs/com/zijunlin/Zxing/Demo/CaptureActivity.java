package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the camera QR scanner (no camera here): it asks for a picture in place of the
 * camera's view, decodes the QR code in it with ZXing and returns the text as "SCAN_RESULT";
 * nothing decoded or no picture gives RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(RESULT_CANCELED);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				Bitmap picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				int width = picture.getWidth(), height = picture.getHeight();
				int[] pixels = new int[width * height];
				picture.getPixels(pixels, 0, width, 0, 0, width, height);
				String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
			} catch (Exception e) {
				Log.w("CaptureActivity", "no QR code read", e);
			}
		}
		finish();
	}
}
