/*
 * A wrapper around HttpURLConnection. request turns an optional form into a UTF-8 POST body and
 * calls execute, which sets timeouts and headers, writes the body, records the status in resCode,
 * and reads the body from the error stream for codes of 400 and up. It unzips gzip responses and
 * always disconnects. resCode is overwritten on each call, so it describes only the latest call on
 * this instance.
 */
package com.elveza.android.finance.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP 连接：发送一次请求，记下应答码，返回应答内容（出错的应答也返回其内容）
 */
public class Connector {
	private int resCode;

	public static HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * 当前的联网方式：wifi，或移动网络的接入点名（小写，如 cmwap、cmnet）；没有联网时为空串
	 */
	public static String NetType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// For example, an access point reported as "CMNET" gives "cmnet", and missing extra info
		// gives "".
		return info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
	}

	public int getResCode() {
		return resCode;
	}

	/**
	 * form 为 null 时发 GET，否则把它作为表单（UTF-8）POST
	 */
	public byte[] request(String url, String form, int timeout) throws IOException {
		HashMap<String, String> headers = new HashMap<String, String>();
		byte[] body = null;
		if (form != null) {
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			// The form is sent as given, so callers must URL-encode values, as DataManagerService
			// does.
			body = form.getBytes("UTF-8");
		}
		return execute(url, body, timeout, headers);
	}

	/**
	 * body 为 null 时发 GET，否则发 POST
	 */
	public byte[] execute(String url, byte[] body, int timeout, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = openConnection(new URL(url));
		// A timeout of 0 means no limit.
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		if (body != null) {
			// Enabling output makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		try {
			// getResponseCode sends the request. A connect or read timeout surfaces here as an
			// IOException.
			resCode = conn.getResponseCode();
			// getInputStream throws for status codes of 400 and up, so the error stream is read
			// instead. It may be null, which gives an empty array.
			InputStream in = resCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return new byte[0];
			}
			// Unzips only when the server labels the response as gzip.
			if ("gzip".equals(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			// Disconnects in finally, so the connection is released even when reading fails.
			conn.disconnect();
		}
	}
}
