package com.fennolor.FingerOximeter;

/**
 * Work-status callback for the 60F device; value meanings are listed below.
 */
public interface IPC60FCallBack 
{
	/**
	 * 工作状态   0、正常工作中 
	 * 				1、因压敏控制高电平 
	 * 				2、因漏电控制输出低电平 
	 * 				3、因压敏且漏电控制输出低电平
	 * @param workStatus 
	 * @param powerMode 
	 * 			0、电池供电模式
	 * 			1、外部供电模式
	 * @param errorMode 
	 * 			0->正常模式
	 * 			1->超压模式
	 * 			2->超漏电模式
	 * 			3->超压和漏电
	 * @param battery 
	 * 			电池电量0-100之间
	 */
	void onGetWorkStatus_60F(int workStatus, int powerMode, int errorMode, int battery);
}
