/*
 * Converts ECG and SpO2 records between raw byte sequences and ECGFile or SPOFile objects; each
 * input Vector element holds one byte, so every read is masked with 0xFF. AnalyseSCPFile first
 * fills the static ECGFile.sectionInfoList from the file's section table, then uses the offsets it
 * just stored to jump into sections 1, 4 and 5, so that shared list is rewritten on every call.
 * PackECGFile writes a fixed 10040-byte layout that AnalyseECGFile reads back at the same offsets.
 * PackSPOFile and AnalyseSPOFile form the same pair for the variable-length SPO layout. Times pass
 * between them as a zero-padded "yyyy-MM-dd HH:mm:ss" string that the analysers build and the
 * packers split apart.
 */
package com.fennolor.filemanage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 文件打包与解包操作类，该类均为static方法，不需要实例化直接使用即可。
 * ECGFile最终的文件格式都为ECG
 * */
public class FileOperation
{
	/**
	 * 对SCP文件进行解析，生成ECGFile对象
	 * @param srcByte 源文件的字节流Vector
	 * @return 返回解析后的ECGFile对象（未执行打包操作），数据过少时返回null
	 * @throws Exception 解析错误时抛出异常
	 * @see #PackECGFile(ECGFile, String)
	 * */
	public static ECGFile AnalyseSCPFile(Vector<Integer> srcByte) throws Exception
	{
		// The 9000-element check is the only length guard; if a section offset points past the
		// end, Vector.get throws ArrayIndexOutOfBoundsException and the exception leaves this
		// method.
		if(null == srcByte || srcByte.size() < 9000)
		{
			//文件数据过少
			return null;
		}
		ECGFile result = new ECGFile();
		
		// The six 10-byte table entries therefore occupy bytes 22 to 81.
		int index = 22;//去除文件头固定部分
		int temp = 0;
		int temp2 = 0;
		
		/*共6个数据段信息，每个10字节：编号(2)+长度(4)+起始位置(4)
		 * */
		ECGFile.sectionInfoList.clear();
		// Each entry is little-endian, but only the low two bytes of the 4-byte length and of the
		// 4-byte start are kept; the other bytes are read only to advance index.
		for(int i=0; i<6; i++)
		{
			ECGFile.sectionInfo si = new ECGFile.sectionInfo();
			
			temp = srcByte.get(index++) & 0xFF;
			temp2 = srcByte.get(index++) & 0xFF;
			// Only the low byte of the ID is stored; temp2 is read just to move past the second
			// byte.
			si.sectionID = temp;
			
			temp = srcByte.get(index++) & 0xFF;
			temp2 = srcByte.get(index++) & 0xFF;
			si.sectionLength = (temp2 << 8) + temp;
			
			temp = srcByte.get(index++) & 0xFF;
			temp2 = srcByte.get(index++) & 0xFF;
			temp = srcByte.get(index++) & 0xFF;
			temp2 = srcByte.get(index++) & 0xFF;
			// For example, start bytes 0x34 0x12 give sectionIndex 0x1234 = 4660.
			si.sectionIndex = (temp2 << 8) + temp;
			
			temp = srcByte.get(index++) & 0xFF;
			temp2 = srcByte.get(index++) & 0xFF;
			
			ECGFile.sectionInfoList.add(si);
		}
		
		// sectionIndex is treated as a 1-based position, hence the -1; list position 1 is the
		// table's second entry, not the entry whose ID is 1.
		index = ECGFile.sectionInfoList.get(1).sectionIndex - 1 + 16;//section1开始，跳过头部的16字节
		
		//读年（低字节在前）月日
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp2 = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp2 = srcByte.get(index++) & 0xFF;
		// Five bytes are read here; the first three are skipped and the year comes from the last
		// two, low byte first, e.g. 0xE3 0x07 gives 0x07E3 = 2019.
		int year = (temp2 << 8) + temp;
		
		temp = srcByte.get(index++) & 0xFF;	//月
		temp2 = srcByte.get(index++) & 0xFF;	//日
		
		// A leading zero keeps each field two digits wide, which is the shape the packers' split
		// and Integer.valueOf calls expect.
		String MM = temp < 10 ? ("0" + temp) : (String.valueOf(temp));
		String dd = temp2 < 10 ? ("0" + temp2) : (String.valueOf(temp2));
		
		result.time = year + "-" + MM + "-" + dd;
		
		//读时分秒
		temp = srcByte.get(index++) & 0xFF;
		temp2 = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		// The three bytes before the hour are skipped.
		temp = srcByte.get(index++) & 0xFF;	//时
		String hh = temp < 10 ? ("0" + temp) : (String.valueOf(temp));
		temp2 = srcByte.get(index++) & 0xFF;	//分
		String mm = temp2 < 10 ? ("0" + temp2) : (String.valueOf(temp2));
		
		result.time = result.time + " " + hh + ":" + mm;
		
		temp = srcByte.get(index++) & 0xFF;	//秒
		String ss = temp < 10 ? ("0" + temp) : (String.valueOf(temp));
		
		result.time = result.time + ":" + ss;
		
		// This skips the 16-byte section header plus two bytes; then comes one 16-bit value, then
		// four bytes whose last two give leand, the byte length of the sample block.
		index = ECGFile.sectionInfoList.get(4).sectionIndex - 1 + 16 + 2;//section4，用于读取数据部分内容
		temp = srcByte.get(index++) & 0xFF;
		temp2 = srcByte.get(index++) & 0xFF;
		int SampleInterval = (temp2 << 8) + temp;
		
		temp = srcByte.get(index++) & 0xFF;
		temp2 = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp2 = srcByte.get(index++) & 0xFF;
		int leand = (temp2 << 8) + temp;
		
		// leand counts bytes, so leand/2 samples are read, each little-endian and cut to 12 bits;
		// e.g. leand 9000 gives 4500 samples, and bytes 0x34 0xF2 give 0xF234 & 0xFFF = 0x234.
		for(int i=0; i<(leand/2); i++)
		{
			temp = srcByte.get(index++) & 0xFF;
			temp2 = srcByte.get(index++) & 0xFF;
			temp = (temp2 << 8) + temp;
			result.ecgData.add(temp & 0xFFF);
		}
		
		// In section 5, the first three bytes after the header are skipped, and the average heart
		// rate is the 16-bit little-endian value that follows.
		index = ECGFile.sectionInfoList.get(5).sectionIndex - 1 + 16;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;//平均心率低字节
		temp2 = srcByte.get(index++) & 0xFF;//平均心率高字节
		
		result.nAverageHR = (temp2 << 8) + temp;
		
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		
		// Gain, analysis and measure mode each take only the last byte of their 4-byte group, so
		// each lies in 0 to 255.
		result.nGain = temp;
		
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		
		result.nAnalysis = temp;
		
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		
		result.nMeasureMode = temp;	//测量模式
		
		// After these 13 bytes, temp holds the last one, which becomes the low byte of nIndex; the
		// next byte is the high byte.
		for(int i=0; i<13; i++)
		{
			temp = srcByte.get(index++) & 0xFF;
		}
		temp2 = srcByte.get(index++) & 0xFF;
		
		result.nIndex = (temp2 << 8) + temp;//文件号
		
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		
		// Three single bytes and 17 byte pairs are skipped before the 4-byte smoothing-mode group.
		for(int i=0; i<17; i++)
		{
			temp = srcByte.get(index++) & 0xFF;
			temp2 = srcByte.get(index++) & 0xFF;
		}
		
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		temp = srcByte.get(index++) & 0xFF;
		result.nSmoothingMode = temp;//0为正常滤波，1为增强滤波
		
		return result;
	}
	
