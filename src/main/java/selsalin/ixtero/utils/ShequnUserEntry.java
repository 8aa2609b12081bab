/*
 * Holds one community member's id and name, filled through setters; it defines no getters.
 */
package selsalin.ixtero.utils;

/**
 * 社群用户
 */
public class ShequnUserEntry {
	private String id;
	private String name;

	public ShequnUserEntry() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
