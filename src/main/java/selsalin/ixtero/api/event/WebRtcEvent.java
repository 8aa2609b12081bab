package selsalin.ixtero.api.event;

/**
 * WebRTC 通知（NotifyReady）
 */
public class WebRtcEvent {

	private String json;

	public WebRtcEvent(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

}
