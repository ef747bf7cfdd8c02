package com.fennolor.FingerOximeter;

import java.util.List;

/**
 *  pc68b返回参数处理回调方法
 */
public interface IPC68BCallBack {
    /**
     *  接收设备序列号
     * @param etSn  设备序列号
     */
    void onGetDeviceSN_68b (String etSn);

    /**
     * 获取系统时间
     * @param strTime  时间
     */
    void onGetTime_68b (String strTime);

    /**
     * 设置系统时间
     * @param isSuccess  设置结果
     */
    void onSettingTime_68b (int isSuccess);

    /**
     * 接收下发的参数数据
     * @param spo2Low        血氧下限
     * @param spo2High       血氧上限
     * @param prLow          脉率下限
     * @param prHigh         脉率上限
     * @param alarmSwitch    警报开关
     * @param alarmTime      警报时间
     */
    void onGetAlertParam_68b (int spo2Low, int spo2High, int prLow,int prHigh, int alarmSwitch, int alarmTime);

    /**
     * 获取指夹历史记录文件个数
     * @param count       文件个数
     */
    void onGetAllRecordSize_68b (int count);

    /**
     * 获取指夹所有历史记录文件文件名
     * @param arrData    列表
     */
    void onGetAllRecord_pc68b(List<AnalyseData.PC68BRecordDetail> arrData);

    /**
     * 获取某个历史文件的数据
     * @param lstTemp    数据列表
     */
    void onGetOneRecordDetail_pc68b (List<AnalyseData.PC68BRecordUnit> lstTemp);
}
