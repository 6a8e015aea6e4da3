/*
 * Receives input byte chunks or error codes, each tagged with its session id.
 */
package com.qihoo.livecloud.recorder.input;

public interface InputCallBack {
	
	public void onError(int errorCode, int sessionId);
	
	public void onInput(byte[] data, int size, int sessionId);
	
}
