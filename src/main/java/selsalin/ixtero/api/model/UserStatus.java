/*
 * Presence of one user: a status value, a display string and the user's JID, with availability
 * checks and a bracketed label derived from the status.
 */
package selsalin.ixtero.api.model;

import selsalin.ixtero.api.enums.StatusType;

/**
 * 成员状态
 */
public class UserStatus {
	public UserStatus(String _username) {
		this.username = _username;
	}

	public UserStatus(String _username, StatusType statue, String showstr) {
		this.username = _username;
		this.setStatue(statue);
		this.setShowstr(showstr);
	}

	/**
	 * Field initializers run before either constructor body, so statue starts as online and
	 * showstr starts as that status's toString; later setStatue calls do not refresh showstr.
	 */
	private StatusType statue = StatusType.online;//在线状态
	private String showstr = statue.toString();//状态显示
	private String username;//用户JID

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShowstr() {
		return showstr;
	}

	public void setShowstr(String showstr) {
		this.showstr = showstr;
	}

	public StatusType getStatue() {
		return statue;
	}

	public void setStatue(StatusType statue) {
		this.statue = statue;
	}

	public boolean isAvailable() {
		// Every status except offline counts as available, away and busy included.
		return statue != StatusType.offline;
	}

	public boolean isAway() {
		return statue == StatusType.away;
	}

	public boolean isBusy() {
		return statue == StatusType.busy;
	}

	public String toString() {
		String result = "";
		result += "状态:";

		result += username;
		result += "|";
		result += statue;
		result += "|";
		result += showstr;

		return result;
	}

	public String getStatueString() {
		String temp = "";
		// Order matters: offline is checked first, then away, then busy, and any other status, or
		// a null one, falls through to the online label.
		if (!isAvailable()) {
			temp = "[离线]";
		} else if (isAway()) {
			temp = "[离开]";
		} else if (isBusy()) {
			temp = "[忙碌]";
		} else {
			temp = "[在线]";
		}
		return temp;
	}
}
