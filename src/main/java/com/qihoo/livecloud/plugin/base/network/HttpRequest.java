package com.qihoo.livecloud.plugin.base.network;

import okhttp3.Response;

/**
 * A request to url with the given method; a subclass turns the HTTP response into the listener's
 * type.
 */
public abstract class HttpRequest<T> {

	protected final int method;
	protected final String url;
	/**
	 * May be null, and then onFailure drops the error without telling anyone.
	 */
	protected HttpListener<T> mListener;

	public HttpRequest(int method, String url, HttpListener<T> listener) {
		this.method = method;
		this.url = url;
		this.mListener = listener;
	}

	/**
	 * Subclasses convert the response and pass it to mListener.
	 */
	public abstract void onResponse(Response response);

	public void onFailure(HttpError error) {
		if (mListener != null) {
			mListener.onFailure(error);
		}
	}
}
