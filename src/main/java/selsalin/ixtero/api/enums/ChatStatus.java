/*
 * Maps chat availability states to fixed int codes and back. valueOf returns null for an unknown
 * code, and parseInt turns null into 0, which is the same code as offline.
 */
package selsalin.ixtero.api.enums;

/**
 * 状态 0）：离线 1）：忙 2）：离开 3）：可接入
 */
public enum ChatStatus {
	offline(0), busy(1), away(2), online(3);

	private final int value;

	ChatStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public String toString() {

		return String.valueOf(this.getValue());
	}

	/**
	 * 根据 value 返回相应的 ENUM
	 */
	public static ChatStatus valueOf(int value) {
		for (ChatStatus s : ChatStatus.values()) {
			if (value == s.getValue()) {
				return s;
			}
		}

		return null;
	}

	public static int parseInt(ChatStatus status) {
		if (status == null)
			return 0;

		else
			return status.getValue();
	}

}
