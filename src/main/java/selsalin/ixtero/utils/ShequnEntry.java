/*
 * Holds one community's uri and name, filled through setters; it defines no getters.
 */
package selsalin.ixtero.utils;

/**
 * 社群
 */
public class ShequnEntry {
	private String uri;
	private String name;

	public ShequnEntry() {
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setName(String name) {
		this.name = name;
	}
}
