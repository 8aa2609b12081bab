package selsalin.ixtero.utils;

/**
 * 社群
 */
public class ShequnEntry {
	private String uri;
	private String name;

	public ShequnEntry() {
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
