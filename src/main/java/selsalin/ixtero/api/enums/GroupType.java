/*
 * Maps group visibility to the int codes 0 and 1. valueOf returns null for any other code,
 * toString prints the code, and parseInt maps null to 0, the code of publicGroupType.
 */
package selsalin.ixtero.api.enums;

/**
 * 状态 - 0）：公开 - 1）：私密
 */
public enum GroupType {
	publicGroupType(0), privateGroupType(1);
	private final int value;

	GroupType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * 根据value 返回相应的ENUM
	 */
	public static GroupType valueOf(int value) {
		for (GroupType e : GroupType.values()) {
			if (e.getValue() == value) {
				return e;
			}
		}
		return null;
	}

	public String toString() {
		return String.valueOf(this.getValue());
	}

	public static int parseInt(GroupType type) {
		if (type == null)
			return 0;

		else
			return type.getValue();
	}
}
