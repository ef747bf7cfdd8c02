package com.fennolor.base;

/**
 * Nibble helpers: 0x35 gives 3 and 5.
 */
public class BYTEO {
	public static int getH4(byte b) {
		// The mask drops the sign bits that >> copies in, so 0xF3 gives 15, not -1.
		return (b >> 4) & 0x0F;
	}

	public static int getL4(byte b) {
		return b & 0x0F;
	}
}
