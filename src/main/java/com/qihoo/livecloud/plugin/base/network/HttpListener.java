package com.qihoo.livecloud.plugin.base.network;

/**
 * Receives a request's result, or the error that ended it.
 */
public interface HttpListener<T> {

	void onResponse(T response);

	/**
	 * Gets the error in place of a result.
	 */
	void onFailure(HttpError error);
}
