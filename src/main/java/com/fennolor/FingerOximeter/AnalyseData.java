/*
 * Runs as a worker thread that drains the shared byte queue Receive.originalData, decodes frames
 * from its head and reports their contents through the oximeter callback. run polls the queue
 * every 50 ms, obeys the pause and stop flags from BaseThread, and calls analyse whenever bytes
 * are waiting. analyse asks the verifier how many intact frames are queued, then reads each one
 * byte by byte, removing exactly what it decodes so that the next frame starts at index 0. Record
 * listings are collected across several frames in pc68bList and handed over once the count from an
 * earlier frame is reached, while StatusMsg and BaseDate flags are set along the way.
 */
package com.fennolor.FingerOximeter;

import android.util.Log;

import com.fennolor.base.BYTEO;
import com.fennolor.base.BaseDate;
import com.fennolor.base.BaseProtocol;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Ianalyse;
import com.fennolor.base.Receive;

import java.util.ArrayList;
import java.util.List;

public class AnalyseData extends BaseThread implements Ianalyse {
  public static final String TAG = "AnalyseData";
  /**
   * Values of the type byte, the fifth byte of each frame; types 0x06 to 0x21 are matched as bare
   * literals in analyse.
   */
  private static final byte DATA_HEARTBEAT = (byte) 0;
  private static final byte DATA_PARA_UPDATE = (byte) 1;
  private static final byte DATA_WAVE_UPDATE = (byte) 2;
  private static final byte DATA_TYPE_QUERY_VERSION_UP = (byte) 3;
  private static final byte DATA_TYPE_CONTROL_UP = (byte) 4;
  private static final byte DATA_TYPE_WAVE_UP = (byte) 5;

  private BaseProtocol verifier;
  private IFingerOximeterCallBack callBack;
  /**
   * Set only when the callback given to the constructor also implements the PC-68B interface; when
   * it is null, frames for that device are still consumed but not reported.
   */
  private IPC68BCallBack pc68bCallBack;
  /**
   * Set only when the callback also implements the PC-60F interface, as with pc68bCallBack.
   */
  private IPC60FCallBack pc60fCallBack;
  /**
   * Record headers gathered from 0x0A frames; null until the first count frame arrives, so a count
   * frame must come before any detail frame.
   */
  List<PC68BRecordDetail> pc68bList;
  // 记录总数，由记录数量包给出，用于判断记录是否接收完毕
  private int pc68bTotalSize;

  public AnalyseData(IFingerOximeterCallBack iFingerOximeterCallBack) {
    this.callBack = iFingerOximeterCallBack;
    if (iFingerOximeterCallBack instanceof IPC68BCallBack) {
      this.pc68bCallBack = (IPC68BCallBack) iFingerOximeterCallBack;
    }
    if (iFingerOximeterCallBack instanceof IPC60FCallBack) {
      this.pc60fCallBack = (IPC60FCallBack) iFingerOximeterCallBack;
    }
    this.verifier = new Verifier();
  }

