/*
 * Maps a group member's role to int codes. Permission_Unkown holds 0, so valueOf(0) and
 * parseInt(null) both land on it, while a code outside 0 to 2 makes valueOf return null. toString
 * prints the numeric code.
 */
package selsalin.ixtero.api.enums;

/**
 * 群成员的角色：普通用户（不具有任何管理的权限），管理（具有管理群的所有权限，例如踢人、邀请、编辑群资料等）
 */
public enum PermissionType {
	Permission_Normal(1), Permission_Manager(2), Permission_Unkown(0);

	private final int value;

	PermissionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public String toString() {
		return String.valueOf(this.getValue());
	}

	/**
	 * 根据value 返回相应的ENUM
	 */
	public static PermissionType valueOf(int per) {
		for (PermissionType p : PermissionType.values()) {
			if (per == p.getValue()) {
				return p;
			}
		}

		return null;
	}

	public static int parseInt(PermissionType per) {
		if (per == null)
			return 0;

		else
			return per.getValue();
	}
}
