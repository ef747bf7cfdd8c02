/*
 * Consumes frames from the shared Receive buffer, sleeping 50 ms while it is empty. The ecg
 * Verifier counts the whole frames at its head, and each counted frame is then removed byte by
 * byte. Data frames accumulate in StatusMsg.uploadData until an end frame hands the upload to
 * OnGetSCPFile.
 */
package com.fennolor.ecg;

import com.fennolor.base.BYTEO;
import com.fennolor.base.BaseProtocol;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Ianalyse;
import com.fennolor.base.Receive;

import java.util.Vector;

/**
 * 解析线程：从Receive.originalData中取出完整的数据包，应答设备并回调给调用者
 */
public class AnalyseData extends BaseThread implements Ianalyse {
	private static final int TYPE_VERSION = 0x11;		//版本信息
	private static final int TYPE_TIME = 0x33;			//请求同步时间
	private static final int TYPE_UPLOAD = 0x55;		//上传条件
	private static final int TYPE_CHANNEL = 0x66;		//设置上传通道
	private static final int TYPE_DATA = 0xAA;			//数据包，只有帧号时为结束包
	private static final int TYPE_HEARTBEAT = 0xFF;	//心跳包

	/**
	 * Resolves to com.fennolor.ecg.Verifier: header A5, length at offset 2, so a frame is len + 4
	 * bytes.
	 */
	private BaseProtocol verifier = new Verifier();
	private IECGCallBack callBack;

	public AnalyseData(IECGCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void run() {
		super.run();
		try {
			while (!stop) {
				// Pausing waits on this object's monitor; Continue notifies it.
				synchronized (this) {
					if (pause) {
						wait();
					}
					if (Receive.originalData.size() > 0) {
						analyse();
					} else {
						Thread.sleep(50);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void analyse() throws Exception {
		int cnt = verifier.checkIntactCnt(Receive.originalData);
		for (int i = 0; i < cnt; i++) {
			// Header byte; the removals below follow the layout A5 type len payload crc.
			Receive.originalData.remove(0);
			int type = Receive.originalData.remove(0) & 0xFF;
			byte[] payload = new byte[Receive.originalData.remove(0) & 0xFF];
			for (int j = 0; j < payload.length; j++) {
				payload[j] = Receive.originalData.remove(0);
			}
			Receive.originalData.remove(0);	//crc
			switch (type) {
			case TYPE_VERSION:
				// Software byte, then hardware byte, major.minor in their nibbles.
				callBack.OnGetDeviceVer(BYTEO.getH4(payload[1]) + "." + BYTEO.getL4(payload[1]),
						BYTEO.getH4(payload[0]) + "." + BYTEO.getL4(payload[0]));
				break;
			case TYPE_TIME:
				PC80BSendCMDThread.sendTIME();
				break;
			case TYPE_UPLOAD:
				PC80BSendCMDThread.sendSetACK();
				break;
			case TYPE_CHANNEL:
				PC80BSendCMDThread.sendSetProtocalACK(payload[0] & 0xFF);
				break;
			case TYPE_DATA:
				// payload[0] is the frame number, echoed in the ack; a frame holding only that
				// number ends the upload. Frames 1:7,8, then 2:9, then 3 deliver 7,8,9 when frame
				// 3 arrives.
				PC80BSendCMDThread.sendDataACK(payload[0] & 0xFF);
				if (payload.length == 1) {
					// Copied before the clear so the vector handed over is not emptied along with
					// the buffer.
					Vector<Integer> scpData = new Vector<Integer>(StatusMsg.uploadData);
					StatusMsg.cleanPRAR();
					callBack.OnGetSCPFile(scpData);
				}
				for (int j = 1; j < payload.length; j++) {
					StatusMsg.uploadData.add(payload[j] & 0xFF);
				}
				break;
			case TYPE_HEARTBEAT:
				break;
			}
		}
	}
}
