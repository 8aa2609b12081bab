package selsalin.ixtero.utils;

/**
 * 社群用户
 */
public class ShequnUserEntry {
	private String id;
	private String name;

	public ShequnUserEntry() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
