/*
 * Bean for one department row with a parent id, name, type and integer priority, plus an action
 * field carried alongside; toString prints all eight fields.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 部门(表ucdepart)；ext1 为服务器最后同步时间；action 为组织更新的动作，不入库
 */
public class IxteroDepart {
	private String id;
	private String pid;
	private String name;
	private String type;
	/**
	 * priority is an int, so it reads as 0 when never set.
	 */
	private int priority;
	/**
	 * ext1 holds a string, so any time value kept in it is not parsed here.
	 */
	private String ext1;
	private String ext2;
	/**
	 * action is a plain string, and nothing here checks its values.
	 */
	private String action;

	public IxteroDepart() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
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

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "IxteroDepart [id=" + id + ", pid=" + pid + ", name=" + name + ", type=" + type + ", priority=" + priority + ", ext1=" + ext1 + ", ext2=" + ext2 + ", action=" + action + "]";
	}
}
