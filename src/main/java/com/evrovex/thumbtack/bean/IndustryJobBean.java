/*
 * Holds a job's numeric id and name; IndustryJobAdapter shows the name in its rows.
 */
package com.evrovex.thumbtack.bean;

/**
 * 分类下的服务 (工种).
 */
public class IndustryJobBean {

	private long id;
	private String name;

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
}
