/*
 * Translates presence states between int codes and presence strings. Its codes differ from
 * ChatStatus, where busy is 1 rather than 3.
 */
package selsalin.ixtero.api.enums;

/**
 * online用户在线 away（离开）busy（忙） offline隐身chat可接入
 */
public enum StatusType {
	offline(0), away(1), online(2), busy(3), chat(4);

	private int value;

	StatusType(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * 根据value 返回想对应的ENUM
	 */
	public static StatusType valueOf(int value) {
		for (StatusType s : StatusType.values()) {
			if (value == s.getValue()) {
				return s;
			}
		}

		return null;
	}

	public static StatusType valueOfString(String value) {

		if ("offline".equalsIgnoreCase(value)) {
			return StatusType.offline;
		} else if ("online".equalsIgnoreCase(value)) {

			return StatusType.online;
		}

		else if ("away".equalsIgnoreCase(value)) {

			return StatusType.away;
		}

		else if ("onbusy".equalsIgnoreCase(value)) {

			// Busy is spelled "onbusy" here and in toString, so the two round-trip. A plain "busy"
			// string returns null.
			return StatusType.busy;
		} else if ("chat".equalsIgnoreCase(value)) {

			return StatusType.chat;
		}

		else {
			return null;
		}

	}

	private String toString(StatusType value) {

		if (offline == value)
			return "offline";

		else if (online == value)
			return "online";

		else if (away == value)
			return "away";

		else if (busy == value)
			return "onbusy";
		else if (chat == value)
			return "chat";
		else
			return "";

	}

	public static int parseInt(StatusType status) {
		if (status == null)
			return 0;

		else
			return status.getValue();
	}

	/**
	 * Finds the constant for its own code and returns its presence string; for example, busy gives
	 * "onbusy" rather than the int code.
	 */
	public String toString() {
		StatusType temp = StatusType.valueOf(value);
		return toString(temp);
	}

}
