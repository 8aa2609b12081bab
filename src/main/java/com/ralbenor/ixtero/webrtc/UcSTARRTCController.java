package com.ralbenor.ixtero.webrtc;

import com.ralbenor.ixtero.tools.IAudioVideoConstant;

import java.util.concurrent.ConcurrentLinkedQueue;

import selsalin.ixtero.api.event.AudioVideoEvent;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * WebRTC 通话控制：对方的平台（决定信令发往的资源）和收到的对方信令。
 * 对方的平台取自对方音视频请求中的 rtcresource（IAudioVideoConstant.USER_RESOURCE 的值）。
 */
public class UcSTARRTCController {
	private static UcSTARRTCController instance = new UcSTARRTCController();
	private final RtcConfig rtcConfig = new RtcConfig();
	/** 收到、尚未交给媒体引擎的对方信令（JSON） */
	private final ConcurrentLinkedQueue<String> receivedSignals = new ConcurrentLinkedQueue<String>();

	private UcSTARRTCController() {
	}

	public static UcSTARRTCController getInstance() {
		return instance;
	}

	public RtcConfig getRtcConfig() {
		return rtcConfig;
	}

	/** 对方发来的音视频请求（IxteRoClient 的事件）：记下对方的平台，此后的信令发往该平台的资源 */
	public void onEvent(AudioVideoEvent event) {
		rtcConfig.peerResource = IAudioVideoConstant.USER_RESOURCE
				.valueOf(IxteroGlobals.parseIntegerNoException(event.getAudioVideo().getRtcresource(), 0));
	}

	/** 收到对方的信令 */
	public void onReceiveSignal(String json) {
		receivedSignals.add(json);
	}

	/**
	 * 通话参数
	 */
	public static class RtcConfig {
		private volatile IAudioVideoConstant.USER_RESOURCE peerResource;

		public boolean isPeerAndroid() {
			return peerResource == IAudioVideoConstant.USER_RESOURCE.RTC_ANDROID;
		}

		public boolean isPeerIos() {
			return peerResource == IAudioVideoConstant.USER_RESOURCE.RTC_IOS;
		}
	}
}
