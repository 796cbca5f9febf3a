/*
 * Converts ints to and from big-endian byte arrays of four or two bytes, most significant byte
 * first. Each bytes-to-int method reverses its matching int-to-bytes method for values that fit
 * the width.
 */
package com.zalravo.util;

/**
 * @Description byte buffer util
 * 
 */
public final class ByteBufferUtils {
	
	public static byte[] intToBytes4(int i){
		byte[] mybytes = new byte[4];
		mybytes[3] = (byte) (i&0xFF);
		mybytes[2] = (byte) ((i&0xFF00)>>8);
		mybytes[1] = (byte) ((i&0xFF0000)>>16);
		mybytes[0] = (byte) ((i&0xFF000000)>>24);
		return mybytes;
	}
	
	public static int bytes4ToInt(byte[] mybytes){
		// Masking each byte with 0xFF stops sign extension, so byte 0xFF becomes 255 rather than
		// -1 before the shift.
		return (mybytes[0] & 0xFF)<<24 |
				(mybytes[1] & 0xFF)<<16 |
				(mybytes[2] & 0xFF)<<8 |
				(mybytes[3] & 0xFF);
	}
	
	/**
	 * Keeps only the low 16 bits: 65536 gives {0, 0}, and bytes2ToInt returns only 0 to 65535.
	 */
	public static byte[] intToBytes2(int i){
		byte[] mybytes = new byte[2];
		mybytes[0] = (byte) ((i&0xFF00)>>8);
		mybytes[1] = (byte) (i&0xFF);
		return mybytes;
	}
	
	public static int bytes2ToInt(byte[] mybytes){
		return (mybytes[0] & 0xFF)<<8 |
				(mybytes[1] & 0xFF);
	}

}
