/*
 * Eagerly created singleton holding call settings for the peer. onEvent records the peer's
 * resource from an incoming audio/video request, and RtcConfig answers which platform that is. Its
 * single public onEvent(AudioVideoEvent) fits the method shape IxteRoClient.registerEventReceiver
 * looks for.
 */
package com.ralbenor.ixtero.webrtc;

import com.ralbenor.ixtero.tools.IAudioVideoConstant;

import selsalin.ixtero.api.event.AudioVideoEvent;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * WebRTC 通话控制：对方的平台（决定信令发往的资源）。对方的平台取自对方音视频请求中的 rtcresource
 * （IAudioVideoConstant.USER_RESOURCE 的值）。媒体引擎是设备，这里没有：收到的信令不再往下交。
 */
public class UcSTARRTCController {
	private static UcSTARRTCController instance = new UcSTARRTCController();
	private final RtcConfig rtcConfig = new RtcConfig();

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
		// An unparseable or missing rtcresource is read as 0 before conversion through
		// USER_RESOURCE.valueOf.
		rtcConfig.peerResource = IAudioVideoConstant.USER_RESOURCE
				.valueOf(IxteroGlobals.parseIntegerNoException(event.getAudioVideo().getRtcresource(), 0));
	}

	/** 收到对方的信令（JSON）；本应交给媒体引擎，这里没有引擎 */
	public void onReceiveSignal(String json) {
	}

	/**
	 * 通话参数
	 */
	public static class RtcConfig {
		/**
		 * Null until the first request arrives, so both isPeer checks return false. It is volatile
		 * so that a write from whichever thread delivers onEvent is seen by other readers.
		 */
		private volatile IAudioVideoConstant.USER_RESOURCE peerResource;

		public boolean isPeerAndroid() {
			return peerResource == IAudioVideoConstant.USER_RESOURCE.RTC_ANDROID;
		}

		public boolean isPeerIos() {
			return peerResource == IAudioVideoConstant.USER_RESOURCE.RTC_IOS;
		}
	}
}
