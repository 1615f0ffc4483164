package com.evrovex.thumbtack.bean;

/**
 * 竞价所需积分; credits is boxed and null-checked by callers.
 */
public class PriceCreditPoint {

	/**
	 * null when the server omits it.
	 */
	private Integer credits;

	public Integer getCredits() {
		return credits;
	}

	public void setCredits(Integer credits) {
		this.credits = credits;
	}
}
