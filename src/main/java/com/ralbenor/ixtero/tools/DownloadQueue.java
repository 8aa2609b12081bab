/*
 * Serializable value object for one download: file key, saved file name, display name and download
 * URI, each with plain accessors.
 */
package com.ralbenor.ixtero.tools;

import java.io.Serializable;

/**
 * 一个下载任务：文件标识、保存的文件名、显示名称和下载地址
 */
public class DownloadQueue implements Serializable {
	/**
	 * Serialized entries read back with this class must match this version number.
	 */
	private static final long serialVersionUID = 1L;
	private String fileKey;
	private String fileName;
	private String name;
	private String uri;

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
