/*
 * Maps user sex to the int codes 0 to 2. valueOf returns null for any other code, toString prints
 * the code, and parseInt maps null to 0, the code for male.
 */
package selsalin.ixtero.api.enums;

/**
 * 0)男 1)女 2)未知
 */
public enum UserSex {

	male(0), female(1), unknown(2);

	private final int value;

	UserSex(int value) {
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
	public static UserSex valueOf(int sex) {
		for (UserSex s : UserSex.values()) {
			if (sex == s.getValue()) {
				return s;
			}
		}

		return null;
	}

	public static int parseInt(UserSex sex) {
		if (sex == null)
			return 0;

		else
			return sex.getValue();
	}

}
