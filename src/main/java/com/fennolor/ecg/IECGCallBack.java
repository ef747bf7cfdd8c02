package com.fennolor.ecg;

import com.fennolor.base.IBaseCallBack;

import java.util.Vector;

/**
 * Callback set for the PC-80B ECG recorder; OnConnectLose is redeclared from IBaseCallBack.
 */
public interface IECGCallBack extends IBaseCallBack
{
	/**
	 * Both strings are major.minor, taken from the nibbles of one byte. For example, 0x12 gives
	 * "1.2".
	 */
	void OnGetDeviceVer(String hardVer, String softVer);
	
	/**
	 * An upload has ended: every byte of the recording, 0..255, an SCP file that
	 * FileOperation.AnalyseSCPFile reads.
	 */
	void OnGetSCPFile(Vector<Integer> scpData);
	
	@Override
	void OnConnectLose();
}
