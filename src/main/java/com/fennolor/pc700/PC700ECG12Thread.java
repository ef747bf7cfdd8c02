package com.fennolor.pc700;

import java.util.Vector;

/**
 * What PC700FileOperation's save loop drains. The 12-lead acquisition that fills it is the
 * caller's.
 */
public class PC700ECG12Thread {
	// Raw samples, 12 ints a sample with the leads in order; written to the .ECG file.
	public static Vector<int[]> mEcgVec = new Vector<int[]>();
	// Filtered leads, written to the .FECG file; null until createFilterECG12File.
	public static Vector<ECG12Config.ECG12Data[]> mArrayECG12 = null;
}
