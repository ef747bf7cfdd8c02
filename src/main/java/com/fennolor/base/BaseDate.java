package com.fennolor.base;

/**
 * Values shared between the command and analyse threads.
 */
public class BaseDate {
	// Set once a version reply has been read, which ends the version query loop.
	public static volatile boolean isReadVer = false;

	/**
	 * Plain holder with public fields; lists of these are passed to OnGetSpO2Wave.
	 */
	public static class Wave {
		public int data;
		public int flag;
	}
}
