/*
 * Provides one process-wide fixed-size executor, built on the first call to getInstance through
 * the holder idiom. The pool holds two more threads than there are available processors. Tasks
 * beyond that count wait in the fixed pool's unbounded queue.
 */
package com.miritix.k12.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	/** 线程池池的大小 */
	private int threadNumber = Runtime.getRuntime().availableProcessors() + 2;
	private ExecutorService executorService;

	/**
	 * 单例创建ThreadPool
	 * 
	 */
	private static class ThreadPoolHolder {
		private final static ThreadPool INSTANCE = new ThreadPool();
	}

	public final static ThreadPool getInstance() {
		return ThreadPoolHolder.INSTANCE;
	}

	private ThreadPool() {
		// threadNumber is already set here because field initializers run before the constructor
		// body. For example, 4 processors give 6 threads.
		executorService = Executors.newFixedThreadPool(threadNumber);
	}

	/**
	 * 线程执行方法
	 * 
	 * @param r
	 */
	public void execute(Runnable r) {
		executorService.execute(r);
	}

	/**
	 * 返回线程池池的大小
	 * 
	 * @return
	 */
	public int getThreadNumber() {
		return threadNumber;
	}
}
