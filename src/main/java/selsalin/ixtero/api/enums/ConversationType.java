/*
 * Converts conversation kinds between int codes, numeric strings and protocol type strings. The
 * string parsers pick single, broadcast and system from the type alone, but "groupchat" needs a
 * flag prefix to tell group from multi. toString reverses only the type part, so group and multi
 * both print "groupchat".
 */
package selsalin.ixtero.api.enums;

public enum ConversationType {
	single(0), group(1), multi(2), broadcast(3), system(4);

	private int value;

	ConversationType(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * 根据value 返回相应的ENUM
	 */
	public static ConversationType valueOf(int value) {
		for (ConversationType e : ConversationType.values()) {
			if (value == e.getValue()) {
				return e;
			}
		}

		return null;
	}

	/**
	 * 根据为以数字为的字符串 返回 ENUM（注意不能是一般字符串）;
	 */
	public static ConversationType fromIntString(String str) {

		ConversationType conversationType = null;

		try {
			// A null or non-numeric string throws here, and the empty catch turns that into a null
			// result. A number with no matching constant also gives null.
			int enumInt = Integer.valueOf(str);
			conversationType = ConversationType.valueOf(enumInt);
		} catch (Exception e) {

		}

		return conversationType;

	}

	/**
	 * 根据系列字符串找 对应的 ENUM
	 * 
	 * @param type
	 *            now
	 *            ：chat||groupchat（私聊||群聊）//groupchat||mucroom(普通群||多用户聊天室)
	 */
	public static ConversationType valueOfString(String type, String specialFlag) {

		if ("chat".equalsIgnoreCase(type)) {
			return ConversationType.single;
		}

		else if ("groupchat".equalsIgnoreCase(type) && specialFlag != null
				&& specialFlag.startsWith("group_")) {

			// This branch is reached only for "groupchat" whose flag starts with "group_". The
			// type match ignores case but the prefix check does not, and a groupchat with any
			// other flag, or a null flag, falls through to null.
			return ConversationType.group;
		} else if ("groupchat".equalsIgnoreCase(type) && specialFlag != null
				&& specialFlag.startsWith("mucroom_")) {

			return ConversationType.multi;
		}

		else if ("broadcast".equalsIgnoreCase(type)) {

			return ConversationType.broadcast;
		} else if ("system".equalsIgnoreCase(type)) {
			return ConversationType.system;
		} else

			return null;

	}

	/**
	 * 根据系列字符串找 对应的 ENUM
	 * 
	 * @param type
	 *            now
	 *            ：chat||groupchat（私聊||群聊）//groupchat||mucroom(conference)(普通群||多用户聊天室)
	 */
	public static ConversationType valueOfString(String type, String specificFlag, String bindGrpId) {

		if ("chat".equalsIgnoreCase(type)) {
			return ConversationType.single;
		}

		else if ("groupchat".equalsIgnoreCase(type)
				&& ((specificFlag != null && specificFlag.startsWith("group_")
						&& specificFlag.contains("conference"))
						|| (bindGrpId != null && bindGrpId.startsWith("group_")
								&& bindGrpId.contains("conference")))) {

			// Either argument can decide the result: type "GROUPCHAT" with specificFlag null and
			// bindGrpId "group_a@conference" gives group. A matching prefix without "conference"
			// in the same string matches neither branch, so the call returns null.
			return ConversationType.group;

		} else if ("groupchat".equalsIgnoreCase(type)
				&& ((specificFlag != null && specificFlag.startsWith("mucroom_")
						&& specificFlag.contains("conference"))
						|| (bindGrpId != null && bindGrpId.startsWith("mucroom_")
								&& bindGrpId.contains("conference")))) {

			return ConversationType.multi;
		}

		else if ("broadcast".equalsIgnoreCase(type)) {

			return ConversationType.broadcast;
		} else if ("system".equalsIgnoreCase(type)) {
			return ConversationType.system;
		} else

			return null;

	}

	/**
	 * Because toString is overridden, printing a constant gives the protocol string. The built-in
	 * valueOf(String) still expects constant names such as single.
	 */
	@Override
	public String toString() {
		if (value == 0)
			return "chat";
		else if (value == 1 || value == 2)
			return "groupchat";
		else if (value == 3)
			return "broadcast";
		else if (value == 4)
			return "system";
		else
			return "";
	}
}
