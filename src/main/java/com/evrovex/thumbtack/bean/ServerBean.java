package com.evrovex.thumbtack.bean;

import java.util.List;

/**
 * 一个完整用户 (基本信息和服务); stored as the account row and carried in ServerBidBean, so Serializable.
 * thumbtackId is the account table key.
 */
public class ServerBean extends BaseBean {

	private static final long serialVersionUID = 451089395206748271L;
	/**
	 * This is the key of the account table, so inserting another bean with the same thumbtackId
	 * replaces the stored row.
	 */
	private String thumbtackId;
	private AccountInfo baseInfo;
	/**
	 * The type is not String or a primitive, so the account table keeps this list as Gson JSON.
	 */
	private List<ServiceBean> services;

	public String getThumbtackId() {
		return thumbtackId;
	}

	public void setThumbtackId(String thumbtackId) {
		this.thumbtackId = thumbtackId;
	}

	public AccountInfo getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(AccountInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	public List<ServiceBean> getServices() {
		return services;
	}

	public void setServices(List<ServiceBean> services) {
		this.services = services;
	}
}
