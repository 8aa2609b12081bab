package com.ralbenor.ixtero.webrtc;

import com.ralbenor.ixtero.tools.IAudioVideoConstant;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * WebRTC 通话控制：对方的平台（决定信令发往的资源）和收到的对方信令。
 * 这里只有客户端库和核心服务调用的部分；通话流程和媒体引擎属于音视频通话（issue 15）。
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
