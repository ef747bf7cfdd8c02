/*
 * Holds one ECG record as FileOperation reads and writes it: a time string, a list of 12-bit
 * samples, and single-byte settings and results. The static sectionInfoList is shared by every
 * instance and is rewritten by each AnalyseSCPFile call, so it reflects only the most recent
 * parse.
 */
package com.fennolor.filemanage;

import java.util.ArrayList;
import java.util.List;

public class ECGFile
{
	public static final int MEASUREMODE_QUICK = 0;
	public static final int MEASUREMODE_CONTINUOUS = 1;
	
	public int nMeasureMode;					//测量模式（快速、连续）
	
	/**
	 * PackECGFile writes this at byte 23 and AnalyseECGFile reads it back; SCP parsing leaves the
	 * default of 1.
	 */
	public int unitType = 1;					//单位类型
	
	public static final int SMOOTHINGMODE_NORMAL = 0;
	public static final int SMOOTHINGMODE_ENHANCE = 1;
	
	public int nSmoothingMode;					//平滑模式
	
	/**
	 * Expected as zero-padded "yyyy-MM-dd HH:mm:ss", the form the analysers build and the packers
	 * split.
	 */
	public String time;							//测量时的时间
	
	public List<Integer> ecgData;				//心电数据，每个点取12bit，范围为0~4095
	
	public int nAverageHR;						//平均心率
	
	public int nGain;							//增益
	
	public int nAnalysis;
	
	/**
	 * Files store only the low 16 bits, so larger values change after a round trip.
	 */
	public int nIndex;							//数据的编号，打包时用作文件名
	
	//AnalyseSCPFile中使用的sectionInfo
	public static List<sectionInfo> sectionInfoList = new ArrayList<sectionInfo>();
	public static class sectionInfo
	{
		public int sectionID;
		public int sectionLength;
		public int sectionIndex;
		
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("sectionInfo [sectionID=");
			sb.append(sectionID);
			sb.append(", sectionLength=");
			sb.append(sectionLength);
			sb.append(", sectionIndex=");
			sb.append(sectionIndex);
			sb.append("]");
			return sb.toString();
		}
	}
	
	/**
	 * New records start with an empty, non-null sample list and a gain of 2.
	 */
	public ECGFile()
	{
		this.ecgData = new ArrayList<Integer>();
		this.nGain = 2;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ECGFile [nMeasureMode=");
		sb.append(nMeasureMode);
		sb.append(", nSmoothingMode=");
		sb.append(nSmoothingMode);
		sb.append(", time=");
		sb.append(time);
		sb.append(", ecgData=");
		// Only the sample count is printed, not the values.
		sb.append(ecgData.size());
		sb.append(", nAverageHR=");
		sb.append(nAverageHR);
		sb.append(", nGain=");
		sb.append(nGain);
		sb.append(", nAnalysis=");
		sb.append(nAnalysis);
		sb.append(", nIndex=");
		sb.append(nIndex);
		sb.append("]");
		return sb.toString();
	}
}
