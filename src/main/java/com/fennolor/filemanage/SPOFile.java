/*
 * Plain measurement record; data starts as an empty HashMap, so the series names come back in no
 * fixed order.
 */
package com.fennolor.filemanage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPOFile
{
	public int nIndex;							//数据的编号，打包时用作文件名
	
	public int nMeasureMode;					//测量模式
	
	public String time;							//测量时的时间
	
	public Map<String, List<Integer>> data;		//"spo"血氧值，"PR"脉率值
	
	public SPOFile()
	{
		this.data = new HashMap<String, List<Integer>>();
	}
}
