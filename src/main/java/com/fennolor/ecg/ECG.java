/*
 * Runs an ECG monitoring session with three worker threads that share one callback: a receiver
 * reading from the device, a command sender, and an analyser. Start stops any existing worker of
 * each kind before creating and starting a new one. Stop ends them in the reverse order: analyser,
 * sender, then receiver. Pause and Continue act only on the receiver and the analyser.
 */
package com.fennolor.ecg;

import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;
import com.fennolor.base.Receive;

/**
 * ECG监护的主要接口
 * 
 */
public class ECG {
	// 接收设备读取接口
	private Ireader reader;
	// 接收数据接口和解析数据接口
	private Receive recvTh;
	private AnalyseData analyseTh;
	// 发送命令和发送接口
	private PC80BSendCMDThread sendTh;
	private Isender sender;
	// 回调方接口
	private IECGCallBack callBack;

	public ECG(Ireader reader, Isender sender, IECGCallBack callBack) {
		this.reader = reader;
		this.sender = sender;
		this.callBack = callBack;
	}

	/**
	 * 开启监护功能
	 */
	public void Start() {
		// 开启接收数据线程，并传入数据来源接口和数据回调接口
		if (recvTh != null) {
			recvTh.Stop();
			recvTh = null;
		}
		// The old receiver is stopped first, so calling Start again does not leave two receivers
		// reading the same source.
		recvTh = new Receive(reader, callBack);
		recvTh.start();

		// 开启发送命令线程，并传入发送命令接口和回调接口
		if (sendTh != null) {
			sendTh.Stop();
			sendTh = null;
		}
		sendTh = new PC80BSendCMDThread(sender, callBack);
		sendTh.setName("sendcmd thread");
		sendTh.start();

		// 开启解析线程，并传入数据回调接口
		if (analyseTh != null) {
			analyseTh.Stop();
			analyseTh = null;
		}
		analyseTh = new AnalyseData(callBack);
		analyseTh.setName("analyse thread");
		analyseTh.start();
	}

	/**
	 * 停止监护功能 及各停各的
	 */
	public void Stop() {
		// 结束解析线程
		if (analyseTh != null) {
			analyseTh.Stop();
			analyseTh = null;
		}
		// 结束发送命令线程
		if (sendTh != null) {
			sendTh.Stop();
			sendTh = null;
		}
		// 结束接收数据线程
		if (recvTh != null) {
			recvTh.Stop();
			recvTh = null;
		}
	}

	/**
	 * The command thread keeps running while paused.
	 */
	public void Pause() {
		if (recvTh != null)
			recvTh.Pause();
		if (analyseTh != null)
			analyseTh.Pause();
	}

	public void Continue() {
		// Status state is cleared before the workers resume.
		StatusMsg.cleanPRAR();
		if (recvTh != null)
			recvTh.Continue();
		if (analyseTh != null)
			analyseTh.Continue();
	}

	/**
	 * 延时200ms后查询设备版本
	 */
	public void QueryDeviceVer() {
		// The query is sent only between Start and Stop. The 200 ms wait runs on a separate
		// thread, so the caller is not blocked.
		if (sendTh != null) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					PC80BSendCMDThread.sendInquire2();
				}
			}.start();
		}
	}
}
