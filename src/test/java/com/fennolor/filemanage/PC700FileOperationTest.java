/*
 * Robolectric tests for PC700FileOperation's saving and replaying of 12-lead ECG data. The
 * callback appends replayed samples to replayed in lead-interleaved order and turns save, replay
 * and time callbacks into strings in events, which tests poll through Link.await. Samples that
 * tests add to the static PC700ECG12Thread queues end up in the saved files, which are compared
 * byte for byte with little-endian ints. After each test, the operation is closed and the static
 * mArrayECG12 is cleared, because statics outlive the test instance.
 */
package com.fennolor.filemanage;

import com.fennolor.Link;
import com.fennolor.pc700.ECG12Config;
import com.fennolor.pc700.PC700ECG12Thread;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PC700FileOperationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The callback fills these lists from the replay thread while the test reads them, so both are
	 * synchronized.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final List<Integer> replayed = Collections.synchronizedList(new ArrayList<Integer>());
	final PC700FileOperation files = new PC700FileOperation(new PC700FileOperation.IFileOperateCallBack() {
		public void ECG12_ReplayData(ECG12Config.ECG12Data[] data, int beginIndex) {
			assertEquals(12, data.length);
			// beginIndex counts the whole 12-lead sets already delivered, so a batch arriving out
			// of order or after a gap fails here.
			assertEquals(replayed.size() / 12, beginIndex);
			// Sample s of every lead is added before sample s + 1, which is the order of the ints
			// in the saved file.
			for (int s = 0; s < data[0].buf.length; s++) {
				for (ECG12Config.ECG12Data lead : data) {
					replayed.add(lead.buf[s]);
				}
			}
		}
		public void ECG12_SaveException(String msg) {
			events.add("save failed");
		}
		public void ECG12_ReplayException(String msg) {
			events.add("replay failed");
		}
		public void ECG12_ReplayTime(int timeS, int timeM) {
			// Both values go into the string, so a test can wait for an exact pair such as "time 1
			// 16032".
			events.add("time " + timeS + " " + timeM);
		}
		public void ECG12_ReplayConfig(ECG12Config config) {
		}
		public void ECG12_HeartRateReplay(int nHeartRate) {
		}
	});

	@After
	public void tearDown() {
		files.close();
		// mArrayECG12 is static and is non-null after a filtered save, so it is reset to keep the
		// tests apart.
		PC700ECG12Thread.mArrayECG12 = null;
	}

	void awaitEvent(final String event) throws Exception {
		Link.await(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(event);
			}
		});
	}

	/**
	 * Each int becomes four little-endian bytes: 1 is 01 00 00 00 and -2 is FE FF FF FF. Saved
	 * files are compared against this layout.
	 */
	static byte[] littleEndian(int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			buffer.putInt(v);
		}
		return buffer.array();
	}

	@Test
	public void saveWritesEcgIniAndFilteredFiles() throws Exception {
		LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
		// The ";" argument makes the ini file hold ";patient" as a line of its own above name=Li.
		files.setIniFileInfo(info, ";", "patient", "name", "Li");
		files.setIniFileSection("info", info);
		files.createFilterECG12File();
		File dir = new File(tmp.getRoot(), "a/b");
		files.startSave("rec", dir.getPath());
		// 70000 and 0x12345678 need more than two bytes, so this shows each sample is stored as a
		// full 32-bit int.
		PC700ECG12Thread.mEcgVec.add(new int[] { 1, -2, 70000 });
		PC700ECG12Thread.mEcgVec.add(new int[] { 0x12345678 });
		ECG12Config.ECG12Data lead = new ECG12Config.ECG12Data();
		lead.buf = new int[] { 5, 6 };
		// The same two-sample lead given twice yields 5, 6, 5, 6 in rec.FECG: each lead's samples
		// are written one after another.
		PC700ECG12Thread.mArrayECG12.add(new ECG12Config.ECG12Data[] { lead, lead });
		// Gives the background writer time to drain both queues before stopSave.
		Thread.sleep(1500);
		files.stopSave();
		assertArrayEquals(littleEndian(1, -2, 70000, 0x12345678), Files.readAllBytes(new File(dir, "rec.ECG").toPath()));
		assertArrayEquals(littleEndian(5, 6, 5, 6), Files.readAllBytes(new File(dir, "rec.FECG").toPath()));
		assertEquals("[info]\n;patient\nname=Li\n", new String(Files.readAllBytes(new File(dir, "rec.ini").toPath()), "UTF-8"));

		assertEquals(Collections.singletonMap("name", "Li"), files.readIniFile("rec", dir.getPath(), "info"));
		// readIniFile gives null both for a missing section and for a missing file.
		assertNull(files.readIniFile("rec", dir.getPath(), "other"));
		assertNull(files.readIniFile("none", dir.getPath(), "info"));
	}

	@Test
	public void replayHandsOnTheSavedSamplesInOrder() throws Exception {
		// 12 × 334 = 4008 ints, or 16032 bytes; that is the 16032 in the awaited time event.
		final int[] ints = new int[12 * 334];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = i * 1000 - 7;
		}
		Files.write(new File(tmp.getRoot(), "rec.ECG").toPath(), littleEndian(ints));
		long start = System.currentTimeMillis();
		files.startReplay(RuntimeEnvironment.getApplication(), "rec", tmp.getRoot().getPath());
		awaitEvent("time 1 16032");
		Link.await(new Callable<Boolean>() {
			public Boolean call() {
				return replayed.size() == ints.length;
			}
		});
		// 16032 bytes at 16000 a second take just over a second, so finishing under 900 ms would
		// mean no pacing.
		assertTrue("paced at 16000 bytes a second", System.currentTimeMillis() - start >= 900);
		files.stopReplay();
		for (int i = 0; i < ints.length; i++) {
			assertEquals(ints[i], (int) replayed.get(i));
		}

		// Replaying an absent file is reported through ECG12_ReplayException.
		files.startReplay(RuntimeEnvironment.getApplication(), "none", tmp.getRoot().getPath());
		awaitEvent("replay failed");
	}

	@Test
	public void aNewSaveLeavesTheOldOneItsSamples() throws Exception {
		files.startSave("a", tmp.getRoot().getPath());
		Thread.sleep(1200);	// after the first writer's first tick
		PC700ECG12Thread.mEcgVec.add(new int[] { 7 });
		// Sample 7 is queued while a is still saving, and starting b must let a write it: a.ECG
		// holds 7 and b.ECG stays empty.
		files.startSave("b", tmp.getRoot().getPath());
		files.stopSave();
		assertArrayEquals(littleEndian(7), Files.readAllBytes(new File(tmp.getRoot(), "a.ECG").toPath()));
		assertEquals(0, new File(tmp.getRoot(), "b.ECG").length());
	}

	@Test
	public void stoppingAStalledReplayLeavesNoSamplesOfItsFile() throws Exception {
		Files.write(new File(tmp.getRoot(), "long.ECG").toPath(), littleEndian(new int[12 * 1000]));
		// A synchronized list locks on itself, so holding replayed blocks the callback's add. The
		// replay thread stalls there until the reader has filled the queue, and stopReplay is
		// called while both are stuck.
		synchronized (replayed) {	// the replay thread waits in its callback, the reader on a full queue
			files.startReplay(RuntimeEnvironment.getApplication(), "long", tmp.getRoot().getPath());
			Link.await(new Callable<Boolean>() {
				public Boolean call() {
					return PC700FileOperation.getReplayQueue().remainingCapacity() == 0;
				}
			});
			files.stopReplay();
		}
		// Once the lock is released, samples queued from the stopped file must be dropped, not
		// delivered later.
		Thread.sleep(100);
		assertTrue(PC700FileOperation.getReplayQueue().isEmpty());
	}

	@Test
	public void aSaveThatCannotMakeItsFolderFails() throws Exception {
		// A plain file used as the parent means the folder cannot be created, so startSave must
		// report through ECG12_SaveException.
		File file = tmp.newFile("plain");
		files.startSave("rec", new File(file, "sub").getPath());
		awaitEvent("save failed");
	}
}
