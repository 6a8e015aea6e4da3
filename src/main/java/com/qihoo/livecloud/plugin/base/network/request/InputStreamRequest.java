/*
 * HTTP request that passes the raw response body stream to the listener instead of a parsed value.
 * The two-argument constructor passes 0 as the method.
 */
package com.qihoo.livecloud.plugin.base.network.request;

import com.qihoo.livecloud.plugin.base.network.HttpError;
import com.qihoo.livecloud.plugin.base.network.HttpListener;
import com.qihoo.livecloud.plugin.base.network.HttpRequest;

import java.io.InputStream;

import okhttp3.Response;

public class InputStreamRequest extends HttpRequest<InputStream> {

	public InputStreamRequest(String url, HttpListener listener) {
		this(0, url, listener);
	}

	public InputStreamRequest(int method, String url, HttpListener listener) {
		super(method, url, listener);
	}

	@Override
	public void onResponse(Response response) {
		// With no listener the response is dropped. A null response is reported through onFailure
		// as an HttpError with code 1.
		if (mListener != null) {
			if (response == null) {
				onFailure(new HttpError("", 1));
			} else {
				// The stream is handed over unread, so the listener must read it and close it to
				// release the OkHttp connection.
				InputStream inputStream = response.body().byteStream();
				mListener.onResponse(inputStream);
			}
		}
	}
}
