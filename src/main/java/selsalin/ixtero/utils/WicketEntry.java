/*
 * Holds one service window: its group id, name, member count, description, manager flag and group
 * type. Every field is filled through setters, and there are no getters.
 */
package selsalin.ixtero.utils;

/**
 * 服务窗口(群组)
 */
public class WicketEntry {
	private String groupid;
	private String name;
	private int usercount;
	private String description;
	/**
	 * Kept as the raw String, whereas analyseBindGroupEle passes bind groups an int produced by
	 * nullToInt.
	 */
	private String ismanager;
	private String groupType;

	public WicketEntry() {
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsmanager(String ismanager) {
		this.ismanager = ismanager;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
}
