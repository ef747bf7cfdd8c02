/*
 * Test double for both halves of a link: each fed array is returned whole by one read, every sent
 * array is copied into sent, and the fail flags make read or send throw IOException.
 */
package com.fennolor;

import com.fennolor.FingerOximeter.FOSendCMDThread;
import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * The test's side of a device link: feeds the device's frames in and records what goes out.
 */
public class Link implements Ireader, Isender {
	private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<byte[]>();
	public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
	public volatile boolean closed, failRead, failSend;

	public void feed(byte[]... frames) {
		for (byte[] frame : frames) {
			incoming.add(frame);
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		if (failRead) {
			throw new IOException("link down");
		}
		try {
			// Returns 0 after 20 ms with nothing queued, so the reading loop can check its stop
			// flag again.
			byte[] data = incoming.poll(20, TimeUnit.MILLISECONDS);
			if (data == null) {
				return 0;
			}
			// A fed array longer than the caller's buffer throws; Receive's buffer holds 1024
			// bytes.
			System.arraycopy(data, 0, buffer, 0, data.length);
			return data.length;
		} catch (InterruptedException e) {
			return 0;
		}
	}

	@Override
	public void send(byte[] data) throws IOException {
		if (failSend) {
			throw new IOException("link down");
		}
		sent.add(data.clone());
	}

	@Override
	public void close() {
		closed = true;
	}

	public int count(byte[] frame) {
		int n = 0;
		// A synchronizedList must be locked by hand while it is iterated.
		synchronized (sent) {
			for (byte[] s : sent) {
				if (Arrays.equals(s, frame)) {
					n++;
				}
			}
		}
		return n;
	}

	/** The bytes given, with a last slot for the CRC-8 of the bytes before it. */
	public static byte[] withCrc(int... bytes) {
		// withCrc(0xAA, 0x55, 0x0F, 0x02, 0x83) gives six bytes, the sixth filled in by getCRC.
		byte[] frame = new byte[bytes.length + 1];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		FOSendCMDThread.getCRC(frame, frame.length);
		return frame;
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms and fails with "timed out" after 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static boolean threadAlive(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matched by name, so the library's threads must carry names such as "sendcmd thread".
			if (t.isAlive() && name.equals(t.getName())) {
				return true;
			}
		}
		return false;
	}
}
