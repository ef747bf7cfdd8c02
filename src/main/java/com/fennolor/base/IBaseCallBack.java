package com.fennolor.base;

/**
 * Callback shared by every device: the link was lost.
 */
public interface IBaseCallBack {
	/**
	 * Receive calls this when a read throws or returns -1 while Stop has not been called.
	 */
	void OnConnectLose();
}
