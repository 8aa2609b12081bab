package selsalin.ixtero.api.model;

import java.io.Serializable;

/**
 * 部门
 */
public class Depart implements Serializable {
	private static final long serialVersionUID = 1L;

	/* 根部门ID */
	public static final String ROOT_DEPART_DEPARTID = "0";

	private String id;
	private String pid;
	private String name;
	private String type;
	private int priority;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setType(String type) {
		this.type = type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

}
