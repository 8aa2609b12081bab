/*
 * Holds one post from a personal feed: id, text, MM/dd date, location and photos, with getters
 * only for text, date and photos.
 */
package com.ralbenor.ixtero.utils;

import java.util.ArrayList;

/**
 * 个人朋友圈的一条动态（JsonSelfParse 填入）
 */
public class SelfShared {
	private String fkShare;// 分享ID
	private String content;// 内容
	private String createTime;// MM/dd
	private String position;// 位置
	private ArrayList<MyPhoto> imageIdBig;// 图片

	public void setFkShare(String fkShare) {
		this.fkShare = fkShare;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public ArrayList<MyPhoto> getImageIdBig() {
		// Returns the stored list itself, null until setImageIdBig is called, so callers share
		// later changes to it.
		return imageIdBig;
	}
	public void setImageIdBig(ArrayList<MyPhoto> imageIdBig) {
		this.imageIdBig = imageIdBig;
	}
}
