/*
 * Callback contract for oximeter readings, covering parameter values, wave sample lists and device
 * version strings, with OnConnectLose redeclared from IBaseCallBack.
 */
package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseDate;
import com.fennolor.base.IBaseCallBack;

import java.util.List;

public interface IFingerOximeterCallBack  extends IBaseCallBack
{
	void OnGetSpO2Param(int spo2, int pulseRate, float pi, boolean finger, int piMode, float battery, int charging);
	
	void OnGetSpO2Wave(List<BaseDate.Wave> list) ;
		
	void OnGetDeviceVer(String hardVer , String softVer, String deviceName );
	
	@Override
	void OnConnectLose() ;
}
