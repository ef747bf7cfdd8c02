package com.fennolor.base;

import com.fennolor.FingerOximeter.FOSendCMDThread;

import java.util.Vector;

/**
 * Frame check of a device protocol: counts the complete frames at the head of the buffer.
 */
public abstract class BaseProtocol {
	public abstract int checkIntactCnt(Vector<Byte> buffer);

	/**
	 * The CRC-8 of src[0..len-2], stored in src[len-1].
	 */
	public static void getCRC(byte[] src, int len) {
		FOSendCMDThread.getCRC(src, len);
	}

	/**
	 * Counts the whole frames from index 0. Bytes before a header are dropped, and so is a frame
	 * whose last byte is not the CRC of the bytes before it; a partial frame at the end stays.
	 * A frame is len + extra bytes long, len being the byte at lenIndex after the header start.
	 */
	protected static int countFrames(Vector<Byte> buffer, byte[] head, int lenIndex, int extra) {
		int cnt = 0;
		int pos = 0;
		while (true) {
			// Leading bytes that cannot start a header are removed one at a time. pos only moves
			// past frames whose CRC matched.
			while (pos < buffer.size() && !headerAt(buffer, pos, head)) {
				buffer.remove(pos);
			}
			if (buffer.size() <= pos + lenIndex) {
				return cnt;
			}
			// & 0xFF reads len as 0..255, so the longest frame is 255 + extra bytes.
			int total = (buffer.get(pos + lenIndex) & 0xFF) + extra;
			if (buffer.size() < pos + total) {
				return cnt;
			}
			byte[] frame = new byte[total];
			for (int i = 0; i < total; i++) {
				frame[i] = buffer.get(pos + i);
			}
			// getCRC overwrites the copy's last byte with the computed CRC, and the buffer's own
			// last byte is compared against it.
			getCRC(frame, total);
			if (frame[total - 1] == buffer.get(pos + total - 1)) {
				cnt++;
				pos += total;
			} else {
				// A frame that fails is dropped whole, header included, and the header search
				// starts again at pos.
				for (int i = 0; i < total; i++) {
					buffer.remove(pos);
				}
			}
		}
	}

	// A header cut off by the end of the buffer still counts, so that its rest can arrive.
	private static boolean headerAt(Vector<Byte> buffer, int pos, byte[] head) {
		for (int i = 0; i < head.length && pos + i < buffer.size(); i++) {
			if (buffer.get(pos + i) != head[i]) {
				return false;
			}
		}
		return true;
	}
}
