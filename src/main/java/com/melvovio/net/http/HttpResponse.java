/*
 * Holder for the reply's code, message and result, with no setters. The package-private
 * constructor means only net.http classes, such as HttpRequest, create one.
 */
package com.melvovio.net.http;

import org.json.JSONObject;

/**
 * 服务器应答：{"code", "message", "result"}；连不上服务器时 code 为 -99999
 */
public class HttpResponse {

	private int code;
	private String message;
	private JSONObject result;

	HttpResponse(int code, String message, JSONObject result) {
		this.code = code;
		this.message = message;
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getResult() {
		return result;
	}
}
