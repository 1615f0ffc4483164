/*
 * Holds a single location string and extends BaseBean so it can be serialized with the ServiceBean
 * that contains it.
 */
package com.evrovex.thumbtack.bean;

/**
 * 服务区域; part of the Serializable ServiceBean.
 */
public class LocationBean extends BaseBean {

	private static final long serialVersionUID = 282771888853371245L;
	private String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
