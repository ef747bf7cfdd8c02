/*
 * Drives FingerOximeter over a Link and checks both directions: the frames it sends, counted byte
 * for byte, and the replies fed in through OximeterDevice.frame, which Recorder turns into strings
 * in events. Receive.originalData, StatusMsg and BaseDate are static and outlive each test, so
 * setUp clears the buffer and tearDown turns the enable loops off. Several tests assert counts
 * after fixed sleeps, so the library's timing is part of what they check.
 */
package com.fennolor.FingerOximeter;

import com.fennolor.Link;
import com.fennolor.base.BaseDate;
import com.fennolor.base.Receive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import static com.fennolor.Link.await;
import static com.fennolor.Link.withCrc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fennolor.stubs.OximeterDevice.frame;

public class FingerOximeterTest {
	/**
	 * Host frame AA 55 token len type data crc: len 0x03 covers type 0x84, data 0x01 and the CRC.
	 */
	static final byte[] PARA_ON = withCrc(0xAA, 0x55, 0x0F, 0x03, 0x84, 0x01);
	static final byte[] PARA_OFF = withCrc(0xAA, 0x55, 0x0F, 0x03, 0x84, 0x00);
	static final byte[] WAVE_ON = withCrc(0xAA, 0x55, 0x0F, 0x03, 0x85, 0x01);
	static final byte[] WAVE_OFF = withCrc(0xAA, 0x55, 0x0F, 0x03, 0x85, 0x00);
	/**
	 * len 0x02 covers only the type and the CRC, so there are no data bytes.
	 */
	static final byte[] VERSION = withCrc(0xAA, 0x55, 0x0F, 0x02, 0x83);
	static final byte[] VERSION_68B = withCrc(0xAA, 0x55, 0xF0, 0x02, 0x81);
	static final byte[] HEARTBEAT = withCrc(0xAA, 0x55, 0x0F, 0x03, 0x80, 0x02);

	/**
	 * Appended to by the analyse thread while the test thread reads it.
	 */
	final List<String> events = Collections.synchronizedList(new Vector<String>());
	final Link link = new Link();
	FingerOximeter fo;

	/**
	 * One object implements every reply interface, so each kind of callback lands in the same
	 * list.
	 */
	class Recorder implements IFingerOximeterCallBack, IPC68BCallBack, IPC60FCallBack {
		public void OnGetSpO2Param(int spo2, int pulseRate, float pi, boolean finger, int piMode, float battery, int charging) {
			events.add("param " + spo2 + " " + pulseRate + " " + pi + " " + finger + " " + piMode + " " + battery + " " + charging);
		}
		public void OnGetSpO2Wave(List<BaseDate.Wave> list) {
			String s = "wave";
			for (BaseDate.Wave w : list) {
				s += " " + w.data + "/" + w.flag;
			}
			events.add(s);
		}
		public void OnGetDeviceVer(String hardVer, String softVer, String deviceName) {
			events.add("ver " + hardVer + " " + softVer + " " + deviceName);
		}
		public void OnConnectLose() {
			events.add("lost");
		}
		public void onGetDeviceSN_68b(String SN) {
			events.add("sn " + SN);
		}
		public void onGetTime_68b(String devTime) {
			events.add("time " + devTime);
		}
		public void onSettingTime_68b(int result) {
			events.add("set time " + result);
		}
		public void onGetAlertParam_68b(int alertConfig, int lowSPO2, int PR_min, int PR_max, int beep, int noSensor) {
			events.add("alert " + alertConfig + " " + lowSPO2 + " " + PR_min + " " + PR_max + " " + beep + " " + noSensor);
		}
		public void onGetAllRecordSize_68b(int dataSize) {
			events.add("records " + dataSize);
		}
		public void onGetAllRecord_68b(List<AnalyseData.PC68BRecordDetail> list) {
			events.add("list " + list);
		}
		public void onGetOneRecordDetail_68b(List<AnalyseData.PC68BRecordUnit> list) {
			events.add("units " + list);
		}
		public void onGetWorkStatus_60F(int workStatus, int powerMode, int errorMode, int battery) {
			events.add("60F " + workStatus + " " + powerMode + " " + errorMode + " " + battery);
		}
	}

	@Before
	public void setUp() {
		// Bytes left over from a previous test would otherwise be parsed as replies here.
		Receive.originalData.clear();
		fo = new FingerOximeter(link, link, new Recorder());
	}

	@After
	public void tearDown() throws Exception {
		// The enable threads outlive Stop; they send to whichever sender comes next.
		fo.SetParamAction(false);
		fo.SetWaveAction(false);
		fo.Stop();
		// Gives the disable sends and Stop time to land before the next test's FingerOximeter
		// starts.
		Thread.sleep(300);
	}

