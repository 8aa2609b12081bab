package selsalin.ixtero.api.event;

/**
 * WebRTC 通知（NotifyReady）
 */
public class WebRtcEvent {

	public WebRtcEvent(String json) {
	}

}
