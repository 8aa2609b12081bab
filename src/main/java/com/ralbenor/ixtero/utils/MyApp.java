/*
 * Holds one application entry, built either from a name alone or from a JSON object. The JSON
 * constructor uses opt methods, so missing keys give empty strings and a browserType of 0 rather
 * than exceptions. The fields iosurl, loginstatus, memo, pcurl and priority are not read there and
 * keep their defaults until a setter runs.
 */
package com.ralbenor.ixtero.utils;

import org.json.JSONObject;

/**
 * 应用实体类
 */
public class MyApp {
	/**
	 * Sets only appname; every other field stays null or 0.
	 */
	public MyApp(String str){
		this.appname=str;
	}
	
	/**
	 * Reads seven keys; optInt also returns 0 when browserType is present but not a number.
	 */
	public MyApp(JSONObject jsonObject) {
		setAndroidurl(jsonObject.optString("androidurl"));
		setAppimg(jsonObject.optString("appimg"));
		setAppname(jsonObject.optString("appname"));
		setBrowserType(jsonObject.optInt("browserType"));
		setCreatetime(jsonObject.optString("createtime"));
		setGroupid(jsonObject.optString("groupid"));
		setUri(jsonObject.optString("uri"));
	}
	private String androidurl;
	private String appimg;
	private String appname;
	private int browserType;
	private String createtime;
	private String groupid;
	private String iosurl;
	/**
	 * Like priority, an int that reads 0 when never set, since neither constructor fills it.
	 */
	private int loginstatus;
	private String memo;
	private String pcurl;
	private int priority;
	private String uri;
	public String getAndroidurl() {
		return androidurl;
	}
	public void setAndroidurl(String androidurl) {
		this.androidurl = androidurl;
	}
	public String getAppimg() {
		return appimg;
	}
	public void setAppimg(String appimg) {
		this.appimg = appimg;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public int getBrowserType() {
		return browserType;
	}
	public void setBrowserType(int browserType) {
		this.browserType = browserType;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getIosurl() {
		return iosurl;
	}
	public void setIosurl(String iosurl) {
		this.iosurl = iosurl;
	}
	public int getLoginstatus() {
		return loginstatus;
	}
	public void setLoginstatus(int loginstatus) {
		this.loginstatus = loginstatus;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getPcurl() {
		return pcurl;
	}
	public void setPcurl(String pcurl) {
		this.pcurl = pcurl;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	/**
	 * Lists all twelve fields, including those the JSON constructor leaves unset.
	 */
	@Override
	public String toString() {
		return "MyApp [androidurl=" + androidurl + ", appimg=" + appimg
				+ ", appname=" + appname + ", browserType=" + browserType
				+ ", createtime=" + createtime + ", groupid=" + groupid
				+ ", iosurl=" + iosurl + ", loginstatus=" + loginstatus
				+ ", memo=" + memo + ", pcurl=" + pcurl + ", priority="
				+ priority + ", uri=" + uri + "]";
	}
	
	
	
	
}
