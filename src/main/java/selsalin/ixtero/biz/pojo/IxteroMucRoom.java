/*
 * Describes one multi-party room: its ids, creator, display name and four extension columns, plus
 * the lists of member users, departments and bind groups. Every list starts as an empty ArrayList,
 * so a newly built room never hands out null lists. A setter can still replace a list with null or
 * with a caller's list. All fields are read and written through plain getters and setters.
 */
package selsalin.ixtero.biz.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人会话房间(表ucmucroom，成员在ucmucroomrela)；ext2 "-1" 已解散，"-2" 服务器上不存在
 */
public class IxteroMucRoom {
	private String roomid;
	private String roomjid;
	private String creator;
	private String displayname;
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	/**
	 * Starts empty so callers can add member ids through getUserlist() at once. setUserlist stores
	 * the passed reference itself, so the room and the caller then share one list, and passing
	 * null makes the getter return null.
	 */
	private List<String> userlist = new ArrayList<String>();
	private List<String> deptlist = new ArrayList<String>();
	private List<String> bindgroupList = new ArrayList<String>();

	public IxteroMucRoom() {
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getRoomjid() {
		return roomjid;
	}

	public void setRoomjid(String roomjid) {
		this.roomjid = roomjid;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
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

	@Override
	public String toString() {
		return "IxteroMucRoom [roomid=" + roomid + ", roomjid=" + roomjid + ", creator=" + creator + ", displayname=" + displayname + ", ext1=" + ext1 + ", ext2=" + ext2 + ", ext3=" + ext3 + ", ext4=" + ext4 + ", userlist=" + userlist + ", deptlist=" + deptlist + ", bindgroupList=" + bindgroupList + "]";
	}
}
