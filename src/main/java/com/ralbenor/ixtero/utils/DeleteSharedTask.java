/*
 * Fetches the given URL in the background and posts the raw response text to a handler.
 */
package com.ralbenor.ixtero.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralbenor.ixtero.service.MyFriendCircleTask;

/**
 * 删除一条动态（Constants.deleteShared 的地址），回应以消息 292、Bundle "deleteresult" 交给 Handler
 */
public class DeleteSharedTask extends AsyncTask<String, Void, String> {

	private Handler mHandler;

	/**
	 * Must be set before execute, since onPostExecute uses the handler directly.
	 */
	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the request URL; other parameters are ignored.
		return MyFriendCircleTask.httpGet(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = mHandler.obtainMessage(Constants.DELETESHAREDRESULT);
		Bundle bundle = new Bundle();
		bundle.putString("deleteresult", result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
