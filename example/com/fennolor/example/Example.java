/*
 * Runs two sessions one after the other: a FingerOximeter over an OximeterDevice, then an ECG over
 * a PC80BDevice, each device object serving as both the reader and the sender of its link. The
 * oximeter part issues its queries between Start and Stop and only prints what its callback
 * receives. The ECG part hands the upload from the callback thread to main through a queue, parses
 * it with FileOperation and writes it out before stopping.
 */
package com.fennolor.example;

import com.fennolor.FingerOximeter.AnalyseData;
import com.fennolor.FingerOximeter.FOSendCMDThread;
import com.fennolor.FingerOximeter.FingerOximeter;
import com.fennolor.FingerOximeter.IFingerOximeterCallBack;
import com.fennolor.FingerOximeter.IPC68BCallBack;
import com.fennolor.base.BaseDate;
import com.fennolor.ecg.ECG;
import com.fennolor.ecg.IECGCallBack;
import com.fennolor.filemanage.ECGFile;
import com.fennolor.filemanage.FileOperation;
import com.fennolor.stubs.OximeterDevice;
import com.fennolor.stubs.PC80BDevice;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A caller of the library, joined to the stand-ins for the devices in stubs/: an oximeter, then
 * the PC-80B ECG recorder. It prints what comes back.
 */
public class Example {
	/**
	 * Joins both callback interfaces so that one anonymous object can answer the common oximeter
	 * replies and the 68B ones.
	 */
	interface OximeterCallBack extends IFingerOximeterCallBack, IPC68BCallBack {
	}

	public static void main(String[] args) throws Exception {
		OximeterDevice oximeter = new OximeterDevice();
		FingerOximeter fo = new FingerOximeter(oximeter, oximeter, new OximeterCallBack() {
			public void OnGetSpO2Param(int spo2, int pulseRate, float pi, boolean finger, int piMode, float battery, int charging) {
				System.out.println("SpO2 " + spo2 + "%  PR " + pulseRate + "  PI " + pi);
			}
			public void OnGetSpO2Wave(List<BaseDate.Wave> list) {
			}
			public void OnGetDeviceVer(String hardVer, String softVer, String deviceName) {
				System.out.println("version: hardware " + hardVer + ", software " + softVer + ", " + deviceName);
			}
			public void OnConnectLose() {
				System.out.println("connection lost");
			}
			public void onGetDeviceSN_68b(String SN) {
				System.out.println("serial number " + SN);
			}
			public void onGetTime_68b(String devTime) {
				System.out.println("device time " + devTime);
			}
			public void onSettingTime_68b(int result) {
				System.out.println("time set: " + (result == 0 ? "ok" : "error " + result));
			}
			public void onGetAlertParam_68b(int alertConfig, int lowSPO2, int PR_min, int PR_max, int beep, int noSensor) {
			}
			public void onGetAllRecordSize_68b(int dataSize) {
				System.out.println(dataSize + " records");
			}
			public void onGetAllRecord_68b(List<AnalyseData.PC68BRecordDetail> list) {
				System.out.println("records " + list);
			}
			public void onGetOneRecordDetail_68b(List<AnalyseData.PC68BRecordUnit> list) {
				System.out.println("record 1: " + list);
			}
		});
		fo.Start();
		Thread.sleep(3500);
		fo.QueryDeviceVer();
		FOSendCMDThread.query68b_devSN_47();
		FOSendCMDThread.setting68b_devTime_47(2024, 12, 12, 9, 30, 0);
		FOSendCMDThread.query68b_devTime_47();
		// The record argument goes out as two bytes, high byte first, as the test's 300 → 0x01
		// 0x2C shows.
		FOSendCMDThread.get68b_record_47(0);
		FOSendCMDThread.get68b_record_47(1);
		// Leaves time for the replies to reach the callback before Stop closes the link.
		Thread.sleep(1500);
		fo.Stop();

		// Filled by OnGetSCPFile, which runs on the analyse thread, and read by main at take().
		final LinkedBlockingQueue<Vector<Integer>> uploads = new LinkedBlockingQueue<Vector<Integer>>();
		PC80BDevice pc80b = new PC80BDevice();
		ECG ecg = new ECG(pc80b, pc80b, new IECGCallBack() {
			public void OnGetDeviceVer(String hardVer, String softVer) {
				System.out.println("PC-80B version: hardware " + hardVer + ", software " + softVer);
			}
			public void OnGetSCPFile(Vector<Integer> scpData) {
				uploads.add(scpData);
			}
			public void OnConnectLose() {
				System.out.println("connection lost");
			}
		});
		ecg.Start();
		ecg.QueryDeviceVer();
		pc80b.pressUpload();
		// Blocks with no time limit until a complete upload has been delivered.
		Vector<Integer> scp = uploads.take();
		ECGFile file = FileOperation.AnalyseSCPFile(scp);
		System.out.println("upload of " + scp.size() + " bytes: " + file);
		FileOperation.PackECGFile(file, "target/example");
		System.out.println("saved target/example/" + file.nIndex + ".ECG");
		ecg.Stop();
	}
}
