/*
 * Plain holder for one organisation user. It carries identity, contact and VoIP fields, an int sex
 * and priority, four extension strings and a transient action flag. Every field is set and read
 * through a matching setter and getter, and toString prints all of them. The ints default to 0
 * when never set, and the Strings default to null.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 用户(表ucuser)；ext2 职务，ext3 路径，ext4 职务级别；action 为组织更新的动作(add/update/delete)，不入库
 */
public class IxteroUser {
	/**
	 * IxteroCommonXmppUtils fills this from the username attribute and falls back to the node of
	 * the jid attribute when username is empty.
	 */
	private String username;
	private String name;
	private String nick;
	private String label;
	private String type;
	private String mobile;
	private String phone;
	private String email;
	/**
	 * Parsed through IxteroGlobals.nullToInt, so it is always an int and never null.
	 */
	private int sex;
	private int priority;
	private String voipphone;
	private String voipphonepass;
	private String ext1;
	/**
	 * IxteroCommonXmppUtils writes the duty attribute here and dutylevel into ext4. That parser
	 * never touches ext1 or ext3, so both keep their earlier values.
	 */
	private String ext2;
	private String ext3;
	private String ext4;
	/**
	 * IxteroCommonXmppUtils never sets this. A user it creates keeps null here, and a user it
	 * fills in place keeps its earlier action.
	 */
	private String action;

	public IxteroUser() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getVoipphone() {
		return voipphone;
	}

	public void setVoipphone(String voipphone) {
		this.voipphone = voipphone;
	}

	public String getVoipphonepass() {
		return voipphonepass;
	}

	public void setVoipphonepass(String voipphonepass) {
		this.voipphonepass = voipphonepass;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "IxteroUser [username=" + username + ", name=" + name + ", nick=" + nick + ", label=" + label + ", type=" + type + ", mobile=" + mobile + ", phone=" + phone + ", email=" + email + ", sex=" + sex + ", priority=" + priority + ", voipphone=" + voipphone + ", voipphonepass=" + voipphonepass + ", ext1=" + ext1 + ", ext2=" + ext2 + ", ext3=" + ext3 + ", ext4=" + ext4 + ", action=" + action + "]";
	}
}
