package com.bralalio.common.text.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务队列，我使用 synchronized来实现线程的暂停操作
 */
public class TaskQueue implements Runnable {
	/**
	 * FIFO storage; capacity defaults to 4096 unless given in the constructor.
	 */
	private List queueImpl = Collections.synchronizedList(new ArrayList());
	
	/**
	 * 队列的最大长度，队列满时添加任务会等待
	 */
	private int maxQueueSize = 4096;
	
	/**
	 * 队列是否为满
	 * @return boolean
	 */
	private boolean queueIsFull() {
		if (queueImpl.size() >= maxQueueSize) {
			return true;
		}
		return false;
	}
	
	/**
	 * 使用缺省长度的队列
	 */
	public TaskQueue() {
	}
	
	/**
	 * 使用特定长度的队列
	 */
	public TaskQueue(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}
	
	/**
	 * Blocks while empty and takes from the head, so tasks run in the order added.
	 */
	public synchronized Runnable getTask() throws InterruptedException {
		/*非空判断及处理*/ 
		while (queueImpl.isEmpty()) {
			wait(); //在这里暂停线程 
		}
		Runnable task = (Runnable)queueImpl.get(0);
		queueImpl.remove(0);
		/*当有任务去除后, 判断在add中的 wait状态的线程是否需要 notify*/ 
		if (!queueIsFull()) {
			// Wakes every waiting thread, since producers and consumers share this wait set.
			notifyAll(); //在这里恢复同步队列的添加
		}
		return task;
	}

	public synchronized void add(Runnable task) {
		/*队列已满时等待，直到有任务被取出 */ 
		boolean interrupted = false;
		while (queueIsFull()) {
			try {
				wait();
			} catch (InterruptedException ie) {
				interrupted = true;
			}
		}
		queueImpl.add(task);
		notifyAll(); //当有数据加入时，通知wait状态下的线程
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	public void run() {
		while (true) {
			Runnable task = null;
			try {
				task = getTask();
				// Tasks run on this thread, so a slow task delays every later one.
				task.run();
			} catch(InterruptedException ie) {
				/*只发生在wait状态下的等点时线程被停止后的错误*/ 
				return;
			} catch(RuntimeException re) {
				// A task that throws is reported and skipped, so the worker goes on with the rest.
				re.printStackTrace();
			}
		}
	}
	
}
