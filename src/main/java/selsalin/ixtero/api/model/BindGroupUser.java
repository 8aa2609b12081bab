/*
 * Describes one member of a bound group: the member name, the group ID, an optional full
 * UserEntry, and two int flags, creator and manager. Both flags use 1 for yes and 0 for no.
 */
package selsalin.ixtero.api.model;

/**
 * 群成员 1）群ID 2）群成员USERNAME 3）creator标记 1）是群主 0）不是 4）manager标记 1）是管理员 0）不是
 */
public class BindGroupUser {
	private String username;// 成员名称
	private int creator = 0;// 创建标识 0表示不是 1表示是
	private int manager = 0;// 管理标识 0表示不是 1表示是
	private String bindgroupid;// 绑定群组id
	private UserEntry user;// 成员详细信息

	public String getBindgroupid() {
		return bindgroupid;
	}

	public void setBindgroupid(String bindgroupid) {
		this.bindgroupid = bindgroupid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getCreator() {
		return creator;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public int getManager() {
		return manager;
	}

	public void setManager(int manager) {
		this.manager = manager;
	}

	public UserEntry getUser() {
		return user;
	}

	public void setUser(UserEntry user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Builds a "|"-separated line such as "群组用户:g1|u1|1|0|null". Null fields print as "null",
		// and user appears through its own toString.
		String txt = "";
		txt += "群组用户:" + this.bindgroupid + "|";
		txt += this.username + "|";
		txt += this.creator + "|";
		txt += this.manager + "|";
		txt += this.user;
		return txt;
	}
}
