/*
 * Form-encodes the parameter map and POSTs it to the serviceBaseUrl resource plus the given path,
 * then reads the whole reply as UTF-8 JSON into an HttpResponse. execute does network I/O, so
 * callers run it on a worker thread, as VersionRequest.run does.
 */
package com.melvovio.net.http;

import android.content.Context;

import com.melvovio.R;
import com.melvovio.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联网请求：参数以表单（UTF-8）POST 到 serviceBaseUrl + url
 */
public class HttpRequest {

	private String url;
	private HashMap<String, String> params;
	private Context context;

	public HttpRequest(String url, HashMap<String, String> params, Context context) {
		this.url = url;
		this.params = params;
		this.context = context;
	}

	/**
	 * Any I/O failure or a body that is not the JSON envelope gives code -99999.
	 */
	public HttpResponse execute() {
		HttpURLConnection conn = null;
		try {
			// One leading slash is dropped, so "/app/version" and "app/version" join the base URL
			// the same way.
			String path = url.startsWith("/") ? url.substring(1) : url;
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value is sent as an empty field; for example, ID=null becomes "ID=".
					String value = entry.getValue() == null ? "" : entry.getValue();
					// Pairs are joined with '&' in HashMap iteration order, which is not fixed,
					// e.g. "userID=7&ID=12".
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(context.getString(R.string.serviceBaseUrl) + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Status 400 and above read the error stream, so a JSON error body from the server is
			// still parsed.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			CommonUtil.log(path + " -> " + text);
			JSONObject json = new JSONObject(text);
			// "message" defaults to an empty string, and "result" is null unless it is a JSON
			// object.
			return new HttpResponse(json.getInt("code"), json.optString("message", ""), json.optJSONObject("result"));
		} catch (Exception e) {
			CommonUtil.logE(url + " failed: " + e);
			return new HttpResponse(-99999, "", null);
		} finally {
			if (conn != null) {
				// Released on every path, including the failure return.
				conn.disconnect();
			}
		}
	}
}
