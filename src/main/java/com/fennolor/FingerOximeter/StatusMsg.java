package com.fennolor.FingerOximeter;

/**
 * What the oximeter has confirmed on this connection.
 */
public class StatusMsg {
	public static volatile boolean isEnablePARA = false;
	public static volatile boolean isEnableWAVE = false;
	public static String rDeviceName = "";

	/**
	 * Puts all three fields back to the values they hold when the class loads.
	 */
	public static void init() {
		isEnablePARA = false;
		isEnableWAVE = false;
		rDeviceName = "";
	}
}
