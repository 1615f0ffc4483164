/*
 * Holds a user's basic profile, with getter and setter pairs for most fields; birthday and
 * idCardNo have getters but no setters.
 */
package com.evrovex.thumbtack.bean;

/**
 * 用户基本信息 (ServerBean.baseInfo); stored in the account row and carried inside ServerBean, so
 * Serializable.
 */
public class AccountInfo extends BaseBean {

	/**
	 * Kept fixed so that serialized copies, such as the stored account row or Intent extras,
	 * remain readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 401651823661478212L;
	private long id;
	private String name;
	private String phone;
	private String headPic;
	/**
	 * gender, isAuth and userType are plain int codes and default to 0 when the data does not set
	 * them.
	 */
	private int gender;
	private int isAuth;
	private String location;
	private int userType;
	private String birthday;
	private String idCardNo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getIdCardNo() {
		return idCardNo;
	}
}
