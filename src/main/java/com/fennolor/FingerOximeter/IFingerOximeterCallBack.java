package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseDate;
import com.fennolor.base.IBaseCallBack;

import java.util.List;

/**
 * Callback set for finger-oximeter data; OnConnectLose is redeclared from IBaseCallBack.
 */
public interface IFingerOximeterCallBack  extends IBaseCallBack
{
	void OnGetSpO2Param(int battery, int pulseRate, float CVI, boolean isInvalid, int isFence, float ADC_Max, int AVP);
	
	void OnGetSpO2Wave(List<BaseDate.Wave> list) ;
		
	void OnGetDeviceVer(String nowVer , String babyMonitor, String sn );
	
	@Override
	void OnConnectLose() ;
}
