package selsalin.ixtero.api.enums;

/**
 * 消息内容类型
 */
public enum ContentType {

	custom(0), // 定制类型
	eventNotification(1), // 事件通知
	image(2), // 图片
	location(3), // 位置
	text(4), // 文本
	file(5), // 文件
	video(6), // 视频
	voice(7), // 音频
	/**
	 * Unknown is 99, yet valueOf returns null, not unknown, for unmatched values such as 9.
	 */
	gongzhong(8), unknown(99);

	private int value;

	ContentType(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * 根据value 返回相应的ENUM
	 */
	public static ContentType valueOf(int value) {
		for (ContentType e : ContentType.values()) {
			if (value == e.getValue()) {
				return e;
			}
		}

		return null;
	}

}
