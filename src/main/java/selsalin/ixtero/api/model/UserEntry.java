package selsalin.ixtero.api.model;

import java.io.Serializable;

import selsalin.ixtero.api.enums.UserSex;

/**
 * 用户信息
 */
public class UserEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;// 用户名
	private String name;// 姓名
	private String nick;// 昵称
	private String label;// 签名
	private String type;// 类型，"30"为公众号
	private String mobile;// 手机
	private String phone;// 电话
	private String email;// 邮箱
	private UserSex sex;// 性别
	private int priority;// 排序
	private String path;// 部门路径
	private String duty;// 职务
	private String dutylevel;// 职务级别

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

	public void setSex(UserSex sex) {
		this.sex = sex;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDutylevel() {
		return dutylevel;
	}

	public void setDutylevel(String dutylevel) {
		this.dutylevel = dutylevel;
	}

}
