/*
 * Bean mirroring one group row with string ids and an integer manager flag; toString lists every
 * field.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 群组(表ucbindgroup)
 */
public class IxteroBindGroup {
	private String id;
	private String pid;
	private String name;
	private String type;
	private String desc;
	/**
	 * ismanager is an int, so an unset value reads as 0.
	 */
	private int ismanager;
	/**
	 * ext1 and ext2 are spare string columns with no meaning assigned in this class.
	 */
	private String ext1;
	private String ext2;

	public IxteroBindGroup() {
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIsmanager() {
		return ismanager;
	}

	public void setIsmanager(int ismanager) {
		this.ismanager = ismanager;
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

	@Override
	public String toString() {
		// Every field appears here, and null strings print as the text null.
		return "IxteroBindGroup [id=" + id + ", pid=" + pid + ", name=" + name + ", type=" + type + ", desc=" + desc + ", ismanager=" + ismanager + ", ext1=" + ext1 + ", ext2=" + ext2 + "]";
	}
}
