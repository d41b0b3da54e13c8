package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the camera SDK's video view: a plain solid area, blue while a camera's channel is
 * attached to it, black otherwise (no video is decoded here).
 */
public class Monitor extends View {

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xff000000);
	}

	public void attachCamera(Camera camera, int channel) {
		setBackgroundColor(0xff336699);
	}

	public void deattachCamera() {
		setBackgroundColor(0xff000000);
	}

	public void setMaxZoom(float maxZoom) {
	}
}
