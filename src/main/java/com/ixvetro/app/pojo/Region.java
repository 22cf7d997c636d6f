/*
 * Plain data holder for a region: an id, a display name and a parent number, read and written only
 * through its accessors.
 */
package com.ixvetro.app.pojo;

public class Region {

	private int id;
	private String name;
	private int parent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}
}
