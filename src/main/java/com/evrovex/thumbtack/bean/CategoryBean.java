/*
 * Holds a category's numeric id and its display name; CategoryAdapter shows the name.
 */
package com.evrovex.thumbtack.bean;

/**
 * 服务分类 (一级行业).
 */
public class CategoryBean {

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