	void awaitEvent(final String event) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(event);
			}
		});
	}

	void awaitSent(final byte[] frame, final int times) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return link.count(frame) >= times;
			}
		});
	}

	@Test
	public void startSendsEnableVersionAndHeartbeatAndStopEndsTheThreads() throws Exception {
		fo.Start();
		Thread.sleep(2300);
		// In the first 2.3 s after Start: ten parameter enables, one version query and two
		// heartbeats.
		assertEquals(10, link.count(PARA_ON));
		assertEquals(1, link.count(VERSION));
		assertEquals(2, link.count(HEARTBEAT));
		fo.Stop();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Stop must close the link and end both named threads.
				return link.closed && !Link.threadAlive("sendcmd thread") && !Link.threadAlive("analyse thread");
			}
		});
	}

	@Test
	public void aRepeatedStartKeepsTheLinkAndItsStatus() throws Exception {
		fo.Start();
		fo.Start();
		// A reply of type 0x04 carrying 0x01 is what sets StatusMsg.isEnablePARA.
		link.feed(frame(0x0F, 0x04, 0x01));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return StatusMsg.isEnablePARA;
			}
		});
		Thread.sleep(2300);	// the first send thread has ended
		// The second Start must neither close the link nor reset the status.
		assertFalse(link.closed);
		assertTrue(StatusMsg.isEnablePARA);
	}

	@Test
	public void parameterAndWaveFramesReachTheCallBack() throws Exception {
		fo.Start();
		// The expected events fix the decoding: 98 and 0x48 give SpO2 98 and pulse 72, 25 gives PI
		// 2.5, and the wave bytes 0x85 and 0x10 give 5/1 and 16/0.
		link.feed(frame(0x0F, 0x01, 98, 0x48, 0x00, 25, 0x00, 0x4A), frame(0x0F, 0x02, 0x85, 0x10));
		awaitEvent("param 98 72 2.5 true 0 1.0 1");
		awaitEvent("wave 5/1 16/0");
	}

	@Test
	public void queryDeviceVerDeliversBothReplies() throws Exception {
		fo.Start();
		fo.QueryDeviceVer();
		awaitSent(VERSION_68B, 1);
		byte[] version = frame(0x0F, 0x03, 0x12, 0x34, 'P', 'C'), wave = frame(0x0F, 0x02, 0x01);
		byte[] both = Arrays.copyOf(version, version.length + wave.length);
		System.arraycopy(wave, 0, both, version.length, wave.length);
		link.feed(both);	// one read: the wave frame waits behind the reply
		// Hardware version 3.4 comes from the second byte and software 1.2 from the first,
		// followed by the name.
		awaitEvent("ver 3.4 1.2 PC");
		awaitEvent("wave 1/0");
		assertTrue(BaseDate.isReadVer);
		link.feed(frame(0xF0, 0x01, 0x12, 0x34, 0x56, 'A', 'B'));
		awaitEvent("ver 5.6 1.2.3.4 AB");
	}

	@Test
	public void actionsSendTheEnableAndDisableCommands() throws Exception {
		fo.SetParamActionOne(true);
		assertTrue("nothing goes out before Start", link.sent.isEmpty());
		fo.Start();
		awaitSent(PARA_ON, 10);
		fo.SetWaveAction(true);
		awaitSent(WAVE_ON, 10);
		fo.SetWaveAction(false);
		fo.SetParamAction(false);
		fo.SetWaveActionOne(true);
		fo.SetParamActionOne(true);
		fo.SetWaveActionOne(false);
		fo.SetParamActionOne(false);
		// Checked right after the calls, with no wait. Each ON count is the ten repeats plus the
		// one-shot, since the one-shot before Start sent nothing; each OFF count is the repeat
		// call plus the one-shot.
		assertEquals(11, link.count(WAVE_ON));
		assertEquals(11, link.count(PARA_ON));
		assertEquals(2, link.count(WAVE_OFF));
		assertEquals(2, link.count(PARA_OFF));
	}

	@Test
	public void pauseHoldsDeliveryAndContinueResumesIt() throws Exception {
		fo.Start();
		fo.Pause();
		link.feed(frame(0x0F, 0x02, 0x01));
		Thread.sleep(300);
		// No callback for 300 ms while paused, even though the frame was fed.
		assertTrue(events.isEmpty());
		fo.Continue();
		awaitEvent("wave 1/0");
	}

	@Test
	public void commandsOf68bGoOutAndTheirRepliesReachTheCallBack() throws Exception {
		fo.Start();
		FOSendCMDThread.query68b_devSN_47();
		FOSendCMDThread.query68b_devTime_47();
		FOSendCMDThread.setting68b_devTime_47(2024, 12, 12, 10, 30, 45);
		FOSendCMDThread.setting68b_alertParam_47(1, 1, 90, 50, 120, 1, 0);
		FOSendCMDThread.get68b_record_47(300);
		FOSendCMDThread.delete68b_record_47();
		assertEquals(1, link.count(withCrc(0xAA, 0x55, 0xF0, 0x02, 0x82)));
		assertEquals(1, link.count(withCrc(0xAA, 0x55, 0x0F, 0x02, 0x86)));
		// The year goes out as two bytes, high byte first, followed by the other five fields, one
		// byte each.
		assertEquals(1, link.count(withCrc(0xAA, 0x55, 0x0F, 0x09, 0x87, 0x07, 0xE8, 12, 12, 10, 30, 45)));
		assertEquals(1, link.count(withCrc(0xAA, 0x55, 0x0F, 0x09, 0x8C, 1, 1, 90, 50, 120, 1, 0)));
		// Record 300 is sent as 0x01 0x2C.
		assertEquals(1, link.count(withCrc(0xAA, 0x55, 0x0F, 0x04, 0x8A, 0x01, 0x2C)));
		assertEquals(1, link.count(withCrc(0xAA, 0x55, 0x0F, 0x02, 0x8D)));

		// Fed as separate arrays, so each reply arrives in its own read.
		link.feed(frame(0xF0, 0x02, 'S', 'N', '1'),
				frame(0x0F, 0x06, 0x07, 0xE8, 12, 12, 10, 30, 45),
				frame(0x0F, 0x07, 0),
				frame(0x0F, 0x0C, 1, 90, 50, 120, 1, 0),
				frame(0x0F, 0x0A, 0, 0, 0, 2),
				frame(0x0F, 0x0A, 0, 0, 1, 0x07, 0xE8, 12, 12, 10, 30, 45, 0, 0, 0, 0xC8),
				frame(0x0F, 0x0A, 0, 0, 2, 0x07, 0xE8, 12, 12, 11, 0, 0, 0, 0, 0x01, 0x2C),
				frame(0x0F, 0x0B, 98, 72, 97, 73, 96, 74, 95, 75, 94, 76));
		awaitEvent("units [PC68BRecordUnit [spo2=98, pr=72], PC68BRecordUnit [spo2=97, pr=73], "
				+ "PC68BRecordUnit [spo2=96, pr=74], PC68BRecordUnit [spo2=95, pr=75], PC68BRecordUnit [spo2=94, pr=76]]");
		// Seven events from eight frames: the count frame gives "records 2" and the two detail
		// frames give one combined list.
		assertEquals(7, events.size());
		assertEquals("sn SN1", events.get(0));
		assertEquals("time 2024-12-12 10:30:45", events.get(1));
		assertEquals("set time 0", events.get(2));
		assertEquals("alert 1 90 50 120 1 0", events.get(3));
		assertEquals("records 2", events.get(4));
		// Times are printed without zero padding, hence 11:0:0; lengths 0xC8 and 0x012C show as
		// 200 and 300.
		assertEquals("list [PC68BRecordDetail [num=1, time=2024-12-12 10:30:45, length=200], "
				+ "PC68BRecordDetail [num=2, time=2024-12-12 11:0:0, length=300]]", events.get(5));
	}

	@Test
	public void workStatusOf60fReachesTheCallBack() throws Exception {
		fo.Start();
		link.feed(frame(0x0F, 0x21, 1, 0, 2, 80));
		awaitEvent("60F 1 0 2 80");
	}

	@Test
	public void aFailedReadLosesTheConnection() throws Exception {
		// Every read now throws, and Receive reports the lost link.
		link.failRead = true;
		fo.Start();
		awaitEvent("lost");
	}

	@Test
	public void verifierDropsJunkAndBadFramesAndKeepsAPartialOne() {
		byte[] good = frame(0x0F, 0x02, 0x01);
		byte[] bad = frame(0x0F, 0x02, 0x02);
		bad[bad.length - 1]++;
		Vector<Byte> buffer = new Vector<Byte>();
		for (byte[] part : new byte[][] { { 0x01, (byte) 0xAA, 0x02 }, good, bad, good, { (byte) 0xAA, 0x55, 0x0F } }) {
			for (byte b : part) {
				buffer.add(b);
			}
		}
		// Trace: 01 is dropped; AA is dropped because 02 follows it; 02 is dropped; the first good
		// frame counts; the bad one fails its CRC and is removed whole; the second good one
		// counts; AA 55 0F is too short to hold its length byte and stays.
		assertEquals(2, new Verifier().checkIntactCnt(buffer));
		assertEquals(2 * good.length + 3, buffer.size());
		assertEquals(good[0], (byte) buffer.get(0));
		assertEquals((byte) 0x0F, (byte) buffer.get(buffer.size() - 1));
		assertFalse(buffer.isEmpty());
	}
}
