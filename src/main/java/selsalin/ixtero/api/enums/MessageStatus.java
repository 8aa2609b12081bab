package selsalin.ixtero.api.enums;

/**
 * <b>Message Status</b>.
 */
public enum MessageStatus {

	/** 创建 */
	created(0),

	/** 接收失败 */
	receive_fail(1),

	/** 接收中（下载文件） */
	receive_going(2),

	/** 接收成功 */
	receive_success(3),

	/** 草稿 */
	send_draft(10),

	/** 发送失败 */
	send_fail(11),

	/** 发送中（上传文件） */
	send_going(12),

	/** 发送成功(文件上传完后，表示消息已发送成功) */
	send_success(13),;

	/**
	 * Receive states use 0 to 3 and send states use 10 to 13, so a value of 10 or more is a send
	 * state.
	 */
	private int value;

	MessageStatus(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}

}
