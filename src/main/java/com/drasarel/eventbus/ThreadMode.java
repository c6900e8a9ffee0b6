/*
 * Enumerates the four threads on which an event handler may run.
 */
package com.drasarel.eventbus;

public enum ThreadMode {

	/**
	 * 事件处理发生在事件发起线程中
	 */
	PostThread,

	/**
	 * 事件处理发生在主线程中
	 */
	MainThread,

	/**
	 * 事件处理发生在一个后台线程
	 */
	BackgroundThread,

	/**
	 * 事件处理发生在另一个线程中
	 */
	Async
}
