package com.Dralalia.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 限制同时运行线程数的线程池
 */
public class BclThreadPool {
	static final int POOL_SIZE = 3;
	static final long KEEP_ALIVE_SECONDS = 30;

	/**
	 * Tasks waiting for a free thread. submit queues the Runnable itself, so callers can look for
	 * it with contains and drop the waiting ones with clear.
	 */
	public final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

	ThreadPoolExecutor executor_;

	public BclThreadPool() {
		executor_ = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS,
				TimeUnit.SECONDS, workQueue, new ThreadFactory() {
					final AtomicInteger count_ = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "BclThreadPool-" + count_.getAndIncrement());
						t.setDaemon(true);
						return t;
					}
				});
		// Idle threads end after the keep-alive time, so an unused pool holds no threads.
		executor_.allowCoreThreadTimeOut(true);
	}

	/**
	 * Runs the task on a pool thread, or queues it while all threads are busy.
	 */
	public void submit(Runnable task) {
		executor_.execute(task);
	}
}
