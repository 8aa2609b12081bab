/*
 * Carries a UserStatus for a local state change. The other two constructors either set it directly
 * or build it from a name, a status and a text.
 */
package selsalin.ixtero.api.event;

import selsalin.ixtero.api.enums.StatusType;
import selsalin.ixtero.api.model.UserStatus;

/**
 * 本地用户状态改变通知
 */
public class StateChangeEvent {

	/**
	 * Leaves userState null until setUserState is called.
	 */
	public StateChangeEvent() {

	}

	private UserStatus userState;

	public StateChangeEvent(UserStatus userState) {
		setUserState(userState);
	}

	public StateChangeEvent(String username, StatusType statue, String showText) {
		setUserState(new UserStatus(username, statue, showText));
	}

	public UserStatus getUserState() {
		return userState;
	}

	public void setUserState(UserStatus userState) {
		this.userState = userState;
	}

}
