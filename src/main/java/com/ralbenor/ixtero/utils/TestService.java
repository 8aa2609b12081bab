/*
 * Performs blocking HTTP GETs and reads 200 responses as UTF-8 text.
 */
package com.ralbenor.ixtero.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class TestService {

	/**
	 * GET请求，返回响应内容，失败返回空串
	 */
	public static String httpRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			String body = readBody(conn);
			// Any non-200 status or exception becomes an empty string, the same value as an empty
			// body; both timeouts are 10 seconds.
			return body == null ? "" : body;
		} catch (Exception e) {
			UcLogCat.e("TestService", "httpRequest " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 响应码为200时读出响应内容，否则返回null */
	public static String readBody(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request, so this works on a connection that is configured but
		// not yet connected.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}
}
