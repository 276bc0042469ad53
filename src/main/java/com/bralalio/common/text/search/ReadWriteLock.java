/*
 * A single exclusive lock built on wait and notifyAll. A thread blocks while another thread holds
 * the lock.
 */
package com.bralalio.common.text.search;

/**
 * 检索器的读写锁，关闭检索器时持有写锁
 */
public class ReadWriteLock {
	private boolean writing = false;

	/**
	 * 取得写锁，已被持有时等待
	 */
	public synchronized void acquireWriteLock() {
		while (writing) {
			try {
				// Interrupts are swallowed, and the thread keeps waiting.
				wait();
			} catch (InterruptedException ie) {
			}
		}
		writing = true;
	}

	public synchronized void releaseWriteLock() {
		writing = false;
		notifyAll();
	}
}
