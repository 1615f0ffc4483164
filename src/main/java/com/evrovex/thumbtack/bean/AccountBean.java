/*
 * Holds a session string together with a ServerBean user; plain getters and setters, no
 * validation.
 */
package com.evrovex.thumbtack.bean;

public class AccountBean{
	private String session;
	private ServerBean user;
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public ServerBean getUser() {
		return user;
	}
	public void setUser(ServerBean user) {
		this.user = user;
	}
	
}
