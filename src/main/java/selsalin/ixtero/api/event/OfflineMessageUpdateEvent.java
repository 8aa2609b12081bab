/*
 * Carries only the ID of a target whose offline messages are to be fetched. Nothing checks the ID
 * for null.
 */
package selsalin.ixtero.api.event;

/**
 * 获取离线消息（不可靠通道通知）
 */
public class OfflineMessageUpdateEvent {

	private String targetID;

	public OfflineMessageUpdateEvent(String _targetID) {
		setTargetID(_targetID);
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

}
