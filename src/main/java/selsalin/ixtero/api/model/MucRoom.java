/*
 * Multi-user room holding a creator, a room id, a display name and lists of member, department and
 * bound group ids. The lists start empty. The getters return the stored list itself and the
 * setters replace it, so adding to a returned list changes the room.
 */
package selsalin.ixtero.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人会话对象
 */
public class MucRoom {
	/* 创建者 */
	private String creator;
	/* 房间id */
	private String roomid;
	/* 房间名 */
	private String displayname;
	/* 成员列表 */
	private List<String> userlist = new ArrayList<String>();
	/* 部门ID列表 */
	private List<String> deptlist = new ArrayList<String>();
	/* 群ID列表 */
	private List<String> bindgroupList = new ArrayList<String>();

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public List<String> getUserlist() {
		return userlist;
	}

	public void setUserlist(List<String> userlist) {
		this.userlist = userlist;
	}

	public List<String> getDeptlist() {
		return deptlist;
	}

	public void setDeptlist(List<String> deptlist) {
		this.deptlist = deptlist;
	}

	public List<String> getBindgroupList() {
		return bindgroupList;
	}

	public void setBindgroupList(List<String> bindgroupList) {
		this.bindgroupList = bindgroupList;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public boolean isGroupRoom() {
		// True only when roomid begins with group_: for example, group_12 gives index 0 and
		// my_group_1 gives 3, and a null id returns false before indexOf runs.
		return roomid != null && roomid.indexOf("group_") == 0;
	}
	
	public String toString() {
		// Prints roomid, the display name and the creator, each followed by a bar; null values
		// print as null.
		String result = "";
		result += "多人房间:";

		result += roomid;
		result += "|";
		result += displayname;
		result += "|";
		result += getCreator();
		result += "|";

		return result;
	}
}
