/*
 * Callback contract for 68b device replies, covering the serial number, device time, time-setting
 * result, alert settings, record count, and record lists typed by AnalyseData's nested record
 * classes.
 */
package com.fennolor.FingerOximeter;

import java.util.List;

public interface IPC68BCallBack 
{

	void onGetDeviceSN_68b(String SN);


	void onGetTime_68b(String devTime);

	/**
	 * @param result  
	 * 			0->ok
	 * 			others ->error
	 */
	void onSettingTime_68b(int result);


	void onGetAlertParam_68b(int alertConfig, int lowSPO2, int PR_min,int PR_max, 	int beep, int noSensor);
	

	/**
	 * @param dataSize record 总条数
	 */
	void onGetAllRecordSize_68b(int dataSize);


	void onGetAllRecord_68b(List<AnalyseData.PC68BRecordDetail> list);


	/**
	 * @param list  get68b_record_47()接口后回调
	 */
	void onGetOneRecordDetail_68b(List<AnalyseData.PC68BRecordUnit> list);

}
