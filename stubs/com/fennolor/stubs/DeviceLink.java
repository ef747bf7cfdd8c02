package com.fennolor.stubs;

import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN support: the device's end of an in-memory link. What the device sends waits in toHost
 * until the library reads it.
 */
abstract class DeviceLink implements Ireader, Isender {
	protected final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<byte[]>();

	/** What the device sends of itself while nothing else waits; null for nothing. */
	protected byte[] idle() {
		return null;
	}

	@Override
	public int read(byte[] buffer) {
		try {
			byte[] data = toHost.poll(50, TimeUnit.MILLISECONDS);
			if (data == null) {
				data = idle();
			}
			if (data == null) {
				return 0;
			}
			System.arraycopy(data, 0, buffer, 0, data.length);
			return data.length;
		} catch (InterruptedException e) {
			return -1;
		}
	}

	@Override
	public void close() {
	}
}
