package com.utils.thread;

/**
 * Work handed to a threadpool; regist() runs on the pool's thread.
 */
public interface threadinterf {

	/**
	 * This runs off the submitting thread, so any state it shares with that thread needs its own
	 * guarding.
	 */
	void regist();
}
