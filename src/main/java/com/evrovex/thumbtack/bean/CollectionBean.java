package com.evrovex.thumbtack.bean;

/**
 * 一条收藏：收藏的服务商和服务, stored in collection_tab (one column per field; the table adds _id
 * and accountId). Does not extend BaseBean, so it is not Serializable.
 */
public class CollectionBean {

	private long spUserId;
	private long serviceId;
	private String spName;
	private String serviceName;

	public void setSpUserId(long spUserId) {
		this.spUserId = spUserId;
	}

	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

	public String getSpName() {
		return spName;
	}

	public void setSpName(String spName) {
		this.spName = spName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
