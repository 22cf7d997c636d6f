/*
 * A help entry with an id, a name and content, Serializable so it can be passed in an Intent.
 */
package com.ixvetro.app.pojo;

import java.io.Serializable;

public class Help implements Serializable {

	private long id;
	private String name;
	private String content;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
