package selsalin.ixtero.biz.manager.oem.hlzj;

/**
 * Holds the clear-time reply as raw strings. Fields stay null for tags the reply lacks.
 */
public class HlzjClearTimeVo {
	private String username;
	private String time;
	private String msg;

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
