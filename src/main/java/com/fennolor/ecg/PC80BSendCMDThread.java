/*
 * Builds fixed-layout command frames for a device link and sends them through one static sender
 * that is shared by every instance. A running instance sends a heartbeat frame about once a second
 * until its inherited stop flag is set, and reports connection loss through the optional callback
 * if the loop throws. Static methods send the inquiry, time-sync and ACK/NAK/REJ reply frames.
 * Several of them patch a byte of a shared static frame before sending, so one send should finish
 * before the next call patches the same frame. Each frame goes through BaseProtocol.getCRC over
 * its full length and is then sent, with a hex log when bPrint is set.
 */
package com.fennolor.ecg;

import android.util.Log;

import com.fennolor.base.BaseProtocol;
import com.fennolor.base.BaseThread;
import com.fennolor.base.IBaseCallBack;
import com.fennolor.base.Isender;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 发送数据
 * 
 */
public class PC80BSendCMDThread extends BaseThread {
	public final static String TAG = "frf";
	private static Isender sender;
	private static byte[] _command_inquire2 = new byte[] { (byte) 0xA5,
			(byte) 0x11, (byte) 0x06, 0, 0, 0, 0, 0, 0, 0 };// 请求上传条件
	private static byte[] _command_heartbeat = new byte[] { (byte) 0xA5,
			(byte) 0xFF, (byte) 0x01, 0, 0 };//心跳包
	private static byte[] _command_synctime = new byte[] { (byte) 0xA5,
			(byte) 0x33, (byte) 0x08, 0, 0, 0, 0, 0, 0, 0, 0, 0 };// 同步时间

	private static byte[] _command_ack_protocol_set = new byte[] { (byte) 0xA5,
			(byte) 0x66, (byte) 0x01, 0, 0 };//设置上传通道命令ACK
	private static byte[] _command_ack_set = new byte[] { (byte) 0xA5,
			(byte) 0x55, (byte) 0x01, 0, 0 };//接收到上传条件ACK
	private static byte[] _command_nak_set = new byte[] { (byte) 0xA5,
			(byte) 0x55, (byte) 0x01, (byte) 0x01, 0 };//接收到上传条件NAK
	private static byte[] _command_rej_set = new byte[] { (byte) 0xA5,
			(byte) 0x55, (byte) 0x01, (byte) 0x02, 0 };//接收到上传条件REJ
	private static byte[] _command_ack_data = new byte[] { (byte) 0xA5,
			(byte) 0xAA, (byte) 0x02, 0, 0, 0 };//接收到数据ACK
	private static byte[] _command_nak_data = new byte[] { (byte) 0xA5,
			(byte) 0xAA, (byte) 0x02, (byte) 0, (byte) 0x01, 0 };//接收到数据NAK
	private static byte[] _command_rej_data = new byte[] { (byte) 0xA5,
			(byte) 0xAA, (byte) 0x02, (byte) 0, (byte) 0x02, 0 };//接收到数据REJ
   
	private IBaseCallBack mCallBack;
	// The thread constructed last, whose sender the static sends use.
	private static volatile PC80BSendCMDThread current;
	/**
	 * Replaces the static sender for all static sends and marks this instance as current, so the
	 * most recently constructed instance's sender is the one used.
	 */
	public PC80BSendCMDThread(Isender sender) {
		PC80BSendCMDThread.sender = sender;
		current = this;
	}

	public PC80BSendCMDThread(Isender sender, IBaseCallBack callBack) {
		this(sender);
		this.mCallBack = callBack;
	}

