package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseProtocol;

import java.util.Vector;

/**
 * Oximeter frames: AA 55 token len type payload crc, where len counts type, payload and crc.
 */
public class Verifier extends BaseProtocol {
	private static final byte[] HEAD = { (byte) 0xAA, (byte) 0x55 };

	@Override
	public int checkIntactCnt(Vector<Byte> buffer) {
		// len is at index 3 (AA 55 token len), so a frame is len + 4 bytes. For example, len 5
		// gives a 9-byte frame.
		return countFrames(buffer, HEAD, 3, 4);
	}
}
