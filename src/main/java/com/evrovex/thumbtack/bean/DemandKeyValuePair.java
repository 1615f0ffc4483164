/*
 * Holds one answered item of a requirement: the prompt text, the answer value and the control type
 * code.
 */
package com.evrovex.thumbtack.bean;

/**
 * 需求的一项内容 (问卷题目 text, 答案 value, 控件类型 type; 6 和 15 为图片).
 */
public class DemandKeyValuePair {

	private String text;
	private String value;
	private int type;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
