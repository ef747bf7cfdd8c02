/*
 * Converts ECG and SpO2 recordings between raw bytes and ECGFile or SPOFile objects. readFileData
 * turns an InputStream into a Vector of unsigned byte values; AnalyseSCPFile, AnalyseECGFile and
 * AnalyseSPOFile decode such a vector by fixed offsets. PackECGFile and PackSPOFile do the
 * reverse: they lay the same fields out in a fixed byte layout and write the result into a
 * directory. The static setFileName is shared by both pack methods; set it before a call to
 * override the file name, and a successful save resets it to null. Time strings move between the
 * methods in the form "year-MM-dd HH:mm:ss", which the analyse methods build and the pack methods
 * split apart again.
 */
package com.fennolor.filemanage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FileOperation {

	//设置文件名，在保存文件前赋值，保存后清空为null(如果为null则按编号自动命名)
	public static String setFileName = null;

	/**
	 *<p> 把SCP格式的ECG文件流解析成可识别文本
	 * @param srcByte SCP格式的ECG文件流
	 * @return 可识别文本形式的ECG文件
	 */
	public static ECGFile AnalyseSCPFile(Vector<Integer> srcByte)throws Exception{
		// Inputs shorter than 9000 values give null. Longer inputs are still read at fixed
		// offsets, so a section that lies beyond the end throws IndexOutOfBoundsException.
		if(srcByte==null||srcByte.size()<9000){
			return null;
		}
		
		ECGFile ecgFile=new ECGFile();
		// The section table starts at offset 22 (8+8+6). Each of the six entries takes 10 bytes:
		// an ID of which only the first byte is kept, a little-endian length, 2 skipped bytes, a
		// little-endian index, and 2 more skipped bytes.
		int index=8+8+6;
		int temp1=0,temp2=0;
		//解析各区块头
		ECGFile.sectionInfoList.clear();
		// The shared static list is cleared first, so that get(1), get(4) and get(5) below refer
		// to this file's entries and not to those of an earlier call.
		for(int i=0;i<6;i++){
			ECGFile.sectionInfo info=new ECGFile.sectionInfo();
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
			info.sectionID=temp1;
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
			info.sectionLength=((temp2<<8)+temp1);
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
			info.sectionIndex=((temp2<<8)+temp1);
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
			ECGFile.sectionInfoList.add(info);
		}
		
		//获取第二区块数据，解析为时间
		index=ECGFile.sectionInfoList.get(1).sectionIndex-1+16;
		// Section 2 is read from its sectionIndex - 1 + 16. Three bytes are dropped, then the year
		// is read little-endian, e.g. bytes 0x01 0x02 give 2*256+1 = 513. Month and day follow as
		// single bytes.
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		int year=(temp2<<8)+temp1;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		String MM,dd;
		// Month and day are zero-padded to two digits, e.g. 7 becomes "07". Values of 100 or more
		// keep all three digits.
		if(temp1<10){
			MM="0"+temp1;
		}else{
			MM=String.valueOf(temp1);
		}
		if(temp2<10){
			dd="0"+temp2;
		}else{
			dd=String.valueOf(temp2);
		}
		ecgFile.time=year+"-"+MM+"-"+dd;
		// Three bytes are skipped here; hour, minute and second are then the next three bytes in
		// order.
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		String hh;
		if(temp1<10){
			hh="0"+temp1;
		}else{
			hh=String.valueOf(temp1);
		}
		temp2=srcByte.get(index++)&0xff;
		String mm;
		if(temp2<10){
			mm="0"+temp2;
		}else{
			mm=String.valueOf(temp2);
		}
		// The result has the form "year-MM-dd HH:mm:ss", which PackECGFile later splits on space,
		// hyphen and colon.
		ecgFile.time+=" "+hh+":"+mm;
		temp1=srcByte.get(index++)&0xff;
		String ss;
		if(temp1<10){
			ss="0"+temp1;
		}else{
			ss=String.valueOf(temp1);
		}
		ecgFile.time+=":"+ss;
		
		//获取第五区块
		index=ECGFile.sectionInfoList.get(4).sectionIndex-1+16+2;
		// Section 5 is read 2 bytes past its sectionIndex - 1 + 16. Three little-endian words
		// follow, and the third (lead) is the number of sample bytes.
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		int SampleInterval=(temp2<<8)+temp1;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		//数据字节数，每个采样点占2字节
		int lead=(temp2<<8)+temp1;
		// Each sample is a little-endian word masked to its low 12 bits, so values stay in
		// 0..4095. An odd byte count drops the last byte, e.g. lead = 9001 gives 4500 samples.
		for(int i=0;i<lead/2;i++){
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
			temp1=(temp2<<8)+temp1;
			ecgFile.ecgData.add(temp1&0xfff);
		}
		
		//获取第六区块
		index=ECGFile.sectionInfoList.get(5).sectionIndex-1+16;
		// In section 6, the heart rate comes from offsets 3-4 and the measurement number from
		// offsets 29-30, both little-endian. Gain, analysis, measure mode and smoothing are the
		// single bytes at offsets 8, 12, 16 and 71.
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		ecgFile.nAverageHR=((temp2<<8)+temp1);
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		ecgFile.nGain=temp1;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		ecgFile.nAnalysis=temp1;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		ecgFile.nMeasureMode=temp1;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		ecgFile.nIndex=((temp2<<8)+temp1);
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		// The loop only advances past 34 bytes to reach the smoothing byte group.
		for(int i=0;i<17;i++){
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
		}
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp1=srcByte.get(index++)&0xff;
		ecgFile.nSmoothingMode=temp1;
		return ecgFile;
	}
	/**
	 * <p> 将ECG文件进行打包，然后保存到指定的路径
	 * 
	 * @param ecgFile ECG文件
	 * @param Addr 存贮路径
	 */
	public static void PackECGFile(ECGFile ecgFile,String Addr)throws Exception{
		// Null or empty arguments raise NullPointerException before anything touches the disk.
		if(ecgFile==null||Addr==null||Addr.equals("")){
			throw new NullPointerException();
		}
		//存贮文件路径，文件夹
		File saveFile=new File(Addr);
		// An existing regular file at Addr is refused. A missing directory is created with mkdir,
		// which makes only the last path element.
		if(saveFile.exists()){
			if(saveFile.isFile()){
				throw new Exception("Addr is not a directory");
			}
		}else{
			saveFile.mkdir();
		}
		
		//开始保存文件路径（文件名格式:编号.ECG）
		String filename=String.valueOf(ecgFile.nIndex)+".ECG";
		// setFileName, when set, replaces the default name; e.g. nIndex 37 gives "37.ECG", but
		// setFileName "a" gives "a.ECG".
		if(setFileName!=null){
			filename=setFileName+".ECG";
		}
		saveFile=new File(saveFile.getPath()+"/"+filename);
		// An existing file is deleted and written again; if it cannot be deleted, nothing is
		// saved and the method throws.
		if(saveFile.exists()){
			if(saveFile.delete()){
				saveFile.createNewFile();
			}else{
				throw new Exception(saveFile.getPath()+" is exist");
			}
		}
		
		//文件大小－固定
		int size=10040;
		// The fields fill the first 10020 bytes: time at offset 54, analysis at 69, ECG samples
		// from 508, and then 512 reserved zero bytes. The last 20 bytes keep the array's zero
		// default.
		byte[] data=new byte[size];
		int index=0;
		
		//填充文件头
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x10;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x10;
		data[index++]=(byte)0x02;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x02;
		data[index++]=(byte)0x10;
		data[index++]=(byte)0x23;
		data[index++]=(byte)0x28;
		data[index++]=(byte)0x25;
		data[index++]=(byte)0x38;
		data[index++]=(byte)0x02;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x01;
		data[index++]=(byte)0x01;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x00;
		data[index++]=(byte)ecgFile.unitType;
		//空30字节
		for(int i=0;i<30;i++){
			data[index++]=(byte)0x00;
		}
		//时间 7字节
		String date=ecgFile.time.split(" ")[0];
		// The year is written big-endian (high byte first), unlike the little-endian fields of the
		// SCP input. Month, day, hour, minute and second take one byte each. If time is not in
		// "year-MM-dd HH:mm:ss" form, split or Integer.valueOf throws here before any file is
		// written.
		data[index++]=(byte)(Integer.valueOf(date.split("-")[0])>>>8);
		data[index++]=(byte)(Integer.valueOf(date.split("-")[0])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(date.split("-")[1])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(date.split("-")[2])&0x00ff);
		
		String time=ecgFile.time.split(" ")[1];
		data[index++]=(byte)(Integer.valueOf(time.split(":")[0])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(time.split(":")[1])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(time.split(":")[2])&0x00ff);
		//测量方式 1 字节
		data[index++]=(byte)ecgFile.nMeasureMode;
		//测量编号  2 字节
		data[index++]=(byte)(ecgFile.nIndex>>>8);
		data[index++]=(byte)(ecgFile.nIndex&0x00ff);
		//增益
		data[index++]=(byte)ecgFile.nGain;
		//滤波
		data[index++]=(byte)ecgFile.nSmoothingMode;
		//空 填充1
		data[index++]=(byte)0x00;
		//心率
		data[index++]=(byte)(ecgFile.nAverageHR>>>8);
		data[index++]=(byte)ecgFile.nAverageHR;
		//分析
		data[index++]=(byte)(ecgFile.nAnalysis);
		//空填充 200
		for(int i=0;i<200;i++){
			data[index++]=(byte)0x00;
		}
		//填充 卜肖恩
		for(int i=0;i<42;i++){
			data[index++]=(byte)0x00;
		}
		data[index++]=(byte)0x00;
		//填充 PTCCA
		for(int i=0;i<60;i++){
			data[index++]=(byte)0x00;
		}
		//填充 ST&QRS
		for(int i=0;i<60;i++){
			data[index++]=(byte)0x00;
		}
		//填充 保留
		for(int i=0;i<75;i++){
			data[index++]=(byte)0x00;
		}
		//ECG数据写入 4500 点，每点2字节
		int i=0;
		// At most 4500 samples are written, each as two big-endian bytes; any extra samples are
		// ignored. If ecgData holds fewer, get(i) throws before sample i is written, and the
		// missing samples stay zero in the array, e.g. 4000 samples leave the last 500 as zeros.
		try {
			for( i=0;i<4500;i++){
				data[index++]=(byte)((ecgFile.ecgData.get(i)>>>8)&0x0ff);
				data[index++]=(byte)((ecgFile.ecgData.get(i)&0x0ff));
			}
		} catch (IndexOutOfBoundsException e) {
			for(int j=0;j<4500-i;j++){
				data[index++]=(byte)0x00;
			}
		}
		
		//保留
		for(i=0;i<512;i++){
			data[index++]=(byte)0x00;
		}
		
		//存贮文件
		FileOutputStream fos=new FileOutputStream(saveFile);
		// If the write throws, setFileName is not cleared; the stream is closed either way.
		if(fos!=null){
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			fos=null;
		}
		//存贮成功，清空命名字符串
		setFileName=null;
	}
	/**
	 * <p> 解析.ECG文件
	 * 
	 * @param srcByte
	 * @return
	 */
	public static ECGFile AnalyseECGFile(Vector<Integer> srcByte)  {
		// Inputs below 10000 values give null. A file produced by PackECGFile has 10040 bytes, so
		// it passes this check.
		if(srcByte==null||srcByte.size()<10000){
			return null;
		}
		// Reading starts at offset 54, where PackECGFile put the year. unitType is taken
		// separately from byte 23.
		int index=54;
		int temp1=0,temp2=0;
		ECGFile ecgFile=new ECGFile();
		ecgFile.unitType=((srcByte.get(23))&0xff);
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		// Multi-byte fields here are big-endian, e.g. bytes 0x01 0x02 give 258.
		int year=(temp1<<8)+temp2;
		int month=(srcByte.get(index++))&0xff;
		int day=(srcByte.get(index++))&0xff;
		String MM,D;
		if(month<10){
			MM="0"+month;
		}else{
			MM=month+"";
		}
		
		if(day<10){
			D="0"+day;
		}else{
			D=day+"";
		}
		ecgFile.time=year+"-"+MM+"-"+D+" ";
		
		int h=srcByte.get(index++)&0xff;
		int m=(srcByte.get(index++))&0xff;
		int s=(srcByte.get(index++))&0xff;
		String H,M,S;
		if(h<10){
			H="0"+h;
		}else{
			H=h+"";
		}
		if(m<10){
			M="0"+m;
		}else{
			M=m+"";
		}
		if(s<10){
			S="0"+s;
		}else{
			S=s+"";
		}
		ecgFile.time+=H+":"+M+":"+S;
		ecgFile.nMeasureMode=(srcByte.get(index++))&0xff;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		ecgFile.nIndex=((temp1<<8)+temp2);
		ecgFile.nGain=(srcByte.get(index++))&0xff;
		ecgFile.nSmoothingMode=(srcByte.get(index++))&0xff;
		// The padding byte at offset 66 is read and discarded.
		srcByte.get(index++);
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		ecgFile.nAverageHR=((temp1<<8)+temp2);
		ecgFile.nAnalysis=(srcByte.get(index++))&0xff;
		// These loops skip 200+42+1+195 = 438 bytes, moving from offset 70 to 508, where the
		// samples start.
		for(int i=0;i<200;i++){
			index++;
		}
		for(int i=0;i<42;i++){
			index++;
		}
		index++;
		for(int i=0;i<195;i++){
			index++;
		}
		for(int i=0;i<4500;i++){
			// Only the low 4 bits of each high byte are kept, so exactly 4500 samples come back as
			// values in 0..4095, the same range AnalyseSCPFile produces.
			temp1=srcByte.get(index++)&0x0f;
			temp2=srcByte.get(index++)&0xff;
			ecgFile.ecgData.add((temp1<<8)+temp2);
		}
		return ecgFile;
	}
	
	/**
	 * <p> 将SPO文件进行打包，然后存储到指定路径
	 * 
	 * @param SPOfile SPO文件
	 * @param Addr 存储路径
	 */
	public static void PackSPOFile(SPOFile SPOfile,String Addr)throws Exception{
		if(SPOfile==null||Addr==null||Addr.equals("")){
			throw new NullPointerException();
		}
		//存贮文件路径，文件夹
		File saveFile=new File(Addr);
		if(saveFile.isFile()){
			throw new Exception("Addr is not a directory");
		}
		if(!saveFile.exists()){
			saveFile.mkdir();
		}
		//开始保存文件路径（文件名格式:编号.SPO）
		String filename=String.valueOf(SPOfile.nIndex)+".SPO";
		if(setFileName!=null){
			filename=setFileName+".SPO";
		}
		saveFile=new File(saveFile.getPath()+"/"+filename);
		// Unlike PackECGFile, an existing file is left alone: nothing is written and the method
		// throws.
		if(saveFile.exists()){
			throw new Exception("File "+saveFile.getPath()+" is exist");
		}
		// data must hold both "spo" and "PR" lists, and "PR" needs at least as many entries as
		// "spo". The output is a 15-byte header plus 3 bytes per sample, e.g. 100 samples give 315
		// bytes.
		int cnt=SPOfile.data.get("spo").size();
		byte[] data=new byte[cnt*3+15];
		int index=0;
		//保留为01 
		data[index++]=(byte)0x00;
		data[index++]=(byte)0x01;
		//闲置 填充为0
		data[index++]=(byte)0x00;
		//测试序号
		data[index++]=(byte)(SPOfile.nIndex>>>8);
		data[index++]=(byte)(SPOfile.nIndex&0x00ff);
		//测量模式
		data[index++]=(byte)SPOfile.nMeasureMode;
		//时间
		String date=SPOfile.time.split(" ")[0];
		data[index++]=(byte)(Integer.valueOf(date.split("-")[0])>>>8);
		data[index++]=(byte)(Integer.valueOf(date.split("-")[0])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(date.split("-")[1])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(date.split("-")[2])&0x00ff);
		
		String time=SPOfile.time.split(" ")[1];
		data[index++]=(byte)(Integer.valueOf(time.split(":")[0])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(time.split(":")[1])&0x00ff);
		data[index++]=(byte)(Integer.valueOf(time.split(":")[2])&0x00ff);
		//数据长度
		data[index++]=(byte)((cnt*3)>>>8);
		data[index++]=(byte)((cnt*3)&0x00ff);
		for(int i=0;i<cnt;i++){
			// Each sample is one SpO2 byte (low 8 bits) followed by a big-endian two-byte pulse
			// rate.
			data[index++]=(byte)(SPOfile.data.get("spo").get(i)&0x00ff);
			data[index++]=(byte)(SPOfile.data.get("PR").get(i)>>>8);
			data[index++]=(byte)(SPOfile.data.get("PR").get(i)&0x00ff);
		}
		
		//存贮文件
		FileOutputStream fos=null;
		try {
			fos = new FileOutputStream(saveFile);
		} catch (FileNotFoundException e1) {
			// When the file cannot be opened or written, the error is thrown on and setFileName
			// stays, as in PackECGFile.
			e1.printStackTrace();
			throw e1;
		}
		if(fos!=null){
			try {
				fos.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}finally{
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos=null;
			}
		}
		//存贮成功，清空命名字符串
		setFileName=null;
	}
	/**
	 * <p> 解析.SPO文件
	 * 
	 * @param srcByte
	 * @return
	 */
	public static SPOFile AnalyseSPOFile(Vector<Integer> srcByte) {
		// Only null or empty input is refused. A shorter-than-expected input throws
		// IndexOutOfBoundsException partway through.
		if(srcByte==null||srcByte.isEmpty()){
			return null;
		}
		SPOFile spoFile=new SPOFile();
		// Bytes 0-2 (the two 00 01 bytes and the idle byte) are skipped; bytes 3-4 are the
		// big-endian measurement number.
		int index=5;
		int temp1=0,temp2=0;
		spoFile.nIndex=((srcByte.get(3)&0xff)<<8)+(srcByte.get(4)&0xff);
		spoFile.nMeasureMode=srcByte.get(index++);
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		int year=(temp1<<8)+temp2;
		int month=srcByte.get(index++)&0xff;
		int day=srcByte.get(index++)&0xff;
		String MM,DD;
		if(month>=10){
			MM=month+"";
		}else{
			MM="0"+month;
		}
		if(day>=10){
			DD=day+"";
		}else{
			DD="0"+day;
		}
		spoFile.time=year+"-"+MM+"-"+DD+" ";
		int h=srcByte.get(index++)&0xff;
		int m=srcByte.get(index++)&0xff;
		int s=srcByte.get(index++)&0xff;
		String HH,mm,ss;
		if(h>=10){
			HH=h+"";
		}else{
			HH="0"+h;
		}
		if(m>=10){
			mm=m+"";
		}else{
			mm="0"+m;
		}
		if(s>=10){
			ss=s+"";
		}else{
			ss="0"+s;
		}
		spoFile.time+=HH+":"+mm+":"+ss;
		temp1=srcByte.get(index++)&0xff;
		temp2=srcByte.get(index++)&0xff;
		// cnt is the stored byte length, so cnt/3 samples are read, e.g. a length of 300 gives 100
		// spo and 100 PR values.
		int cnt=(temp1<<8)+temp2;
		List<Integer> spo=new ArrayList<Integer>();
		List<Integer> pr=new ArrayList<Integer>();
		for(int i=0;i<(cnt/3);i++){
			spo.add(srcByte.get(index++)&0xff);
			temp1=srcByte.get(index++)&0xff;
			temp2=srcByte.get(index++)&0xff;
			temp1=(temp1<<8)+temp2;
			pr.add(temp1);
		}
		// The keys "spo" and "PR" match the ones PackSPOFile reads, so a parsed SPOFile can be
		// packed again.
		spoFile.data.put("spo", spo);
		spoFile.data.put("PR", pr);
		return spoFile;
	}
	
	/**
	 * <p> 将文件流转变成数据数组然后返回
	 * 
	 * @param is 文件流
	 * @return
	 * @throws IOException
	 */
	public static Vector<Integer> readFileData(InputStream is) throws IOException {
		// A null stream gives null; otherwise every byte is stored as 0..255 and the stream is
		// closed, including after an empty read or a failed one.
		if(is!=null){
			Vector<Integer> data=new Vector<Integer>();
			int i=0;
			byte[] buffer =new byte[1024];
			try {
				// Only the first i bytes of each read are copied, since a read may fill the buffer
				// only in part. Masking with 0xff turns a signed byte such as -1 into 255, the
				// 0..255 form that every parser above expects.
				while((i=is.read(buffer))!=-1){
					for(int j=0;j<i;j++){
						data.add(buffer[j]&0xff);
					}
				}
			} finally {
				is.close();
			}
			return data;
		}else{
			return null;
		}
	}
	
}
