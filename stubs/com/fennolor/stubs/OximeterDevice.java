package com.fennolor.stubs;

import com.fennolor.base.BaseProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * STAND-IN for a PC-68B finger oximeter, which is not here: the link to it as an in-memory Ireader
 * and Isender pair. It answers what the library sends with the frames the device sends
 * (AA 55 token len type payload crc), worked out from the request and its own state: its clock,
 * the alert parameters it was given and its records until they are deleted. While the parameters
 * are enabled it sends one SpO2 reading a second.
 */
public class OximeterDevice extends DeviceLink {
	private static final int T0F = 0x0F, TF0 = 0xF0;
	private static final String NAME = "PC-68B", SN = "SN0001";

	private long clockOffset = 0;
	private int[] alert = { 1, 90, 50, 120, 1, 1 };
	private final List<int[]> records = new ArrayList<int[]>();	// time fields, then SpO2 and PR pairs
	private volatile boolean paraOn;
	private long nextReading;
	private int beat;

	public OximeterDevice() {
		for (int r = 0; r < 2; r++) {
			int[] record = new int[7 + 20];
			int[] time = { 0x07, 0xE8, 12, 1 + r, 8, 30, 0 };
			System.arraycopy(time, 0, record, 0, 7);
			for (int i = 7; i < record.length; i += 2) {
				record[i] = 95 + (i + r) % 4;
				record[i + 1] = 70 + (i * 3 + r) % 9;
			}
			records.add(record);
		}
	}

	@Override
	protected byte[] idle() {
		if (!paraOn || System.currentTimeMillis() < nextReading) {
			return null;
		}
		nextReading = System.currentTimeMillis() + 1000;
		beat++;
		// SpO2, PR (low byte first), PI in tenths, status, battery level
		return frame(T0F, 0x01, 96 + beat % 3, 68 + beat % 7, 0, 20 + beat % 10, 0, 0x0A);
	}

	@Override
	public synchronized void send(byte[] cmd) {
		int type = cmd[4] & 0xFF;
		switch (type) {
		case 0x83:	// version
			toHost.add(frame(T0F, 0x03, with(new int[] { 0x21, 0x10 }, NAME)));
			break;
		case 0x81:	// 68B version: software in two bytes, then hardware
			toHost.add(frame(TF0, 0x01, with(new int[] { 0x21, 0x03, 0x10 }, NAME)));
			break;
		case 0x82:	// serial number
			toHost.add(frame(TF0, 0x02, with(new int[0], SN)));
			break;
		case 0x84:	// parameters on or off
			paraOn = cmd[5] == 1;
			toHost.add(frame(T0F, 0x04, cmd[5]));
			break;
		case 0x85:	// wave on or off
			toHost.add(frame(T0F, 0x05, cmd[5]));
			break;
		case 0x86:	// read the clock
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
			int year = now.get(Calendar.YEAR);
			toHost.add(frame(T0F, 0x06, year >> 8, year & 0xFF, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
					now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
			break;
		case 0x87:	// set the clock
			Calendar set = Calendar.getInstance();
			set.set(((cmd[5] & 0xFF) << 8) + (cmd[6] & 0xFF), cmd[7] - 1, cmd[8], cmd[9], cmd[10], cmd[11]);
			clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
			toHost.add(frame(T0F, 0x07, 0));
			break;
		case 0x8C:	// alert parameters: written unless the first field asks to read them
			if (cmd[5] != 0) {
				for (int i = 0; i < 6; i++) {
					alert[i] = cmd[6 + i] & 0xFF;
				}
			}
			toHost.add(frame(T0F, 0x0C, alert));
			break;
		case 0x8A:	// record 0: the list; record n: its readings, five to a frame
			int index = ((cmd[5] & 0xFF) << 8) + (cmd[6] & 0xFF);
			if (index == 0) {
				toHost.add(frame(T0F, 0x0A, 0, 0, records.size() >> 8, records.size() & 0xFF));
				for (int n = 1; n <= records.size(); n++) {
					int[] r = records.get(n - 1);
					int units = (r.length - 7) / 2;
					toHost.add(frame(T0F, 0x0A, 0, n >> 8, n & 0xFF, r[0], r[1], r[2], r[3], r[4], r[5], r[6], 0, 0, 0, units));
				}
			} else if (index <= records.size()) {
				int[] r = records.get(index - 1);
				for (int i = 7; i < r.length; i += 10) {
					int[] five = new int[10];
					System.arraycopy(r, i, five, 0, 10);
					toHost.add(frame(T0F, 0x0B, five));
				}
			}
			break;
		case 0x8D:	// delete the records
			records.clear();
			break;
		}
	}

	private static int[] with(int[] head, String text) {
		int[] payload = new int[head.length + text.length()];
		System.arraycopy(head, 0, payload, 0, head.length);
		for (int i = 0; i < text.length(); i++) {
			payload[head.length + i] = text.charAt(i);
		}
		return payload;
	}

	/** The device's frame: AA 55 token len type payload crc, len counting type, payload and crc. */
	public static byte[] frame(int token, int type, int... payload) {
		byte[] frame = new byte[payload.length + 6];
		frame[0] = (byte) 0xAA;
		frame[1] = (byte) 0x55;
		frame[2] = (byte) token;
		frame[3] = (byte) (payload.length + 2);
		frame[4] = (byte) type;
		for (int i = 0; i < payload.length; i++) {
			frame[5 + i] = (byte) payload[i];
		}
		BaseProtocol.getCRC(frame, frame.length);
		return frame;
	}
}
