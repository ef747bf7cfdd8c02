package com.fennolor.base;

/**
 * Worker thread whose loop checks the stop and pause flags; a paused loop waits on this object's
 * monitor until Continue or Stop notifies it.
 */
public class BaseThread extends Thread {
	protected volatile boolean stop = false;
	protected volatile boolean pause = false;

	public synchronized void Stop() {
		stop = true;
		notifyAll();
	}

	/**
	 * No monitor is needed here because nothing is woken. The loop sees the flag at its next
	 * check.
	 */
	public void Pause() {
		pause = true;
	}

	public synchronized void Continue() {
		pause = false;
		notifyAll();
	}
}
