package com.tutk.IOTC;

/**
 * Stand-in for the camera SDK's LAN search result: UID and IP as NUL-padded byte arrays.
 */
public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
