/*
 * Carries one user's presence: jid and username are fixed by the constructor, the status starts as
 * "offline" and changes only through setStatue, and showstr holds display text that stays null
 * until set.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 用户在线状态；statue 为状态名(offline/away/online/busy/chat)
 */
public class IxteroPresence {
	private String userjid;
	private String username;
	private String statue;
	private String showstr;

	/**
	 * 服务器没有该用户状态时的默认状态：离线
	 */
	public IxteroPresence(String userjid, String username) {
		this.userjid = userjid;
		this.username = username;
		this.statue = "offline";
	}

	public String getUsername() {
		return username;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public String getShowstr() {
		return showstr;
	}

	public void setShowstr(String showstr) {
		this.showstr = showstr;
	}

	@Override
	public String toString() {
		return "IxteroPresence [userjid=" + userjid + ", username=" + username + ", statue=" + statue + ", showstr=" + showstr + "]";
	}
}
