/*
 * Reports a change in the logged-in user's own state, either as a new UserStatus or as a Reason
 * code. Each constructor fills only one of the two fields, so a receiver must check which one is
 * non-null.
 */
package selsalin.ixtero.api.event;

import selsalin.ixtero.api.enums.StatusType;
import selsalin.ixtero.api.model.UserStatus;

/**
 * 用户本身状态的更改
 */
public class LoginStateChangeEvent {

	private UserStatus userState;

	private Reason reason;

	public LoginStateChangeEvent(Reason _reason) {
		setReason(_reason);
	}

	public LoginStateChangeEvent(String username, StatusType statue, String showText) {
		setUserState(new UserStatus(username, statue, showText));
	}

	public UserStatus getUserState() {
		return userState;
	}

	public void setUserState(UserStatus userState) {
		this.userState = userState;
	}

	public Reason getReason() {
		return reason;
	}

	public void setReason(Reason reason) {
		this.reason = reason;
	}

	/**
	 * Reason codes skip 4, so valueOf(4) returns null like any unknown code. toString prints the
	 * numeric code, not the name.
	 */
	public enum Reason {
		connect_close(0), beatheart_timeout(1), reconnect_success(2), reconnect_failure(3), user_deleted(5), user_logout(
				6), user_password_change(7);

		private final int value;

		Reason(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		public String toString() {
			return String.valueOf(this.getValue());
		}

		/**
		 * 根据value 返回相应的ENUM
		 */
		public static Reason valueOf(int status) {
			for (Reason s : Reason.values()) {
				if (status == s.getValue()) {
					return s;
				}
			}

			return null;
		}

	}
}
