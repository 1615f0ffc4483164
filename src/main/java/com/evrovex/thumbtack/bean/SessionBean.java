/*
 * Holds a user's numeric id and name; until set, userId is 0 and userName null.
 */
package com.evrovex.thumbtack.bean;

/**
 * 推送绑定时上传的用户标识, sent as a JSON string.
 */
public class SessionBean {

	private long userId;
	private String userName;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
