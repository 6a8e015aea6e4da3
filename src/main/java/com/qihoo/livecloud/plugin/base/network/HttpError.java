/*
 * An immutable message and code describing a failed request, handed to HttpListener.onFailure.
 */
package com.qihoo.livecloud.plugin.base.network;

public class HttpError {

	private final String msg;
	private final int code;

	public HttpError(String msg, int code) {
		this.msg = msg;
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public int getCode() {
		return code;
	}
}
