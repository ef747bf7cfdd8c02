package com.fennolor.base;

import java.util.Vector;

/**
 * Reads the link into originalData, the buffer that the analyse threads take their frames from.
 */
public class Receive extends BaseThread {
	/**
	 * Static and shared, so a new Receive appends to the same buffer, and bytes left from an
	 * earlier run stay at its head.
	 */
	public static Vector<Byte> originalData = new Vector<Byte>();

	private Ireader reader;
	private IBaseCallBack callBack;

	public Receive(Ireader reader, IBaseCallBack callBack) {
		this.reader = reader;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		super.run();
		byte[] buffer = new byte[1024];
		try {
			while (!stop) {
				synchronized (this) {
					if (pause) {
						// continue rechecks stop, so a Stop during a pause ends the loop without
						// another read.
						wait();
						continue;
					}
				}
				int len = reader.read(buffer);
				if (len < 0) {
					break;
				}
				for (int i = 0; i < len; i++) {
					originalData.add(buffer[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stopped thread leaves quietly; a read that failed or a link that ended is a lost link.
		if (!stop && callBack != null) {
			callBack.OnConnectLose();
		}
	}
}
