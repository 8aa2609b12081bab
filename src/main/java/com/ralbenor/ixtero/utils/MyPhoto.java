/*
 * Holds one photo record as the feed parsers fill it from IMAGEIDBIG: the BIG value plus the big
 * and small file names.
 */
package com.ralbenor.ixtero.utils;

public class MyPhoto {
	/**
	 * Receives the BIG key's value.
	 */
	private String big;//大图
	private String smallfilename;//小图名称
	private String bigfilename;//大图名称
	public String getBig() {
		return big;
	}
	public void setBig(String big) {
		this.big = big;
	}
	public String getBigfilename() {
		return bigfilename;
	}
	public void setBigfilename(String bigfilename) {
		this.bigfilename = bigfilename;
	}
	public String getSmallfilename() {
		return smallfilename;
	}
	public void setSmallfilename(String smallfilename) {
		this.smallfilename = smallfilename;
	}

}
