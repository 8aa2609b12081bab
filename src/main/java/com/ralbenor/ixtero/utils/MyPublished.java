/*
 * Holds an image id and a file name as a pair of strings with plain getters and setters.
 */
package com.ralbenor.ixtero.utils;

public class MyPublished {
	private  String imgeid;//图片ID
	private  String filename;//文件名称
	
	public String getImgeid() {
		return imgeid;
	}
	public void setImgeid(String imgeid) {
		this.imgeid = imgeid;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

}
