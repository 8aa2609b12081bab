/*
 * AsyncTask that runs one friend-circle GET on a background thread and then sends the tagged
 * response text to a Handler on the main thread.
 */
package com.ralbenor.ixtero.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralbenor.ixtero.utils.Constants;
import com.ralbenor.ixtero.utils.TestService;

import java.nio.charset.Charset;

/**
 * 朋友圈的 HTTP 请求：GET 一个 Constants 拼好的地址，把回应加上后缀交给 Handler（消息 100，
 * Bundle Constants.TASK_BUNDLE）。后缀按地址区分：封面 "upload"，评论/赞 "praise"，动态 "share"。
 */
public class MyFriendCircleTask extends AsyncTask<String, Void, String> {

	private Handler mHandler;

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		String body = httpGet(url);
		// The checks run in this order, so a URL containing both page names is tagged "upload". A
		// URL matching neither is tagged "share".
		if (url.contains("ucmbCover.jsp")) {
			return body + "upload";
		} else if (url.contains("ucmbShareComment.jsp")) {
			return body + "praise";
		}
		return body + "share";
	}

	@Override
	protected void onPostExecute(String result) {
		// mHandler must be set through setmHandler before the task finishes, or this line throws.
		Message msg = mHandler.obtainMessage(100);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.TASK_BUNDLE, result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * GET 一个地址，返回回应文本（失败时为空串）。地址里 URL 不允许的字符（JSON 的引号、括号、空格、中文）先按
	 * UTF-8 转义，已有的 %XX 保持不变。
	 */
	public static String httpGet(String url) {
		return TestService.httpRequest(encodeUrl(url));
	}

	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		// The URL is scanned by UTF-8 byte, so a non-ASCII character becomes one %XX per byte.
		for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
			int c = b & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')
					|| "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0) {
				sb.append((char) c);
			} else {
				// Example: a space (0x20) becomes %20 and a double quote (0x22) becomes %22, so "a
				// b" becomes "a%20b".
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}
}