	@Override
	public void run() {
		super.run();

		try {
			// An interrupt during the sleep raises InterruptedException, which the catch below
			// treats like a send failure and reports through OnConnectLose.
			while (!stop) {
				SendCommand(_command_heartbeat);
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", "SendCommandThread:" + e.getMessage());
			if (mCallBack != null)
				mCallBack.OnConnectLose();
		} finally {
			// Clearing the sender on any exit makes every later static send a silent no-op until a
			// new thread is constructed; the sender of a thread constructed since stays.
			if (current == this)
				sender = null;
		}
	}

	/**
	 * Any IOException is printed and swallowed, here and in every send method below, so callers
	 * get no failure signal.
	 */
	public static void sendInquire2() {
		try {
			SendCommand(_command_inquire2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	// 接受上传条件ACK应答包
	public static void sendSetACK() {
		try {
			SendCommand(_command_ack_set);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 各通道上传的格式ACK应答包
	public static void sendSetProtocalACK(int type) {
		try {
			// The cast keeps only the low 8 bits of type, so 0x1FF is sent as 0xFF.
			_command_ack_protocol_set[3] = (byte) type;
			SendCommand(_command_ack_protocol_set);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 接受数据ACK应答包
	public static void sendDataACK(int frame) {
		try {
			// Only index 3 carries the frame number. The NAK and REJ data frames also keep their
			// fixed code at index 4.
			_command_ack_data[3] = (byte) frame;
			SendCommand(_command_ack_data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 接受上传条件NAK应答包
	public static void sendSetNAK() {
		try {
			SendCommand(_command_nak_set);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 接受数据NAK应答包
	public static void sendDataNAK(int frame) {
		try {
			_command_nak_data[3] = (byte) frame;
			SendCommand(_command_nak_data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 接受条件REJ应答包
	public static void sendSetREJ() {
		try {
			SendCommand(_command_rej_set);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 接受数据条件REJ应答包
	public static void sendDataREJ(int frame) {
		try {
			_command_rej_data[3] = (byte) frame;
			SendCommand(_command_rej_data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void sendTIME() {
		try {
			setDateAndTime();
			SendCommand(_command_synctime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void setDateAndTime() {
		// The formatter uses the default time zone and locale. The string is split into date and
		// time parts and parsed back, so for a time of 14:07:09 the frame gets 9 at index 3, 7 at
		// index 4 and 14 at index 5.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); // 设置日期格式        
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String str = formatter.format(curDate);
		String[] dandt = str.split(" ");
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		_command_synctime[3] = (byte) Integer.parseInt(
				dandt[1].split(":")[2]);// 秒
		_command_synctime[4] = (byte) Integer.parseInt(
				dandt[1].split(":")[1]);// 分
		_command_synctime[5] = (byte) Integer.parseInt(
				dandt[1].split(":")[0]);// 时

		_command_synctime[6] = (byte) Integer.parseInt(
				dandt[0].split("/")[2]);// 日
		_command_synctime[7] = (byte) Integer.parseInt(
				dandt[0].split("/")[1]);// 月

		// The year is stored low byte first, so a year of 0x1234 puts 0x34 at index 8 and 0x12 at
		// index 9.
		int tmpyear = Integer.parseInt(dandt[0].split("/")[0]) & 0xffff;
		_command_synctime[8] = (byte) (tmpyear & 0xff);
		_command_synctime[9] = (byte) (tmpyear >>> 8);

		// Calendar numbers the weekdays with Sunday as 1 through Saturday as 7.
		_command_synctime[10] = (byte) (cal.get(Calendar.DAY_OF_WEEK)); // 星期

	}

	private static void SendCommand(byte[] currCmd) throws IOException {
		// With no sender, the frame is dropped without an error and nothing is logged.
		if (sender == null)
			return;
		BaseProtocol.getCRC(currCmd, currCmd.length);
		sender.send(currCmd);
		cmdLog(currCmd);
	}

	public static boolean bPrint = false;

	private static void cmdLog(byte[] cmd) {
		if (!bPrint)
			return;

		String st = "";

		for (int j = 0; j < cmd.length; j++) {
			// Each byte becomes two lowercase hex digits and a space, so 0xA5 is logged as "a5 ".
			st = st + String.format("%02x", cmd[j]) + " ";
		}
		Log.i(TAG, "send cmd->" + st);

	}

}
