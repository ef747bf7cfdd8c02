package com.fennolor.filemanage;

import android.content.Context;

import com.fennolor.pc700.ECG12Config;
import com.fennolor.pc700.PC700ECG12RePlay;
import com.fennolor.pc700.PC700ECG12Thread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/********************************************************************************
* 功能描述：文件操作(保存数据为*.ECG, *.ini, *.FECG，回放数据为*.ECG)
* 备注说明:保存ECG数据的线程
********************************************************************************/
public class PC700FileOperation {
	
	//保存或回放发生异常时，回调此方法，用来通知调用者异常发生的信息
	public interface IFileOperateCallBack{
        public void ECG12_ReplayData(ECG12Config.ECG12Data[] data, int beginIndex);
        public void ECG12_SaveException(String msg);
        public void ECG12_ReplayException(String msg);
        /// replay the time..
        public void ECG12_ReplayTime(int timeS, int timeM);
        public void ECG12_ReplayConfig(ECG12Config config);
        public void ECG12_HeartRateReplay(int nHeartRate);
    }
	
	//ECG12元文件保存 写数据缓存
	private byte[] mData = new byte[1024 * 50];
	private int mIndex = 0;
	
	//ECG12元文件保存线程
	private Thread mWriteThread = null;
	private WriteRunnable mWriteRunnable = null;
	public volatile static boolean bStopSave = true;	//停止保存线程
	private String	mSavePath;
	
	//读文件回放 元文件线程
	private Thread mReadThread = null;
	private ReadRunnable mReadRunnable = null;
	public volatile static boolean bStopReplay = false;	//停止读线程
	private static LinkedBlockingQueue<Integer> mEcgQueue = null;	//回放ECG12数据队列
	//ECG12 回放文件总长度
	public static int mFileLength = 0;
	
	//回放线程
	private PC700ECG12RePlay mReplayThread = null;
	
	//数据回调
	private IFileOperateCallBack mCallBack;
	Map<String,Map<String,String>> mSections = null;	//用来存放ini配置信息
	
	/*************************************************************
	** 方法名称: PC700FileOperation
	** 方法描述: 构造函数，并将数据回调接口初始化
	** 输入参数: 数据回调接口
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public PC700FileOperation(IFileOperateCallBack cb){
		this.mCallBack = cb;
		if(mEcgQueue != null){
			mEcgQueue.clear();
			mEcgQueue = null;
		}
		// The queue is static and shared through getReplayQueue, so building a new instance
		// replaces the queue every earlier caller saw. The capacity of 7000 makes ReadRunnable
		// block when replay falls behind.
		mEcgQueue = new LinkedBlockingQueue<Integer>(7000);
		
		//初始化ini文件中[]前标记
		if (mSections != null){
			mSections.clear();
			mSections = null;
		}
		mSections = new LinkedHashMap<String, Map<String,String>>();
	}

	/*************************************************************
	** 方法名称: startSave
	** 方法描述: 开启保存ECG数据线程
	** 输入参数: ecgFile:文件名称, addr:保存文件路径
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public void startSave(String ecgFile, String addr){
		
		// bStopSave is static, so setting it stops any running writer. The join waits for that
		// loop, which sleeps 1000 ms per tick, to see the flag and end before the new WriteRunnable
		// clears the flag again in its constructor.
		if(mWriteThread != null){
			PC700FileOperation.bStopSave = true;
			try {
				mWriteThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			mWriteRunnable = null;
			mWriteThread = null;
		}
		mWriteRunnable = new WriteRunnable(ecgFile, addr);
		mWriteThread = new Thread(mWriteRunnable);
		mWriteThread.start();
	}
	
	/***************************************************************************
	 ** 类    名: WriteRunnable
	 ** 功能描述: 数据写线程，从Vector中读数据写入到文件
	 ** 注    意: 无
	 ***************************************************************************/
	class WriteRunnable implements Runnable{
		String ecgFile;	//文件名称
		String addr;	//文件路径
		public WriteRunnable(String ecgFile, String addr){
			this.ecgFile = ecgFile;
			this.addr = addr;
			// The flag is cleared here, before the thread starts, so the loop in run begins while
			// the flag is false.
			PC700FileOperation.bStopSave = false;
		}
		@Override
		public void run() {
				//保存ECG12文件
				try {
					// The files are created first: PackECGFile sets mSavePath, and writeEcgFile
					// appends to that path on every tick.
					PackECGFile(ecgFile, addr);
					PackIniFile(ecgFile, addr);//.INI 配置文件
					if (PC700ECG12Thread.mArrayECG12 != null){
						packFilterECGFile(ecgFile, addr);
					}
				} catch (Exception e) {	//保存文件异常回调
					e.printStackTrace();
					mCallBack.ECG12_SaveException(e.getMessage());
				}
				// The loop writes once per second until bStopSave is set, then returns. Data
				// queued after the last tick is not written.
				while(!bStopSave){
					try {
						Thread.sleep(1000);	//停留
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//保存ECG实时元文件,如果Vector中有数据则会写入到文件
					writeEcgFile();
					writeFilterEcgFile();
				}
		}
	}
	
