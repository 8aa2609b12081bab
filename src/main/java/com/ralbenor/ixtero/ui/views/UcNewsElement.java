/*
 * Immutable news record whose id, title, content and time strings are set once in the constructor
 * and exposed only through getters. The fixed serialVersionUID keeps the class identity of the
 * serialized form stable.
 */
package com.ralbenor.ixtero.ui.views;

import java.io.Serializable;

/**
 * 一条新闻。服务以 Parcel.writeList 回传，NewsFragment 以 readList(list, null) 读取，故为 Serializable。
 */
public class UcNewsElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String time;

	public UcNewsElement(String id, String title, String content, String time) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
