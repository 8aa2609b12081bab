package selsalin.ixtero.biz.manager.oem.hlzj;

/**
 * Holds the clear-time reply as raw strings. Fields stay null for tags the reply lacks.
 */
public class HlzjClearTimeVo {
	private String username;
	private String time;
	private String msg;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Fields are joined with "|" in a fixed order; unset fields print as "null".
	 */
	public String toString() {
		String str = "";
		str += username + "|" + time + "|" + msg;
		return str;
	}
}
