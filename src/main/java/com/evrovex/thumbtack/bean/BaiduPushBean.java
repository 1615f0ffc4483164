/*
 * Request body carrying the user id, the session text and a nested BaiduClient that holds the push
 * channelId and userId.
 */
package com.evrovex.thumbtack.bean;

/**
 * 上传百度推送绑定信息; session is the JSON text of a SessionBean, bdclient the Baidu ids (empty on logout).
 */
public class BaiduPushBean {

	/**
	 * The app's own numeric user id; it is distinct from BaiduClient.userId, which is the push
	 * service's string id.
	 */
	private long userId;
	private String session;
	private BaiduClient bdclient;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public BaiduClient getBdclient() {
		return bdclient;
	}

	public void setBdclient(BaiduClient bdclient) {
		this.bdclient = bdclient;
	}

	public static class BaiduClient {

		private String channelId;
		private String userId;

		public BaiduClient(String channelId, String userId) {
			this.channelId = channelId;
			this.userId = userId;
		}

		public String getChannelId() {
			return channelId;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