  /**
   * The whole loop sits inside one try, so an exception escaping analyse or the sleep ends the
   * thread, after which the record list is dropped.
   */
  public void run() {
    super.run();
    try {
      while (!this.stop) {
        // The monitor is held during analyse and during the 50 ms sleep, so other code
        // synchronizing on this object waits for the iteration to end; while paused, wait releases
        // the monitor until notified.
        synchronized (this) {
          if (this.pause) {
            try {
              wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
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
    if (this.pc68bList != null) {
      this.pc68bList.clear();
      this.pc68bList = null;
    }
  }

  public void analyse() throws Exception {
    // cnt is the number of frames the verifier reports as intact at the queue head; any bytes
    // after those stay queued for a later pass.
    int cnt = this.verifier.checkIntactCnt(Receive.originalData);
    try {
      for (int i = 0; i < cnt; i++) {
        int j;
        // Must run before any removal because it reads the frame by absolute index.
        receiveLog();

        // Frame layout: two leading bytes that are dropped, token, length, type, payload and one
        // trailing byte; length counts the type, payload and trailing byte, so the payload is
        // length - 2 bytes, for example 6 bytes when length is 8.
        Receive.originalData.remove(0);
        Receive.originalData.remove(0);
        int tok = Receive.originalData.remove(0) & 0xFF; //token
        int length = Receive.originalData.remove(0) & 0xFF; //datalength
        int type = Receive.originalData.remove(0) & 0xFF; //type

        switch (type) {
          case DATA_HEARTBEAT: //0x00
            Receive.originalData.remove(0);
            break;

          case DATA_TYPE_CONTROL_UP: //0x04 收到控制消息的ACK
            Receive.originalData.remove(0);
            StatusMsg.isEnablePARA = true;
            break;

          case DATA_TYPE_QUERY_VERSION_UP://0x03 收到版本命令的返回
            // Token 0x0F carries a version reply; token 0xF0 carries one payload byte that is
            // discarded.
            if (tok == 0x0F) {
              BaseDate.isReadVer = true;
              // What is queued behind this frame: its payload and trailing byte come first.
              int behind = Receive.originalData.size() - (length - 1);
              // Each of the two version bytes is split by BYTEO.getH4 and getL4 into two numbers
              // joined with a dot; the remaining length - 4 bytes are the device name, decoded
              // with the platform default charset.
              byte SAHW = Receive.originalData.remove(0);
              int SA = BYTEO.getH4(SAHW);
              int SI = BYTEO.getL4(SAHW);
              byte HAHW = Receive.originalData.remove(0);
              int HA = BYTEO.getH4(HAHW);
              int HI = BYTEO.getL4(HAHW);
              byte[] name = new byte[length - 4];
              for (j = 0; j < length - 4; j++) {
                name[j] = Receive.originalData.remove(0);
              }
              callBack.OnGetDeviceVer(HA + "." + HI, SA + "." + SI, new String(name));
              StatusMsg.rDeviceName = "";
              // Any bytes of this frame left before its trailing byte are appended to rDeviceName
              // as decimal numbers.
              while (Receive.originalData.size() > behind + 1) {
                StatusMsg.rDeviceName += String.valueOf(Receive.originalData.remove(0));
              }
              break;
            }
            if (tok == 0xF0){
              Receive.originalData.remove(0);
            }
            break;

          case DATA_PARA_UPDATE: //0x01收到参数的返回
            if (tok == 0x0F) {
              StatusMsg.isEnablePARA = true;
              //0.SpO2值;
              int SpO2 = Receive.originalData.remove(0) & 0xFF;
              //1.脉率，rate;
              int HrLow = Receive.originalData.remove(0) & 0xFF;
              int HrHi = Receive.originalData.remove(0) & 0xFF;
              // The low-order byte comes first. For example, bytes 0x48 then 0x00 give 72.
              int Hr = (HrHi << 8) + HrLow;
              //2.PI值，单位%;
              int Pi = Receive.originalData.remove(0) & 0xFF;
              //3.传感器是否脱落，脉放状态，PI模式设置;
              int Status = Receive.originalData.remove(0) & 0xFF;
              // finger is true when bit 1 of Status is clear; PIMode takes bits 6 and 7, so a
              // Status of 0xC0 gives mode 3.
              boolean finger = ((Status & 0x02) >>> 1) == 0;
              int PIMode = (Status & 0xC0) >>> 6;
              //4.电池电量，充电状态;
              int state = Receive.originalData.remove(0) & 0xFF;
              // Battery level is the low five bits and charging is bits 6 and 7; for example 0x5E
              // gives power 30, reported as 3.0, and charging 1.
              int power = state & 0x1F;
              int charging = (state >> 6) & 0x03;
              // PI is sent in tenths, so a byte of 25 is reported as 2.5.
              callBack.OnGetSpO2Param(SpO2, Hr, (float) Pi / 10, finger, PIMode, power / 10f, charging);
              break;
            }
            if (tok == 0xF0) {//0xF0上报设备版本号
              BaseDate.isReadVer = true;
              // 软件版本两个字节，硬件版本一个字节
              byte SAHW = Receive.originalData.remove(0);
              byte SALW = Receive.originalData.remove(0);
              int SA = BYTEO.getH4(SAHW);
              int SI = BYTEO.getL4(SAHW);
              int SB = BYTEO.getH4(SALW);
              int SC = BYTEO.getL4(SALW);
              byte HAHW = Receive.originalData.remove(0);
              int HA = BYTEO.getH4(HAHW);
              int HI = BYTEO.getL4(HAHW);
              // Three version bytes come before the name, hence length - 5; the software version
              // is reported in four dot-separated parts taken from two bytes.
              byte[] name = new byte[length - 5];
              for (j = 0; j < length - 5; j++) {
                name[j] = Receive.originalData.remove(0);
              }
              callBack.OnGetDeviceVer(HA + "." + HI, SA + "." + SI + "." + SB + "." + SC, new String(name));
            }
            break;

          case DATA_WAVE_UPDATE: //0x02 收到波形数据
            if (tok == 0x0F) {
              StatusMsg.isEnableWAVE = true;
              List<BaseDate.Wave> datalist = new ArrayList<BaseDate.Wave>();
              // Each payload byte is one sample: the low seven bits are the value and a set top
              // bit sets flag to 1, so 0x85 gives data 5 with flag 1, while 0x05 leaves flag at
              // its default.
              for (j = 0; j < length - 2; j++) {
                BaseDate.Wave wData = new BaseDate.Wave();
                int wave = Receive.originalData.remove(0) & 0xFF;
                wData.data = wave & 0x7F;
                if (wave > 127) {
                  wData.flag = 1;
                }
                datalist.add(wData);
              }
              callBack.OnGetSpO2Wave(datalist);
              break;
            }
            if (tok == 0xF0) {//0xF0上报设备序列号
              // The serial number fills the length - 2 payload bytes and is reported only to a
              // PC-68B callback, but it is consumed either way.
              if (length > 0) {
                byte[] sn = new byte[length - 2];
                for (j = 0; j < length - 2; j++) {
                  sn[j] = Receive.originalData.remove(0);
                }

                if (pc68bCallBack != null) {
                  pc68bCallBack.onGetDeviceSN_68b(new String(sn));
                }
              }
            }
            break;
          case DATA_TYPE_WAVE_UP://0x05 收到波形SpO2命令的返回
            Receive.originalData.remove(0);
            StatusMsg.isEnableWAVE = true;
            break;

          case 0x06:
            if (tok == 0x0F) {
              // Year is two bytes with the high byte first, unlike the pulse rate, so 0x01 then
              // 0x02 gives 258; fields are joined without zero padding as year-month-day
              // hour:minute:second.
              int yearH = Receive.originalData.remove(0) & 0xFF;
              int yearL = Receive.originalData.remove(0) & 0xFF;
              int year = (yearH << 8) + yearL;
              int month = Receive.originalData.remove(0) & 0xFF;
              int day = Receive.originalData.remove(0) & 0xFF;
              int hour = Receive.originalData.remove(0) & 0xFF;
              int minute = Receive.originalData.remove(0) & 0xFF;
              int second = Receive.originalData.remove(0) & 0xFF;
              String result = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
              if (this.pc68bCallBack != null) {
                this.pc68bCallBack.onGetTime_68b(result);
              }
            }
            break;

          case 0x07:
            if (tok == 0x0F) {
              // The single payload byte is passed on unchanged.
              int content = Receive.originalData.remove(0) & 0xFF;
              if (this.pc68bCallBack != null) {
                this.pc68bCallBack.onSettingTime_68b(content);
              }
            }
            break;

          case 0x0A:
            if (tok == 0x0F) {
              // Length 6 marks the record-count frame and length 16 a record-header frame; any
              // other length reads no payload here.
              if (length == 6) {
                // Two payload bytes are skipped, then the count is read high byte first, so 0x01
                // then 0x00 gives 256.
                Receive.originalData.remove(0);
                Receive.originalData.remove(0);
                int countH = Receive.originalData.remove(0) & 0xFF;
                int countL = Receive.originalData.remove(0) & 0xFF;
                int count = (countH << 8) + countL;
                pc68bTotalSize = count;
                if (this.pc68bCallBack != null) {
                  this.pc68bCallBack.onGetAllRecordSize_68b(count);
                }
                // 清空pc68bList
                if (pc68bList == null) {
                  pc68bList = new ArrayList<PC68BRecordDetail>();
                } else {
                  pc68bList.clear();
                }
              } else if (length == 16) {
                // After one skipped byte come a two-byte record number, a seven-byte timestamp
                // laid out as in type 0x06, and a four-byte big-endian length, so 00 00 01 2C
                // gives 300.
                Receive.originalData.remove(0);
                int numberH = Receive.originalData.remove(0) & 0xFF;
                int numberL = Receive.originalData.remove(0) & 0xFF;
                int number = (numberH << 8) + numberL;
                int yearH = Receive.originalData.remove(0) & 0xFF;
                int yearL = Receive.originalData.remove(0) & 0xFF;
                int year = (yearH << 8) + yearL;
                int month = Receive.originalData.remove(0) & 0xFF;
                int day = Receive.originalData.remove(0) & 0xFF;
                int hour = Receive.originalData.remove(0) & 0xFF;
                int minute = Receive.originalData.remove(0) & 0xFF;
                int second = Receive.originalData.remove(0) & 0xFF;
                byte lenA = Receive.originalData.remove(0);
                byte lenB = Receive.originalData.remove(0);
                byte lenC = Receive.originalData.remove(0);
                byte lenD = Receive.originalData.remove(0);
                int len = ((lenA & 0xFF) << 24) + ((lenB & 0xFF) << 16) + ((lenC & 0xFF) << 8) + (lenD & 0xFF);
                PC68BRecordDetail det = new PC68BRecordDetail();
                det.num = number;
                det.time = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
                det.length = len;
                pc68bList.add(det);
                // The list is handed over when its size reaches the announced count; it is the
                // same object that the next count frame or the end of the thread clears, so a
                // receiver that keeps the reference sees those changes.
                if (pc68bList.size() == pc68bTotalSize) {
                  if (this.pc68bCallBack != null) {
                    this.pc68bCallBack.onGetAllRecord_68b(pc68bList);
                  }
                }
              }
            }
            break;

          case 0x0B:
            if (tok == 0x0F) {
              List<PC68BRecordUnit> unitDataList = new ArrayList<PC68BRecordUnit>();
              // The payload is five pairs of SpO2 and pulse-rate bytes, ten bytes in all.
              for (int k = 0; k < 5; k++) {
                int spo2 = Receive.originalData.remove(0) & 0xFF;
                int pr = Receive.originalData.remove(0) & 0xFF;
                PC68BRecordUnit unit = new PC68BRecordUnit(spo2, pr);
                unitDataList.add(unit);
              }
              if (this.pc68bCallBack != null) {
                  this.pc68bCallBack.onGetOneRecordDetail_68b(unitDataList);
              }
            }
            break;

          case 0x0C:
            if (tok == 0x0F) {
              // Six single-byte alert settings, passed on in the order they are read.
              int alertConfig = Receive.originalData.remove(0) & 0xFF;
              int lowSPO2 = Receive.originalData.remove(0) & 0xFF;
              int PR_min = Receive.originalData.remove(0) & 0xFF;
              int PR_max = Receive.originalData.remove(0) & 0xFF;
              int beep = Receive.originalData.remove(0) & 0xFF;
              int noSensor = Receive.originalData.remove(0) & 0xFF;
              if (this.pc68bCallBack != null) {
                this.pc68bCallBack.onGetAlertParam_68b(alertConfig, lowSPO2, PR_min, PR_max, beep, noSensor);
              }
            }
            break;

          case 0x21:
            if (tok == 0x0F) {
              // Only a length-6 frame is decoded, as four bytes: mode, status, finish and error
              // code.
              if (length == 6) {
                int mode = Receive.originalData.remove(0) & 0xFF;
                int status = Receive.originalData.remove(0) & 0xFF;
                int finish = Receive.originalData.remove(0) & 0xFF;
                int errCode = Receive.originalData.remove(0) & 0xFF;
                if (this.pc60fCallBack != null) {
                  this.pc60fCallBack.onGetWorkStatus_60F(mode, status, finish, errCode);
                }
              }
            }
            break;
        }
        // Drops the frame's trailing byte so that the next frame begins at index 0.
        Receive.originalData.remove(0);
      }
    } catch (Exception e1) {
      // An exception here skips the remaining frames of this batch, but it does not end the
      // thread.
      e1.printStackTrace();
    }
  }

  /**
   * One record header from a length-16 0x0A frame: record number, time string and 32-bit length.
   */
  public static class PC68BRecordDetail {
    public int num;
    public String time;
    public int length;

    @Override
    public String toString() {
      return "PC68BRecordDetail [num=" + num + ", time=" + time + ", length=" + length + "]";
    }
  }

  /**
   * One SpO2 and pulse-rate pair from a 0x0B frame.
   */
  public static class PC68BRecordUnit {
    public int spo2;
    public int pr;

    public PC68BRecordUnit(int spo2, int pr) {
      this.spo2 = spo2;
      this.pr = pr;
    }

    @Override
    public String toString() {
      return "PC68BRecordUnit [spo2=" + spo2 + ", pr=" + pr + "]";
    }
  }

  /**
   * Logs the frame at the queue head as hex, but only when FOSendCMDThread.bPrint is set; it reads
   * without removing anything.
   */
  private void receiveLog() {
    if (!FOSendCMDThread.bPrint) {
      return;
    }
    String st = "";
    // The length byte at index 3 plus the four bytes before the type gives the whole frame, size +
    // 4 bytes.
    int size = Receive.originalData.get(3) & 0xFF;
    for (int k = 0; k < size + 4; k++) {
      st = st + String.format("%02x", Receive.originalData.get(k)) + " ";
    }
    byte tok = Receive.originalData.get(2);
    byte type = Receive.originalData.get(4);
    // Frames with token 0x0f and a parameter or wave type are not logged; all others are.
    if ((tok != 0x0f || type != DATA_PARA_UPDATE) && (tok != 0x0f || type != DATA_WAVE_UPDATE)) {
      Log.d(TAG, "receive->" + st);
    }
  }
}
