package com.fennolor.stubs;

import com.fennolor.base.BaseProtocol;
import com.fennolor.filemanage.ECGFile;

import java.util.Calendar;
import java.util.Vector;

/**
 * STAND-IN for the PC-80B ECG recorder, which is not here: the link to it as an in-memory Ireader
 * and Isender pair. It answers what the library sends with the frames the device sends
 * (A5 type len payload crc), worked out from the request and its own state.
 */
public class PC80BDevice extends DeviceLink {
	private static final int SOFTWARE = 0x12, HARDWARE = 0x21;	// versions 1.2 and 2.1
	private static final int CHUNK = 200;						// data bytes a frame

	private final Calendar clock = Calendar.getInstance();
	private Vector<Integer> upload;
	private int recordings = 0;

	/** The user presses the upload key: the device asks for the time, then sends a recording. */
	public void pressUpload() {
		toHost.add(frame(0x33));
	}

	@Override
	public void send(byte[] cmd) {
		switch (cmd[1] & 0xFF) {
		case 0x11:	// inquiry
			toHost.add(frame(0x11, SOFTWARE, HARDWARE));
			break;
		case 0x33:	// the host's clock: s, min, h, day, month, year (little-endian)
			clock.set((cmd[8] & 0xFF) + ((cmd[9] & 0xFF) << 8), cmd[7] - 1, cmd[6], cmd[5], cmd[4], cmd[3]);
			upload = scp(record());
			toHost.add(frame(0x55, 0x00));
			break;
		case 0x55:	// conditions acknowledged: the channel
			toHost.add(frame(0x66, 0x01));
			break;
		case 0x66:	// channel acknowledged: the first data frame
			toHost.add(dataFrame(1));
			break;
		case 0xAA:	// data frame acknowledged: the next one, until the end frame was taken
			int number = cmd[3] & 0xFF;
			if (upload != null && (number - 1) * CHUNK < upload.size()) {
				toHost.add(dataFrame(number + 1));
			}
			break;
		}
	}

	// Frame n carries the n-th chunk of the upload; past the end it holds only its number.
	private byte[] dataFrame(int n) {
		int from = Math.min((n - 1) * CHUNK, upload.size());
		int to = Math.min(from + CHUNK, upload.size());
		int[] payload = new int[1 + to - from];
		payload[0] = n & 0xFF;
		for (int i = from; i < to; i++) {
			payload[1 + i - from] = upload.get(i);
		}
		return frame(0xAA, payload);
	}

	// A 10 s recording at 150 Hz taken at the device's clock: a beat every 0.8 s.
	private ECGFile record() {
		ECGFile ecg = new ECGFile();
		ecg.nIndex = ++recordings;
		ecg.nAverageHR = 75;
		ecg.time = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", clock);
		for (int i = 0; i < 1500; i++) {
			ecg.ecgData.add(i % 120 < 4 ? 2048 + 600 : 2048);
		}
		return ecg;
	}

	/** The device's frame: A5 type len payload crc. */
	public static byte[] frame(int type, int... payload) {
		byte[] frame = new byte[payload.length + 4];
		frame[0] = (byte) 0xA5;
		frame[1] = (byte) type;
		frame[2] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			frame[3 + i] = (byte) payload[i];
		}
		BaseProtocol.getCRC(frame, frame.length);
		return frame;
	}

	/**
	 * An SCP file as the device uploads it: the six section pointers from byte 22 (id, length and
	 * 1-based offset), section 1 the time, section 4 the samples and section 5 the measurement.
	 */
	public static Vector<Integer> scp(ECGFile ecg) {
		int n = ecg.ecgData.size();
		int sec1 = 90, sec4 = 130, sec5 = sec4 + 24 + 2 * n;
		int[] b = new int[Math.max(9000, sec5 + 88)];
		int[] offsets = { 0, sec1, 0, 0, sec4, sec5 };
		for (int i = 0; i < 6; i++) {
			b[22 + 10 * i] = i;
			b[28 + 10 * i] = (offsets[i] + 1) & 0xFF;
			b[29 + 10 * i] = (offsets[i] + 1) >> 8;
		}
		String[] t = ecg.time.split("[- :]");
		int p = sec1 + 16;
		b[p + 3] = Integer.parseInt(t[0]) & 0xFF;
		b[p + 4] = Integer.parseInt(t[0]) >> 8;
		b[p + 5] = Integer.parseInt(t[1]);
		b[p + 6] = Integer.parseInt(t[2]);
		b[p + 10] = Integer.parseInt(t[3]);
		b[p + 11] = Integer.parseInt(t[4]);
		b[p + 12] = Integer.parseInt(t[5]);
		p = sec4 + 16 + 2;
		b[p + 4] = (2 * n) & 0xFF;
		b[p + 5] = (2 * n) >> 8;
		for (int i = 0; i < n; i++) {
			b[p + 6 + 2 * i] = ecg.ecgData.get(i) & 0xFF;
			b[p + 7 + 2 * i] = ecg.ecgData.get(i) >> 8;
		}
		p = sec5 + 16;
		b[p + 3] = ecg.nAverageHR & 0xFF;
		b[p + 4] = ecg.nAverageHR >> 8;
		b[p + 8] = ecg.nGain;
		b[p + 12] = ecg.nAnalysis;
		b[p + 16] = ecg.nMeasureMode;
		b[p + 29] = ecg.nIndex & 0xFF;
		b[p + 30] = ecg.nIndex >> 8;
		b[p + 71] = ecg.nSmoothingMode;
		Vector<Integer> file = new Vector<Integer>();
		for (int x : b) {
			file.add(x);
		}
		return file;
	}
}
