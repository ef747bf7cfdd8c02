/*
 * Runs ECG over a Link under Robolectric, each test starting with cleared receive and upload
 * buffers and an already started session. Device frames come from PC80BDevice.frame, and the
 * expected host frames are built as A5 type len payload crc with withCrc. events holds version
 * strings, "lost" and the delivered upload vectors.
 */
package com.fennolor.ecg;

import com.fennolor.Link;
import com.fennolor.base.Receive;
import com.fennolor.filemanage.ECGFile;
import com.fennolor.filemanage.FileOperation;
import com.fennolor.stubs.PC80BDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import static com.fennolor.Link.await;
import static com.fennolor.Link.withCrc;
import static com.fennolor.stubs.PC80BDevice.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ECGTest {
	/**
	 * len 0x01 counts the single 00 payload byte; the CRC comes on top of that.
	 */
	static final byte[] HEARTBEAT = withCrc(0xA5, 0xFF, 0x01, 0x00);

	final List<Object> events = Collections.synchronizedList(new Vector<Object>());
	final Link link = new Link();
	final ECG ecg = new ECG(link, link, new IECGCallBack() {
		public void OnGetDeviceVer(String hardVer, String softVer) {
			events.add("ver " + hardVer + " " + softVer);
		}
		public void OnGetSCPFile(Vector<Integer> scpData) {
			events.add(scpData);
		}
		public void OnConnectLose() {
			events.add("lost");
		}
	});

	@Before
	public void setUp() {
		Receive.originalData.clear();
		// uploadData is static, so leftovers would prefix this test's upload.
		StatusMsg.cleanPRAR();
		ecg.Start();
	}

	@After
	public void tearDown() {
		ecg.Stop();
	}

	void awaitEvents(final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return events.size() >= n;
			}
		});
	}

	void awaitSent(final byte[] frame) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return link.count(frame) > 0;
			}
		});
	}

	@Test
	public void repeatedStartSendsHeartbeatsAndStopEndsTheThreads() throws Exception {
		ecg.Start();
		Thread.sleep(2500);
		assertEquals("1 from the first thread, 3 from the second", 4, link.count(HEARTBEAT));
		ecg.Stop();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !Link.threadAlive("sendcmd thread") && !Link.threadAlive("analyse thread");
			}
		});
	}

	@Test
	public void aSenderThatThrowsLosesTheConnection() throws Exception {
		// Ends the session that setUp started, so the next Start uses the failing sender.
		ecg.Stop();
		link.failSend = true;
		ecg.Start();
		awaitEvents(1);
		// The failing send must surface as "lost" before any other event.
		assertEquals("lost", events.get(0));
	}

	@Test
	public void versionQueryAndReply() throws Exception {
		ecg.QueryDeviceVer();
		Thread.sleep(100);
		// The query is not out within 100 ms and is sent only later, so its sending is delayed.
		assertEquals(0, link.count(withCrc(0xA5, 0x11, 0x06, 0, 0, 0, 0, 0, 0)));
		awaitSent(withCrc(0xA5, 0x11, 0x06, 0, 0, 0, 0, 0, 0));
		// Reply 12 34 gives hardware 3.4 from the second byte and software 1.2 from the first.
		link.feed(frame(0x11, 0x12, 0x34));
		awaitEvents(1);
		assertEquals("ver 3.4 1.2", events.get(0));
	}

	@Test
	public void timeRequestIsAnsweredWithTheClock() throws Exception {
		// A bare time request: type 0x33 with no payload.
		link.feed(frame(0x33));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return link.sent.size() > 0 && link.sent.get(link.sent.size() - 1)[1] == 0x33;
			}
		});
		byte[] time = link.sent.get(link.sent.size() - 1);
		Calendar now = Calendar.getInstance();
		// Layout of the answer: seconds, minutes and hours at 3–5, day at 6, month at 7 counted
		// from 1, year low byte first at 8–9, Calendar's weekday at 10, and the CRC last.
		assertArrayEquals(withCrc(Arrays.copyOf(toInts(time), time.length - 1)), time);
		assertEquals(now.get(Calendar.YEAR), (time[8] & 0xFF) + ((time[9] & 0xFF) << 8));
		assertEquals(now.get(Calendar.MONTH) + 1, time[7]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), time[6]);
		assertEquals(now.get(Calendar.DAY_OF_WEEK), time[10]);
		int seconds = time[5] * 3600 + time[4] * 60 + time[3];
		int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		// Two seconds of slack for the clock moving between the send and the check.
		assertTrue(Math.abs(nowSeconds - seconds) <= 2);
	}

	static int[] toInts(byte[] bytes) {
		int[] ints = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Unsigned values, as withCrc expects for its ints.
			ints[i] = bytes[i] & 0xFF;
		}
		return ints;
	}

	@Test
	public void anUploadIsAcknowledgedAndDeliveredWhole() throws Exception {
		ECGFile recording = new ECGFile();
		recording.time = "2024-01-02 03:04:05";
		recording.nAverageHR = 81;
		recording.ecgData.addAll(Arrays.asList(2048, 2100, 2600, 2048));
		Vector<Integer> scp = PC80BDevice.scp(recording);
		// The upload condition and the channel setting go first; each is acked as checked below.
		link.feed(frame(0x55, 0), frame(0x66, 2));
		int number = 0;
		// Chunks of 250 bytes behind a frame number counted from 1, so len is at most 251 and fits
		// its byte.
		for (int from = 0; from < scp.size(); from += 250) {
			int[] payload = new int[1 + Math.min(250, scp.size() - from)];
			payload[0] = ++number;
			for (int i = 1; i < payload.length; i++) {
				payload[i] = scp.get(from + i - 1);
			}
			link.feed(frame(0xAA, payload));
		}
		// An end frame holding only the next number.
		link.feed(frame(0xAA, ++number));
		awaitEvents(1);
		assertEquals(scp, events.get(0));
		// The delivered bytes parse back to the same recording.
		assertEquals(recording.toString(), FileOperation.AnalyseSCPFile(scp).toString());
		assertEquals(1, link.count(withCrc(0xA5, 0x55, 0x01, 0x00)));
		assertEquals(1, link.count(withCrc(0xA5, 0x66, 0x01, 0x02)));
		for (int n = 1; n <= number; n++) {
			// Every data frame, the end frame included, is acked once with A5 AA 02 n 00.
			assertEquals(1, link.count(withCrc(0xA5, 0xAA, 0x02, n, 0x00)));
		}
	}

	@Test
	public void continueDropsAHalfGatheredUpload() throws Exception {
		link.feed(frame(0x55, 0), frame(0xAA, 1, 1, 2, 3));
		awaitSent(withCrc(0xA5, 0xAA, 0x02, 1, 0x00));
		ecg.Pause();
		// Pause then Continue must throw away frame 1's bytes 1, 2, 3.
		ecg.Continue();
		link.feed(frame(0x55, 0), frame(0xAA, 1, 7, 8), frame(0xAA, 2, 9), frame(0xAA, 3));
		awaitEvents(1);
		// Only the second upload's bytes arrive.
		assertEquals(Arrays.asList(7, 8, 9), events.get(0));
	}
}
