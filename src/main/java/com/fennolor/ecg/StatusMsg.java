package com.fennolor.ecg;

import java.util.Vector;

/**
 * The upload being gathered from the device's data frames.
 */
public class StatusMsg {
	/**
	 * AnalyseData appends to this, and it is emptied by cleanPRAR at the end of each upload and by
	 * ECG.Continue.
	 */
	public static Vector<Integer> uploadData = new Vector<Integer>();

	public static void cleanPRAR() {
		uploadData.clear();
	}
}
