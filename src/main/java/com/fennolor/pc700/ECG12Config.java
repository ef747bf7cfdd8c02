/*
 * buf starts null; PC700ECG12RePlay allocates one per lead per block.
 */
package com.fennolor.pc700;

/**
 * 12导心电数据配置
 */
public class ECG12Config {
	/**
	 * 一个导联的采样数据
	 */
	public static class ECG12Data {
		public int[] buf;
	}
}
