package com.evrovex.thumbtack.bean;

/**
 * 城市; selected is a list flag only and is not sent by the server.
 */
public class CityBean {

	private int id;
	private String name;
	/**
	 * displayName is kept apart from name.
	 */
	private String displayName;
	/**
	 * Defaults to false.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
