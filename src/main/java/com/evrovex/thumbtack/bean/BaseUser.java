package com.evrovex.thumbtack.bean;

/**
 * 用户简要信息 (头像); cached in the BaseUser table keyed by userId.
 */
public class BaseUser {

	/**
	 * This is the key of the cached row.
	 */
	private long userId;
	private String headPic;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
}
