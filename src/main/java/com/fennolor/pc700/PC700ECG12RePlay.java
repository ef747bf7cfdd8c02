/*
 * Every 30 ms takes up to ten whole samples from the shared replay queue, splits them into twelve
 * per-lead arrays and passes the block on with the running sample index. Fewer than twelve
 * leftover values wait for the next pass.
 */
package com.fennolor.pc700;

import android.content.Context;

import com.fennolor.base.BaseThread;
import com.fennolor.filemanage.PC700FileOperation;
import com.fennolor.filemanage.PC700FileOperation.IFileOperateCallBack;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 回放线程：从回放队列中按顺序取出数据，每12个为一个采样点，按块回调给调用者
 */
public class PC700ECG12RePlay extends BaseThread {
	private static final int LEADS = 12;
	// The file is replayed at 16000 bytes a second: one sample of 12 four-byte ints every 3 ms,
	// so a block of at most 10 samples every 30 ms.
	private static final int BLOCK_SAMPLES = 10;
	private static final int BLOCK_MS = 30;

	private IFileOperateCallBack mCallBack;
	private int beginIndex = 0;

	public PC700ECG12RePlay(Context context, IFileOperateCallBack callBack) {
		this.mCallBack = callBack;
	}

	public void Start() {
		start();
	}

	@Override
	public void run() {
		super.run();
		LinkedBlockingQueue<Integer> queue = PC700FileOperation.getReplayQueue();
		try {
			while (!stop) {
				// With 150 values queued: 150 / 12 = 12, capped at 10, so 120 values are taken and
				// 30 stay.
				int samples = Math.min(BLOCK_SAMPLES, queue.size() / LEADS);
				if (samples > 0) {
					ECG12Config.ECG12Data[] data = new ECG12Config.ECG12Data[LEADS];
					for (int k = 0; k < LEADS; k++) {
						data[k] = new ECG12Config.ECG12Data();
						data[k].buf = new int[samples];
					}
					for (int s = 0; s < samples; s++) {
						for (int k = 0; k < LEADS; k++) {
							Integer value = queue.poll();
							// Returns without a callback, so a partly read block is lost.
							if (value == null) {	// stopReplay emptied the queue
								return;
							}
							data[k].buf[s] = value;
						}
					}
					mCallBack.ECG12_ReplayData(data, beginIndex);
					// Counted in samples: after blocks of 10 and 4, the next block starts at 14.
					beginIndex += samples;
				}
				Thread.sleep(BLOCK_MS);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
