/*
 * Holds one submenu entry, built from a JSON object or through setters, with no behaviour beyond
 * storing its fields.
 */
package com.ralbenor.ixtero.ui.views;

import org.json.JSONObject;

public class ChildMenu {
	//uri代表点击后打开的一个链接地址
	private String uri;
	//子（孙）菜单名
	private String menuname;
	//子（孙）菜单类型，0、独立子菜单（一级或者二级），1、菜单建议性描述，不可点击；2、父菜单后即刻赠送的属性值（不需要点击父菜单继续操作）；
	private int menutype;
	//菜单附加值。请根据菜单类型，赋值相应的值。如当menutype为1时，该值可以代表次小标题内容。
	private String menuvalue;
	//组内序号
	private int pos;
	
	public ChildMenu(){
		
	}
	/**
	 * optString and optInt do not throw on missing keys: an absent field becomes an empty string
	 * or 0, so an empty JSON object yields menutype 0 and pos 0.
	 */
	public ChildMenu(JSONObject jsonObject){
		this.setUri(jsonObject.optString("uri"));
		this.setMenuname(jsonObject.optString("menuname"));
		this.setMenutype(jsonObject.optInt("menutype"));
		this.setMenuvalue(jsonObject.optString("menuvalue"));
		this.setPos(jsonObject.optInt("pos"));
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getMenuname() {
		return menuname;
	}
	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}
	public int getMenutype() {
		return menutype;
	}
	public void setMenutype(int menutype) {
		this.menutype = menutype;
	}
	public String getMenuvalue() {
		return menuvalue;
	}
	public void setMenuvalue(String menuvalue) {
		this.menuvalue = menuvalue;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
}
