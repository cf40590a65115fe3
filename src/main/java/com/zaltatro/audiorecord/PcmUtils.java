/*
 * Converts 16-bit PCM samples to little-endian byte pairs and back, and measures a buffer's peak
 * absolute amplitude.
 */
package com.zaltatro.audiorecord;

public class PcmUtils {

	/**
	 * Reused by every shortToBytes call, so callers copy both bytes out before the next call.
	 */
	private static byte[] scratchBytes = new byte[2];

	public static byte[] shortToBytes(short n) {
		int value = n;
		for (int index = 0; index < scratchBytes.length; ++index) {
			scratchBytes[index] = (byte) (value & 255);
			value = value >> 8;
		}

		return scratchBytes;
	}
	
	/**
	 * Packs the samples into little-endian bytes, then reads each pair back as a short and keeps
	 * the largest absolute value; e.g. samples {-300, 120} give 300.
	 */
	public static int peakLevel(short[] data, int dataLength) {
		int maxLevel = 0;
		byte[] bytes = new byte[dataLength * 2];
		for (int i = 0; i < data.length; i++) {
			byte[] bs = PcmUtils.shortToBytes(data[i]);
			bytes[i * 2] = bs[0];
			bytes[i * 2 + 1] = bs[1];
		}
		
	    for (int i = 0; i < bytes.length / 2; i++) {
			byte lsb = bytes[i * 2];
            byte msb = bytes[i * 2 + 1]; 
            short val = bytesToShort(lsb, msb);
            maxLevel = Math.abs(val) > maxLevel ? Math.abs(val) : maxLevel;
	    }
		return maxLevel;
	}
	
	public static byte[] shortsToBytes(short[] data) {
		// Null or empty input returns null rather than an empty array.
		if (data == null || data.length <= 0) {
			return null;
		}
		byte[] bytes = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			byte[] bs = shortToBytes(data[i]);
			bytes[i * 2] = bs[0];
			bytes[i * 2 + 1] = bs[1];
		}
		return bytes;
	}
	
	public static short bytesToShort(byte lsb, byte msb) {
		return (short) ((((msb) << 8) & 0xFF00) + (( lsb) & 0x00FF));
	}
}
