package com.fennolor.ecg;

import com.fennolor.base.BaseProtocol;

import java.util.Vector;

/**
 * PC-80B frames: A5 type len payload crc, where len counts the payload bytes.
 */
public class Verifier extends BaseProtocol {
	private static final byte[] HEAD = { (byte) 0xA5 };

	@Override
	public int checkIntactCnt(Vector<Byte> buffer) {
		// len is at index 2, so a frame is len + 4 bytes. For example, a heartbeat with len 1 is 5
		// bytes.
		return countFrames(buffer, HEAD, 2, 4);
	}
}
