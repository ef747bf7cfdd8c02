package com.fennolor.base;

import java.io.IOException;

/**
 * 数据读取接口，由调用者按其连接(串口、蓝牙)实现后传入。
 */
public interface Ireader {
	/**
	 * Blocks until bytes arrive; returns how many were put into buffer, or -1 when the link ends.
	 */
	int read(byte[] buffer) throws IOException;

	/**
	 * Receive never calls close, so closing is left to the owner of the link.
	 */
	void close();
}