	/*************************************************************
	** 方法名称: PackIniFile
	** 方法描述: 配置文件保存
	** 输入参数: iniFileName:文件名称, filePath:保存文件路径
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	private void PackIniFile(String iniFileName, String filePath) throws IOException{

		if ((iniFileName == null) ||
			(filePath == null) || 
			("".equals(filePath)))
		{
			new NullPointerException();
			return;
		}
		if (mSections == null)
		{
			return;
		}
		// An empty section map means no ini file is written at all.
		if (mSections.size() < 1)
		{
			return;
		}
		String path = filePath + "/" +iniFileName + ".ini";
		//将数据流写入*.ini文件
		new IniWriter(path, mSections);
	}

	/*************************************************************
	** 方法名称: setIniFileInfo
	** 方法描述: 设置注释及键值对信息
	** 输入参数: inMap: map集合, annotateMark: 标记, 
	**          annotate: 注释, key: 关键字，value: 值
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public void setIniFileInfo(LinkedHashMap<String, String> inMap, String annotateMark, String annotate, String key, String value){
		// The comment text is used as the map key and the mark as its value, so two equal comments
		// in one section overwrite each other.
		inMap.put(annotate,annotateMark);	//存放注释
		inMap.put(key, value);				//存放键值对信息
	}
	/*************************************************************
	** 方法名称: setIniFileSection
	** 方法描述: 设置信息[]标记
	** 输入参数: section: 标记名称,inMap: map集合 
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public void setIniFileSection(String section, LinkedHashMap<String, String> inMap) {
		mSections.put(section, inMap);
	}

	/*************************************************************
	** 方法名称: readIniFile
	** 方法描述: 读取*.ini文件数据
	** 输入参数: iniFileName: 文件名称,filePath: 文件路径,section: 文件内容标记
	** 输出参数: 无
	** 返 回 值: 指定标记下的键值对，未找到时为null
	*************************************************************/
	public Map<String,String> readIniFile(String iniFileName, String filePath,String section) {
		Map<String,String> dataMap = null;
		if ((iniFileName == null) ||
			(filePath == null) || 
			("".equals(filePath)))
		{
			new NullPointerException();
			return dataMap;
		}
		String path = filePath + "/" +iniFileName + ".ini";
		IniReader r = null;
		try {
			r = new IniReader(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (r == null) {
			return dataMap;
		}
		// Every section is checked, so when names repeat the last match wins; no match returns
		// null.
		Set<String> keys = r.sectionKeys();
		for(String k : keys){
			if(k.equals(section)){
				dataMap = r.getValues(k);
			}
		}
		return dataMap;
	}

	/*************************************************************
	** 方法名称: PackECGFile
	** 方法描述: ECG12元文件保存，创建新文件,如果存则删除并重新创建。
	** 输入参数: ecgFile:文件名称, Addr:文件路径
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	private void PackECGFile(String ecgFile, String Addr) throws Exception{
		
		if ((ecgFile == null) || 
			(Addr == null) ||
			("".equals(Addr)))
		{
			new NullPointerException();
			return;
		}
		// createDir returns null when mkdir fails, and then saveFile.getPath() throws; the run
		// method catches this and reports it through ECG12_SaveException.
		File saveFile = createDir(Addr);
		//扩展名
		String filename = ecgFile + ".ECG";
		this.mSavePath = saveFile.getPath() + "/" + filename;
	
		saveFile = new File(mSavePath);
		// An existing file is deleted and recreated empty, so the append writes start from zero
		// bytes.
		if(saveFile.exists()){
			if(saveFile.delete()){
			   saveFile.createNewFile();
			}
		}else{
			saveFile.createNewFile();
		}
	}
	
	/**
	 * 递归创建目录，必要时先创建上级目录；创建失败返回null
	 * @param path
	 * @throws Exception
	 */
	public File createDir(String path) throws Exception{
		if(path == null || path.equals("")){
			new NullPointerException();
		}
		File file = new File(path);
		if (file.exists()){
			return file;
		}

		// Parents are created first, from the outermost down, because mkdir only creates the last
		// path element.
		File p = file.getParentFile();
		if (!p.exists()){
			createDir(p.getPath());
		}
		if (file.mkdir()) {
			return file;
		}else{
			return null;
		}
	}
	
	/*************************************************************
	** 方法名称: writeEcgFile
	** 方法描述: 将Vector中的ECG12数据追加写入到实时数据文件
	** 输入参数: 无
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	private void writeEcgFile(){
		int arraySize = 0;
		// mIndex restarts at zero on each call, so mData only holds the bytes of this pass; the
		// file keeps earlier passes because it is opened in append mode.
		mIndex = 0;
		//Vector---写入实时数据文件
		if(PC700ECG12Thread.mEcgVec != null){
			arraySize = PC700ECG12Thread.mEcgVec.size();
		}
		if(arraySize <= 0){		//如果Vector没有数据读线程则继续等待
			return;
		}
		// The size is read once before the loop, so arrays added to the Vector during this pass
		// stay for the next one-second tick. Always removing index 0 keeps them in arrival order.
		for (int i = 0; i < arraySize; i++) {
			//从Vector中取出数据
			int[] ecgData = PC700ECG12Thread.mEcgVec.remove(0);
			//拆分为字节写入到文件
			int ecgIndex = 0;
			// Every int takes four bytes of mData, so one pass holds at most 51200 / 4 = 12800
			// ints from all arrays drained from the Vector; more than that throws
			// ArrayIndexOutOfBoundsException.
			for (ecgIndex = 0; ecgIndex < ecgData.length; ecgIndex++) {
				// Each int is stored as four bytes, lowest first, the same order ReadRunnable uses
				// to rebuild it. Example: 10000 (0x2710) is written as 0x10, 0x27, 0x00, 0x00.
				mData[mIndex++] = (byte)(ecgData[ecgIndex] & 0xFF);
				mData[mIndex++] = (byte)((ecgData[ecgIndex] & 0xFF00)>>8);
				mData[mIndex++] = (byte)((ecgData[ecgIndex] & 0xFF0000)>>16);
				mData[mIndex++] = (byte)((ecgData[ecgIndex] & 0xFF000000)>>24);
			}
		}

		FileOutputStream fos = null;
		try {
			// Append mode adds this pass after the bytes already written; PackECGFile is what
			// empties the file at the start of a save.
			fos = new FileOutputStream(mSavePath, true);
			fos.write(mData,0,mIndex);
			fos.flush();
		}catch (IOException e) {
			e.printStackTrace();
			mCallBack.ECG12_SaveException(e.getMessage());
		} finally{
			try {
				if (fos != null)
					fos.close();
				fos = null;
			} catch (IOException e) {
				e.printStackTrace();
				mCallBack.ECG12_SaveException(e.getMessage());
			}
		}
	}
	
	/*************************************************************
	** 方法名称: stopSave
	** 方法描述: 停止保存文件
	** 输入参数: 无
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public void stopSave(){
		if(mWriteThread != null){
			PC700FileOperation.bStopSave = true;
			try {
				mWriteThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mWriteRunnable = null;
			mWriteThread = null;
		}
	}
	
	/*************************************************************
	** 方法名称: startReplay
	** 方法描述: 开启读文件线程和回放线程
	** 输入参数: context:上下文, fileName:文件名称, sdFilePath:文件路径
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public void startReplay(Context context, String fileName, String sdFilePath){
		//防止线程未停止，再次关闭线程
		this.stopReplay();
		mReadRunnable = new ReadRunnable(fileName, sdFilePath);
		mReadThread = new Thread(mReadRunnable);
		mReadThread.start();
		mReplayThread = new PC700ECG12RePlay(context, mCallBack);
		mReplayThread.Start();
	}
	
	private int avgRate = 16000;// the file info ..avarage rate..
	/***************************************************************************
	 ** 类    名: ReadRunnable
	 ** 功能描述: 数据读线程，从文件中读取数据
	 ** 注    意: 无
	 ***************************************************************************/
	class ReadRunnable implements Runnable{
		String sdFilePath;
		String fileName;
		public ReadRunnable(String fileName, String sdFilePath){
			this.sdFilePath = sdFilePath;
			this.fileName = fileName;
			PC700FileOperation.bStopReplay = false;
		}
		@Override
		public void run() {
			try {
				String path = sdFilePath + "/" + fileName + ".ECG";
				FileInputStream fin = new FileInputStream(path);
				InputStream in = new BufferedInputStream(fin);//输入缓存流
				mFileLength = fin.available();
				/* 回调函数，通知回放时长和文件长度 */
	            mCallBack.ECG12_ReplayTime(mFileLength/avgRate,mFileLength);
				byte[] buffer=new byte[1024];
				int data = 0;
				int t = 0;
				int index = 0;
				//循环读取数据信息
				while((index = in.read(buffer)) != -1 && !PC700FileOperation.bStopReplay){
					  //将每4个字节合并为一个整型数据
					  t = 0;
					  while(t < index){
						   // Each int is rebuilt little-endian from four bytes: low byte first, so
						   // bytes 0x10,0x27,0x00,0x00 give 10000. The inner loop advances t by
						   // four per pass, so a read that returns a count not divisible by four
						   // reads past the bytes filled by this call.
						   data = (buffer[t++] & 0xFF) +
								(buffer[t++] << 8 & 0xFF00) +
								(buffer[t++] << 16 & 0xFF0000) +
								(buffer[t++] << 24 & 0xFF000000);
						   //放入回放队列
						   try {
							    // put blocks while the queue holds 7000 entries, which paces
							    // reading to the speed of the replay thread.
							    mEcgQueue.put(data);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
				  }
				  in.close();
			  } catch (FileNotFoundException e) {
				  e.printStackTrace();
				  mCallBack.ECG12_ReplayException(e.getMessage());
			  } catch (IOException e) {
				  e.printStackTrace();
				  mCallBack.ECG12_ReplayException(e.getMessage());
			  }
		}
	}
	
	/*************************************************************
	** 方法名称: stopReplay
	** 方法描述: 关闭回放线程
	** 输入参数: 无
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public void stopReplay(){
		// The flag is static and is also cleared by each new ReadRunnable, so the old reader must
		// see it and end before startReplay creates a new one. Emptying the queue lets a reader
		// that waits on a full queue go on to the flag.
		bStopReplay = true;
		if(mEcgQueue != null){
			mEcgQueue.clear();
		}
		try {
			Thread.sleep(200);
			if(mReadThread != null){
				mReadThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(mReadThread != null){
			mReadThread = null;
			mReadRunnable = null;
		}
		if(mReplayThread != null){
			mReplayThread.Stop();
			mReplayThread = null;
		}
		// The queue is cleared after the replay thread stops, so a new replay does not start with
		// samples from the old file.
		if(mEcgQueue != null){
			mEcgQueue.clear();
		}
		System.gc();
	}
	
	/*************************************************************
	** 方法名称: getReplayQueue
	** 方法描述: 取得回放通道ECGQueue队列
	** 输入参数: 无
	** 输出参数: 无
	** 返 回 值: 回放ECG12数据队列
	*************************************************************/
	public static LinkedBlockingQueue<Integer> getReplayQueue(){
		return mEcgQueue;
	}
	
	/*************************************************************
	** 方法名称: close
	** 方法描述: 关闭所有相关线程
	** 输入参数: 无
	** 输出参数: 无
	** 返 回 值: 无
	*************************************************************/
	public void close(){
		if(mWriteThread != null){
			PC700FileOperation.bStopSave = true;
			try {
				mWriteThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mWriteRunnable = null;
			mWriteThread = null;
		}
		this.stopReplay();
	}
	
	/*-----------------------------------------------------------------------*/
	// 滤波后ECG12数据保存(*.FECG)
	private byte[] mFilterData;
	private String mSaveFilterPath;
	private int mFilterIndex;
	private void packFilterECGFile(String ecgFile, String Addr) throws Exception{
		if ((ecgFile == null) || 
				(Addr == null) ||
				("".equals(Addr)))
			{
				new NullPointerException();
				return;
			}
			File saveFile = createDir(Addr);
			//扩展名
			String filename = ecgFile + ".FECG";
			this.mSaveFilterPath = saveFile.getPath() + "/" + filename;
		
			saveFile = new File(mSaveFilterPath);
			if(saveFile.exists()){
				if(saveFile.delete()){
				   saveFile.createNewFile();
				}
			}else{
				saveFile.createNewFile();
			}
			
			mFilterData = new byte[1024 * 50]; //50k 的缓存
	}
	private void writeFilterEcgFile(){
		int arraySize = 0;
		mFilterIndex = 0;
		//Vector---写入实时数据文件
		if(PC700ECG12Thread.mArrayECG12 != null){
			arraySize = PC700ECG12Thread.mArrayECG12.size();
		}
		// mFilterData stays null until packFilterECGFile has run, which happens only when
		// mArrayECG12 existed at save start; this check skips the filtered file otherwise.
		if(arraySize <= 0 || mFilterData == null){		//如果Vector没有数据读线程则继续等待
			return;
		}
		for (int i = 0; i < arraySize; i++) {
			//从Vector中取出数据
			ECG12Config.ECG12Data[] ecgData = PC700ECG12Thread.mArrayECG12.remove(0);
			//拆分为字节写入到文件
			int ecgIndex = 0;
			for (ecgIndex = 0; ecgIndex < ecgData.length; ecgIndex++) {
				// Every sample of every lead buffer takes four bytes, so the 51200-byte buffer
				// holds at most 12800 samples per pass.
				for (int j = 0; j< ecgData[ecgIndex].buf.length; j++){
					int tData=ecgData[ecgIndex].buf[j];
					mFilterData[mFilterIndex++] = (byte)(tData & 0xFF);
					mFilterData[mFilterIndex++] = (byte)((tData & 0xFF00)>>8);
					mFilterData[mFilterIndex++] = (byte)((tData & 0xFF0000)>>16);
					mFilterData[mFilterIndex++] = (byte)((tData & 0xFF000000)>>24);
				}
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mSaveFilterPath, true);
			fos.write(mFilterData,0,mFilterIndex);
			fos.flush();
		}catch (IOException e) {
			e.printStackTrace();
			mCallBack.ECG12_SaveException(e.getMessage());
		} finally{
			try {
				if (fos != null)
					fos.close();
				fos = null;
			} catch (IOException e) {
				e.printStackTrace();
				mCallBack.ECG12_SaveException(e.getMessage());
			}
		}
	}
	public void createFilterECG12File(){
		// A fresh Vector switches on the filtered file for the next startSave, since run only
		// creates the .FECG file when this Vector exists.
		PC700ECG12Thread.mArrayECG12 = new Vector<ECG12Config.ECG12Data[]>();
	}
}
