package com.tutk.IOTC;

/**
 * Stand-in for the camera SDK's IOCtrl definitions: the request types the app sends and the
 * builders of their payloads (channel as a little-endian int, then the values).
 */
public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 800;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 810;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 811;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 4097;

	private static byte[] channelAnd(int channel, byte... values) {
		byte[] result = new byte[4 + values.length];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
		System.arraycopy(values, 0, result, 4, values.length);
		return result;
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetTimeReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel };
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			return channelAnd(channel, quality);
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelAnd(channel, mode);
		}
	}

	public static class SStreamDef {
		public int index;
		public int channel;

		public SStreamDef(int index, int channel) {
			this.index = index;
			this.channel = channel;
		}

		@Override
		public String toString() {
			return "CH" + (index + 1);
		}
	}
}
