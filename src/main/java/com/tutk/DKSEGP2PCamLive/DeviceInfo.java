/*
 * Plain public fields of one camera, filled from the database or an add broadcast.
 */
package com.tutk.DKSEGP2PCamLive;

import android.graphics.Bitmap;

/**
 * A stored camera's record.
 */
public class DeviceInfo {
	public String UID;
	public String NickName;
	public String View_Account;
	public String View_Password;
	public int ChannelIndex;
	public Bitmap Snapshot;
}
