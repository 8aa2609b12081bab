/*
 * Holds one share entry as JsonParse builds it: text, author id and real name, share id, position,
 * a formatted time, and lists of photos, praises and comments. The list setters keep the given
 * list object itself, so later changes to that list show through the getters.
 */
package com.ralbenor.ixtero.utils;

import java.util.ArrayList;

public class MyShared {
	private String message;//消息内容
	private ArrayList<MyPhoto>imageidbig ;//图片
	private ArrayList<MyPraise>praises;//点赞人
	private ArrayList<MyComment>lister;//评论内容
	private String fkshare;//share---fkshare
	/**
	 * JsonParse stores a formatted "yyyy/MM/dd HH:mm:ss" string here, not the raw milliseconds.
	 */
	private String time;
	/**
	 * Empty when the feed has no UNAME, since JsonParse reads it with optString.
	 */
	private String uname;//用户真名
	private String useid;//用户ID
	private String position;//位置
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUseid() {
		return useid;
	}
	public void setUseid(String useid) {
		this.useid = useid;
	}
	
	
	public String getFkshare() {
		return fkshare;
	}
	public void setFkshare(String fkshare) {
		this.fkshare = fkshare;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public ArrayList<MyPhoto> getImageidbig() {
		return imageidbig;
	}
	public void setImageidbig(ArrayList<MyPhoto> imageidbig) {
		this.imageidbig = imageidbig;
	}
	public ArrayList<MyPraise> getPraises() {
		return praises;
	}
	public void setPraises(ArrayList<MyPraise> praises) {
		this.praises = praises;
	}
	public ArrayList<MyComment> getLister() {
		return lister;
	}
	public void setLister(ArrayList<MyComment> lister) {
		this.lister = lister;
	}
	
}
