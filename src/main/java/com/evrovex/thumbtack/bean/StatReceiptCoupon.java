/*
 * Holds coupon figures for one spUserId: a count (qty) and float amounts split into cancelled,
 * settled and unsettled, plus a total. Nothing here computes totalAmount or checks it against the
 * three parts, so callers set every value. Unlike the BaseBean subclasses, it is not Serializable.
 */
package com.evrovex.thumbtack.bean;

public class StatReceiptCoupon {

	private long spUserId;
	private int qty;
	private float amountOfCancelled;
	private float amountOfSettled;
	private float amountOfUnsettled;
	private float totalAmount;
	
	public long getSpUserId() {
		return spUserId;
	}
	public void setSpUserId(long spUserId) {
		this.spUserId = spUserId;
	}
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	public float getAmountOfCancelled() {
		return amountOfCancelled;
	}
	public void setAmountOfCancelled(float amountOfCancelled) {
		this.amountOfCancelled = amountOfCancelled;
	}
	public float getAmountOfSettled() {
		return amountOfSettled;
	}
	public void setAmountOfSettled(float amountOfSettled) {
		this.amountOfSettled = amountOfSettled;
	}
	public float getAmountOfUnsettled() {
		return amountOfUnsettled;
	}
	public void setAmountOfUnsettled(float amountOfUnsettled) {
		this.amountOfUnsettled = amountOfUnsettled;
	}
	public float getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}
}
