/*
 * Holds one praise record, the PRAISEID and PRAISEURI strings that JsonParse copies in, through
 * plain getters and setters.
 */
package com.ralbenor.ixtero.utils;

public class MyPraise {
	private String praiseid;//id
	private String praiseuri;//praiseman
	
	
	public String getPraiseid() {
		return praiseid;
	}
	public void setPraiseid(String praiseid) {
		this.praiseid = praiseid;
	}
	public String getPraiseuri() {
		return praiseuri;
	}
	public void setPraiseuri(String praiseuri) {
		this.praiseuri = praiseuri;
	}

}
