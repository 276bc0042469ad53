/*
 * A counting semaphore built on the object's monitor. acquire waits without a limit, attempt waits
 * up to a deadline, and release adds a permit and wakes one waiter.
 */
package com.bralalio.common.text.search;

/**
 * 计数信号量：permits为剩余的许可数
 */
public class Semaphore {
	protected long permits;

	public Semaphore(long initialPermits) {
		permits = initialPermits;
	}

	/**
	 * 取得一个许可，没有许可时一直等待
	 */
	public synchronized void acquire() throws InterruptedException {
		while (permits <= 0)
			wait();
		permits--;
	}

	/**
	 * 在millis毫秒内取得一个许可，取得时返回true
	 */
	public synchronized boolean attempt(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		long waitTime = millis;
		while (permits <= 0) {
			if (waitTime <= 0)
				return false;
			wait(waitTime);
			// The remaining time is recomputed after each wakeup. For example, with 100 ms allowed
			// and a wakeup at 40 ms with no permit, it waits 60 ms more.
			waitTime = end - System.currentTimeMillis();
		}
		permits--;
		return true;
	}

	/**
	 * 交还一个许可
	 */
	public synchronized void release() {
		permits++;
		notify();
	}
}
