/*
 * Bean that links a user name to a group id, with int creator and manager flags and an optional
 * attached IxteroUser.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 群组成员(表ucbindgroupuser)；user 为成员信息，不入库
 */
public class IxteroBindGroupUser {
	private String bindgroupid;
	private String username;
	/**
	 * creator and manager are ints, so they read as 0 when never set.
	 */
	private int creator;
	private int manager;
	private String ext1;
	private String ext2;
	/**
	 * user is held by reference: setUser stores the given object as it is, without copying it.
	 */
	private IxteroUser user;

	public IxteroBindGroupUser() {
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

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public IxteroUser getUser() {
		return user;
	}

	public void setUser(IxteroUser user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// user is added through string concatenation, so it prints as null when no user is set.
		return "IxteroBindGroupUser [bindgroupid=" + bindgroupid + ", username=" + username + ", creator=" + creator + ", manager=" + manager + ", ext1=" + ext1 + ", ext2=" + ext2 + ", user=" + user + "]";
	}
}
