/*
 * Outgoing half of a link; an Ireader is passed in alongside it.
 */
package com.fennolor.base;

import java.io.IOException;

/**
 * 命令发送接口，由调用者按其连接(串口、蓝牙)实现后传入。
 */
public interface Isender {
	void send(byte[] data) throws IOException;

	void close();
}
