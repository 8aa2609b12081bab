/*
 * Downloads a new app package from the "url" extra on a background thread, then broadcasts
 * update.result with a success flag and the saved file name.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.utils.UpdateManager;

/**
 * 下载新版本Handler：把 url 下载到下载目录，以 update.result {result, filename} 通知结果
 */
public class IHUpdateVersionHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		final String url = _intent.getIntent().getStringExtra("url");
		final IxteRoConnectionService service = _intent.getConnServiceContext();
		// The download blocks, so it runs on its own thread and the handler returns at once.
		new Thread() {
			public void run() {
				String filename = UpdateManager.downloadApk(url);
				Intent intent = new Intent("com.ralbenor.ixtero.androidim.update.result");
				// Success means only that downloadApk returned a file name; on failure, filename
				// is sent as null.
				intent.putExtra("result", filename != null);
				intent.putExtra("filename", filename);
				service.sendBroadcast(intent);
			}
		}.start();
	}
}
