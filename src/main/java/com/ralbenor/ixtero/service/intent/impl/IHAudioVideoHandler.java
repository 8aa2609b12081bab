/*
 * Forwards an audio/video action, taken from broadcast extras, to a peer when the connection is
 * usable. The send runs on a new thread so that the network call stays off the calling thread.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.tools.IAudioVideoConstant;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.service.IxteroAudioVideoService;

/**
 * 音视频请求Handler：向 peerjid 发送音视频动作 type（IAudioVideoConstant.AudioVideo_Action 的值）
 */
public class IHAudioVideoHandler implements IServiceIntentHandler {
	private final IxteroAudioVideoService audioVideoService = new IxteroAudioVideoService();

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		Intent intent = _intent.getIntent();
		final String peerjid = intent.getStringExtra("peerjid");
		// The action is read as an int and sent as its decimal string; a missing "type" defaults
		// to the Video_Request value.
		final String type = String.valueOf(intent.getIntExtra("type",
				IAudioVideoConstant.AudioVideo_Action.Video_Request.getValue()));
		final String video = intent.getStringExtra("video");
		// Thrown before any thread starts, so no request is attempted while offline.
		if (!IxteRoConnectionManager.getInstance().isConnect()) {
			throw new IxteroIntentHandlerException("video: not connected");
		}
		// A new thread per request, so the handler returns at once and send failures are not
		// reported back.
		new Thread() {
			public void run() {
				audioVideoService.sendVideoRequest(IxteRoClient.getLoginUserJid(), peerjid, type, video,
						IAudioVideoConstant.USER_RESOURCE.RTC_ANDROID.toString());
			}
		}.start();
	}
}
