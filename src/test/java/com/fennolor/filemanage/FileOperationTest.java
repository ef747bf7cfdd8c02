/*
 * Round-trip tests for FileOperation. Recordings are built in memory, then either encoded in the
 * PC80BDevice SCP layout or packed to files under a JUnit temporary folder, and parsed back for
 * comparison. Other cases check that too-short input gives null and that packing the same SPO file
 * twice throws. A last case checks that IAPFileOperation reads and seeks correctly over a stream
 * that gives at most three bytes a read.
 */
package com.fennolor.filemanage;

import com.fennolor.stubs.PC80BDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class FileOperationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fields depend on index, so two recordings differ. Samples are masked to 12 bits: index 2, i
	 * 3 gives (111 + 2) & 0xFFF = 113. An nAverageHR of 300 + index needs two bytes.
	 */
	static ECGFile recording(int index, int samples) {
		ECGFile ecg = new ECGFile();
		ecg.nIndex = index;
		ecg.time = "2024-05-09 08:07:06";
		ecg.nAverageHR = 300 + index;
		ecg.nGain = 3;
		ecg.nAnalysis = 4;
		ecg.nMeasureMode = ECGFile.MEASUREMODE_CONTINUOUS;
		ecg.nSmoothingMode = ECGFile.SMOOTHINGMODE_ENHANCE;
		for (int i = 0; i < samples; i++) {
			ecg.ecgData.add((i * 37 + index) & 0xFFF);
		}
		return ecg;
	}

	/**
	 * Checks toString, time and samples in turn, so a failure shows which of the three differs.
	 */
	static void assertSame(ECGFile expected, ECGFile actual) {
		assertEquals(expected.toString(), actual.toString());
		assertEquals(expected.time, actual.time);
		assertEquals(expected.ecgData, actual.ecgData);
	}

	@Test
	public void scpFilesAreReadRightTwiceInARow() throws Exception {
		// Parsing 1500 and then 4500 samples in a row catches any state from the first parse that
		// leaks into the second.
		ECGFile first = recording(1, 1500);
		ECGFile second = recording(2, 4500);
		assertSame(first, FileOperation.AnalyseSCPFile(PC80BDevice.scp(first)));
		assertSame(second, FileOperation.AnalyseSCPFile(PC80BDevice.scp(second)));
	}

	@Test
	public void packedEcgFileReadsBackTheSame() throws Exception {
		ECGFile ecg = recording(7, 4500);
		File dir = new File(tmp.getRoot(), "ecg");
		// The test never creates dir, so packing must make the folder itself. The file is named
		// after nIndex, here 7.ECG.
		FileOperation.PackECGFile(ecg, dir.getPath());
		assertSame(ecg, FileOperation.AnalyseECGFile(FileOperation.readFileData(new FileInputStream(new File(dir, "7.ECG")))));

		// setFileName replaces the index-based name for one pack, and the next assertion shows it
		// is cleared afterwards.
		FileOperation.setFileName = "named";
		FileOperation.PackECGFile(recording(8, 10), dir.getPath());
		assertNull(FileOperation.setFileName);
		ECGFile named = FileOperation.AnalyseECGFile(FileOperation.readFileData(new FileInputStream(new File(dir, "named.ECG"))));
		assertEquals(8, named.nIndex);
		// Only 10 samples go in, but 4500 come back; the first 10 match the input.
		assertEquals(4500, named.ecgData.size());
		assertEquals(recording(8, 10).ecgData, named.ecgData.subList(0, 10));
	}

	@Test
	public void packedSpoFileReadsBackTheValues() throws Exception {
		SPOFile spo = new SPOFile();
		spo.nIndex = 3;
		spo.nMeasureMode = 1;
		spo.time = "2024-12-01 23:59:05";
		spo.data.put("spo", Arrays.asList(98, 97, 99));
		// A PR of 300 does not fit in one byte, so this checks that values above 255 survive.
		spo.data.put("PR", Arrays.asList(72, 300, 65));
		FileOperation.PackSPOFile(spo, tmp.getRoot().getPath());
		SPOFile back = FileOperation.AnalyseSPOFile(FileOperation.readFileData(new FileInputStream(new File(tmp.getRoot(), "3.SPO"))));
		assertEquals(spo.time, back.time);
		assertEquals(spo.nMeasureMode, back.nMeasureMode);
		assertEquals(spo.data, back.data);
		// Packing 3.SPO again must throw rather than overwrite it.
		try {
			FileOperation.PackSPOFile(spo, tmp.getRoot().getPath());
			fail("3.SPO is there already");
		} catch (Exception expected) {
		}
	}

	@Test
	public void inputTooShortGivesNull() throws Exception {
		// 8999 values is one short of the 9000 that scp pads to when n is 10 (sec5 + 88 = 262),
		// and both parsers must reject it.
		Vector<Integer> shortData = new Vector<Integer>(PC80BDevice.scp(recording(1, 10)).subList(0, 8999));
		assertNull(FileOperation.AnalyseSCPFile(shortData));
		assertNull(FileOperation.AnalyseECGFile(shortData));
		assertNull(FileOperation.AnalyseSPOFile(new Vector<Integer>()));
		assertNull(FileOperation.readFileData(null));
	}

	@Test
	public void iapFileReadsAndSeeks() {
		// A stream that tells of one byte ready and gives at most three a read.
		InputStream trickle = new ByteArrayInputStream(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 3));
			}
			public synchronized int available() {
				return Math.min(super.available(), 1);
			}
		};
		IAPFileOperation iap = new IAPFileOperation(trickle);
		// getLength must give 10 even though available never reports more than 1.
		assertEquals(10, iap.getLength());
		byte[] buf = new byte[4];
		// The read fills buf from offset 1, so buf[0] keeps its 0.
		assertEquals(3, iap.read(buf, 1, 3));
		assertEquals("[0, 0, 1, 2]", Arrays.toString(buf));
		// BEGIN 5 reads byte 5. CURRENT 2 moves from 6 to 8. END 3 moves to 10 - 3 = 7. buf
		// becomes 5, 8, 7, and buf[3] keeps 2 from the first read.
		iap.seek(5, IAPFileOperation.SeekOrigin.BEGIN);
		iap.read(buf, 0, 1);
		iap.seek(2, IAPFileOperation.SeekOrigin.CURRENT);
		iap.read(buf, 1, 1);
		iap.seek(3, IAPFileOperation.SeekOrigin.END);
		iap.read(buf, 2, 1);
		assertEquals("[5, 8, 7, 2]", Arrays.toString(buf));
		// From 8 only bytes 8 and 9 remain, so a 4-byte read returns 2, and buf[2] and buf[3] keep
		// 7 and 2.
		iap.seek(8, IAPFileOperation.SeekOrigin.BEGIN);
		assertEquals("the last block holds what is left", 2, iap.read(buf, 0, 4));
		assertEquals("[8, 9, 7, 2]", Arrays.toString(buf));
	}
}
