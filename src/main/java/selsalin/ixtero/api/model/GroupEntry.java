/*
 * Serializable record of one group, with its id, parent id, name, user count, type and the login
 * user's permission, plus getters and setters, a debug string and an ordering by id and then by
 * name. The parent id starts at the root constant, so a new entry sits under the root until
 * setpGroupid is called.
 */
package selsalin.ixtero.api.model;

import java.io.Serializable;

import selsalin.ixtero.api.enums.GroupType;
import selsalin.ixtero.api.enums.PermissionType;

/**
 * 群信息实体类
 */
public class GroupEntry implements Serializable {

	/**
	 * Parent id that marks a top-level group, and also the starting value of pGroupid.
	 */
	public static final String ROOT_GROUP_GROUPID = "0";
	/**
	 * Fixed stream version; changing it makes entries serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 805947947881782787L;
	/**
	 * 群ID
	 */
	private String groupid;
	/**
	 * 群名称
	 */
	private String name;
	/**
	 * 这个群拥有的用户数
	 */
	private int usercount = -1;
	/**
	 * 这个群的描述
	 */
	private String description;
	/**
	 * 这个群的服务地址
	 */
	private String startServer;
	/**
	 * 这个群的类型
	 */
	private GroupType groupType;
	/**
	 * 是否是管理员
	 */
	private PermissionType ismanager;
	/**
	 * 父组的id
	 */
	private String pGroupid = ROOT_GROUP_GROUPID;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * BELONGTO
	 */
	private String belongto;

	private String jid;

	/**
	 * 得到群ID
	 * 
	 * @return
	 */
	public String getGroupid() {
		return groupid;
	}

	/**
	 * 设置群ID
	 * 
	 * @param groupid
	 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * 得到群名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 得到这个群拥有的用户数
	 * 
	 * @return
	 */
	public int getUsercount() {
		// Reads -1 until setUsercount is called, so an unset count differs from an explicit 0.
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	/**
	 * 得到群描述
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartServer() {
		return startServer;
	}

	public void setStartServer(String startServer) {
		this.startServer = startServer;
	}

	/**
	 * 获取这个群的类型
	 * 
	 * @return
	 */
	public GroupType getGroupType() {
		return groupType;
	}

	public void setGroupType(GroupType groupType) {
		this.groupType = groupType;
	}

	/**
	 * 判断登录用户是否这个组的管理员
	 * 
	 * @return
	 */
	public PermissionType getIsmanager() {
		return ismanager;
	}

	public void setIsmanager(PermissionType ismanager) {
		this.ismanager = ismanager;
	}

	/**
	 * 获取当前群的父组的群id
	 * 
	 * @return 当前群的父组的群id
	 */
	public String getpGroupid() {
		return pGroupid;
	}

	public void setpGroupid(String pGroupid) {
		this.pGroupid = pGroupid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取该群组归属的群组ID
	 * 
	 * @return
	 */
	public String getBelongto() {
		return belongto;
	}

	public void setBelongto(String belongto) {
		this.belongto = belongto;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String toString() {
		// Writes the prefix, then groupid, parent id and name, each followed by a bar, and null
		// fields print as null; for example, id 5 under the root named A gives the prefix followed
		// by 5|0|A|.
		String result = "";
		result += "群组:";

		result += groupid;
		result += "|";
		result += pGroupid;
		result += "|";
		result += name;
		result += "|";

		return result;
	}

	/**
	 * 按照组ID排序，组ID相同时按名称排序
	 * 
	 * @param groupData
	 * @return
	 */
	public int compareTo(GroupEntry groupData) {
		// A null argument ranks this entry after it by returning 1.
		if (groupData == null) {
			return 1;
		}
		// This is a string comparison, not a numeric one, so "10" sorts before "9" because '1' <
		// '9'. A null groupid on either side throws NullPointerException.
		int result = this.getGroupid().compareTo(groupData.getGroupid());
		// Names are compared only when the ids are equal, and the same null rule applies.
		if (result == 0) {
			result = this.getName().compareTo(groupData.getName());
		}
		return result;
	}

}
