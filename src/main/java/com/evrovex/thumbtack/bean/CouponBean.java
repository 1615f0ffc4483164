/*
 * Holds a coupon's id, name, amount, validity flag and end time as text.
 */
package com.evrovex.thumbtack.bean;

/**
 * 用户的一张优惠券.
 */
public class CouponBean {

	private long id;
	private String name;
	/**
	 * amount is a double, so sums of amounts can carry binary rounding; for example, 0.1 + 0.2 is
	 * not exactly 0.3.
	 */
	private double amount;
	private boolean isValid;
	private String endTime;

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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