	/**
	 * Writes ecg as "<nIndex>.ECG" inside directory Addr, e.g. nIndex 37 gives 37.ECG. A null or
	 * empty Addr throws NullPointerException, and an existing plain file at Addr throws; mkdir
	 * creates only the last path level and its result is not checked.
	 */
	public static void PackECGFile(ECGFile ecg, String Addr) throws Exception
	{
		if(null == ecg || null == Addr || "".equals(Addr))
		{
			throw new NullPointerException();
		}
		File saveFile = new File(Addr);
		if(saveFile.exists())
		{
			if(saveFile.isFile())
			{
				throw new Exception("Addr is not a directory");
			}
		}
		else
		{
			saveFile.mkdir();
		}
		String filename = ecg.nIndex + ".ECG";
		
		saveFile = new File(saveFile.getPath() + "/" + filename);
		
		// An existing record with the same name is replaced; if it cannot be deleted, the method
		// throws before writing anything.
		if(saveFile.exists())
		{
			if(saveFile.delete())
			{
				saveFile.createNewFile();
			}
			else
			{
				throw new Exception(saveFile.getPath() + " is exist");
			}
		}
		
		// Layout: bytes 0-23 are a fixed header ending with unitType at 23, 24-53 are zero, 54-69
		// hold the record fields, 70-507 are zero, 508-9507 hold 4500 samples, and the rest are
		// zero.
		byte[] data = new byte[10040];
		int i = 0;
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = 0x10;
		data[i++] = 0;
		data[i++] = 0x10;
		data[i++] = 0x02;
		data[i++] = 0;
		data[i++] = 0x02;
		data[i++] = 0x10;
		data[i++] = 0x23;//#
		data[i++] = (byte) 0x28;//(
		data[i++] = (byte) 0x25;//%
		data[i++] = (byte) 0x38;//8
		data[i++] = 0x02;
		data[i++] = 0;
		data[i++] = 0x01;
		data[i++] = 0x01;
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = 0;
		data[i++] = (byte) (ecg.unitType & 0xFF);
		for(int index = 0; index < 30; index++)
		{
			data[i++] = 0;
		}
		
		// ecg.time must be "year-month-day hour:minute:second"; any other shape makes split
		// indexing or Integer.valueOf throw before the file is written.
		String Year_Mount_Day = ecg.time.split(" ")[0];
		// Unlike the SCP input, multi-byte fields here are written high byte first.
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[0]) >>> 8);//年
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[0]) & 0xFF);
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[1]) & 0xFF);//月
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[2]) & 0xFF);//日
		
		String H_M_S = ecg.time.split(" ")[1];
		data[i++] = (byte) (Integer.valueOf(H_M_S.split(":")[0]) & 0xFF);//时
		data[i++] = (byte) (Integer.valueOf(H_M_S.split(":")[1]) & 0xFF);//分
		data[i++] = (byte) (Integer.valueOf(H_M_S.split(":")[2]) & 0xFF);//秒
		
		data[i++] = (byte) ecg.nMeasureMode;
		
		// Only the low 16 bits of nIndex are stored, although the file name uses the full value.
		data[i++] = (byte) ((ecg.nIndex >>> 8) & 0xFF);
		data[i++] = (byte) ((ecg.nIndex) & 0xFF);
		
		data[i++] = (byte) ecg.nGain;
		data[i++] = (byte) ecg.nSmoothingMode;
		data[i++] = 0;
		
		data[i++] = (byte) (ecg.nAverageHR >>> 8);
		data[i++] = (byte) (ecg.nAverageHR & 0xFF);
		data[i++] = (byte) ecg.nAnalysis;
		
		// These zero runs total 438 bytes (200+42+1+60+60+75), and AnalyseECGFile skips exactly
		// that many.
		for(int index = 0; index < 0xC8; index++)
		{
			data[i++] = 0;
		}
		for(int index = 0; index < 0x2A; index++)
		{
			data[i++] = 0;
		}
		data[i++] = 0;
		for(int index = 0; index < 0x3C; index++)
		{
			data[i++] = 0;
		}
		for(int index = 0; index < 0x3C; index++)
		{
			data[i++] = 0;
		}
		for(int index = 0; index < 0x4B; index++)
		{
			data[i++] = 0;
		}
		
		int length = 0;
		try
		{
			//写入4500个数据点，每点高字节在前
			for(length = 0; length < 4500; length++)
			{
				// AnalyseECGFile keeps only the low 4 bits of the high byte, so only 12-bit values
				// survive a round trip; samples past the 4500th are not written.
				data[i++] = (byte) (ecg.ecgData.get(length) >>> 8 & 0xFF);
				data[i++] = (byte) (ecg.ecgData.get(length) & 0xFF);
			}
		}
		catch(IndexOutOfBoundsException e)
		{
			//数据不足4500个时在末尾补零
			for(int index = 0; index < (4500 - length); index++)
			{
				// A new byte array starts all zero, so a short ecgData leaves zero samples, and
				// the written file is still exactly 10040 bytes.
				data[i++] = 0;
			}
		}
		
		for(int index = 0; index < 512; index++)
		{
			data[i++] = 0;
		}
		
		// The finally block closes the stream even when write throws, and the exception still
		// propagates.
		FileOutputStream fos = new FileOutputStream(saveFile);
		if(fos != null)
		{
			try
			{
				fos.write(data);
			}
			finally
			{
				fos.close();
			}
			fos = null;
		}
	}
	
	/**
	 * Reads the layout written by PackECGFile, with multi-byte fields high byte first; input under
	 * 10000 elements returns null. It does not touch sectionInfoList.
	 */
	public static ECGFile AnalyseECGFile(Vector<Integer> src)
	{
		if(null == src || src.size() < 10000)
		{
			return null;
		}
		ECGFile result = new ECGFile();
		
		int index = 54;
		// Byte 23 is the unitType slot of the fixed header.
		result.unitType = src.get(23) & 0xff;
		int temp = src.get(index++) & 0xff;
		int temp2 = src.get(index++) & 0xff;
		int year = (temp << 8) + temp2;
		
		int month = src.get(index++) & 0xff;
		int day = src.get(index++) & 0xff;
		
		String M = month < 10 ? ("0" + month) : ( month + "" );
		String D = day < 10 ? ("0" + day) : ( day + "" );
		
		result.time = year + "-" + M + "-" + D + " ";
		
		int h = src.get(index++) & 0xff;
		int m = src.get(index++) & 0xff;
		int s = src.get(index++) & 0xff;
		
		String H = h < 10 ? ("0" + h) : ( h + "" );
		String M1 = m < 10 ? ("0" + m) : ( m + "" );
		String S = s < 10 ? ("0" + s) : ( s + "" );
		
		result.time += H + ":" + M1 + ":" + S;
		
		result.nMeasureMode = src.get(index++) & 0xff;
		temp = src.get(index++) & 0xff;
		temp2 = src.get(index++) & 0xff;
		
		result.nIndex = (temp << 8) + temp2;
		
		result.nGain = src.get(index++) & 0xff;
		
		result.nSmoothingMode = src.get(index++) & 0xff;
		
		// Byte 66 is the zero pad written after the smoothing mode.
		src.get(index++);
		
		temp = src.get(index++) & 0xff;
		temp2 = src.get(index++) & 0xff;
		
		result.nAverageHR = (temp << 8) + temp2;
		
		result.nAnalysis = src.get(index++) & 0xff;
		// These loops advance index by 200+42+1+195 = 438, from 70 to 508, where the samples
		// begin.
		for(int i = 0; i < 200; i++)
		{
			index++;
		}
		
		for(int i = 0; i < 42; i++)
		{
			index++;
		}
		
		index++;
		
		for(int i = 0; i < 195; i++)
		{
			index++;
		}
		
		for(int i = 0; i < 4500; i++)
		{
			// The high byte is cut to 4 bits, so each sample is 0 to 4095; e.g. 0x1F 0x40 gives
			// 0xF40 = 3904.
			temp = src.get(index++) & 0xf;
			temp2 = src.get(index++) & 0xff;
			result.ecgData.add((temp << 8) + temp2);
		}
		
		return result;
	}
	
	/**
	 * Unlike PackECGFile, an existing target file is an error rather than replaced. spo.data must
	 * hold a "spo" list and a "PR" list at least as long, or a null or out-of-range access throws.
	 */
	public static void PackSPOFile(SPOFile spo, String Addr) throws Exception
	{
		if(null == spo || null == Addr || "".equals(Addr))
		{
			throw new NullPointerException();
		}
		File saveFile = new File(Addr);
		if(saveFile.isFile())
		{
			throw new Exception("Addr is not a directory");
		}
		else if(!saveFile.exists())
		{
			saveFile.mkdir();
		}
		String filename = spo.nIndex + ".SPO";
		
		saveFile = new File(saveFile.getPath() + "/" + filename);
		
		if(saveFile.exists())
		{
			throw new Exception("File " + saveFile.getPath() + " is exist");
		}
		
		int cnt = spo.data.get("spo").size();
		
		// The header is 15 bytes plus 3 bytes per sample; e.g. 100 samples give 315 bytes and a
		// stored byte count of 300.
		byte[] data = new byte[15 + (cnt * 3)];
		
		int i = 0;
		data[i++] = 0;
		data[i++] = 1;
		data[i++] = 0;
		data[i++] = (byte) (spo.nIndex >>> 8);
		data[i++] = (byte) (spo.nIndex  & 0xFF);
		data[i++] = (byte) (spo.nMeasureMode);
		
		String Year_Mount_Day = spo.time.split(" ")[0];
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[0]) >>> 8);//年
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[0]) & 0xFF);
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[1]) & 0xFF);//月
		data[i++] = (byte) (Integer.valueOf(Year_Mount_Day.split("-")[2]) & 0xFF);//日
		
		String H_M_S = spo.time.split(" ")[1];
		data[i++] = (byte) (Integer.valueOf(H_M_S.split(":")[0]) & 0xFF);//时
		data[i++] = (byte) (Integer.valueOf(H_M_S.split(":")[1]) & 0xFF);//分
		data[i++] = (byte) (Integer.valueOf(H_M_S.split(":")[2]) & 0xFF);//秒
		
		// The count field keeps only 16 bits, so above 21845 samples the stored count wraps.
		data[i++] = (byte) ((cnt * 3) >>> 8);
		data[i++] = (byte) ((cnt * 3) & 0xFF);
		
		for(int index = 0; index < cnt; index++)
		{
			data[i++] = (byte) (spo.data.get("spo").get(index).intValue() & 0xFF);
			data[i++] = (byte) (spo.data.get("PR").get(index) >>> 8);
			data[i++] = (byte) (spo.data.get("PR").get(index) & 0xFF);
		}
		// Open and write failures are printed and rethrown; a failure in close is only printed.
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(saveFile);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			throw e1;
		}
		if(fos != null)
		{
			try
			{
				fos.write(data);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				fos = null;
			}
		}
	}
	
	/**
	 * Only null or empty input returns null; if the header or sample block is shorter than the
	 * stored count says, Vector.get throws.
	 */
	public static SPOFile AnalyseSPOFile(Vector<Integer> src)
	{
		if(null == src || src.isEmpty())
		{
			return null;
		}
		SPOFile result = new SPOFile();
		int index = 5;
		int temp;
		int temp2;
		// The test number is big-endian in bytes 3-4; bytes 0-2 are not read.
		result.nIndex = ((src.get(3) & 0xff) << 8) + (src.get(4) & 0xff);//测试序号
		result.nMeasureMode = src.get(index++);
		temp = src.get(index++) & 0xff;
		temp2 = src.get(index++) & 0xff;
		int year = (temp << 8) + temp2;
		
		int month = src.get(index++) & 0xff;
		int day = src.get(index++) & 0xff;
		
		String MM = month >= 10 ? String.valueOf(month) : ( "0" + month ) ;
		String DD = day >= 10 ? String.valueOf(day) : ( "0" + day );
		
		result.time = year + "-" + MM + "-" + DD + " ";
		
		int h = src.get(index++) & 0xff;
		int m = src.get(index++) & 0xff;
		int s = src.get(index++) & 0xff;
		
		String HH = h >= 10 ? String.valueOf(h) : ( "0" + h );
		String mm = m >= 10 ? String.valueOf(m) : ( "0" + m );
		String ss = s >= 10 ? String.valueOf(s) : ( "0" + s );
		
		result.time += HH + ":" + mm + ":" + ss;
		
		temp = src.get(index++) & 0xff;
		temp2 = src.get(index++) & 0xff;
		// cnt is a byte count, so cnt/3 sample triples are read and any remainder is ignored; e.g.
		// 300 gives 100 SpO2 and pulse-rate pairs.
		int cnt = (temp << 8) + temp2;
		
		List<Integer> spo = new ArrayList<Integer>();
		List<Integer> pr = new ArrayList<Integer>();
		
		for(int i = 0; i < cnt/3; i++)
		{
			spo.add(src.get(index++) & 0xff);
			temp = src.get(index++) & 0xff;
			temp2 = src.get(index++) & 0xff;
			temp = (temp << 8) + temp2;
			pr.add(temp);
		}
		// These keys match the ones PackSPOFile reads.
		result.data.put("spo", spo);
		result.data.put("PR", pr);
		return result;
	}
}
