/*
 * Plain holder for one coupon, linked to its requirement by requirementId, with a getter and
 * setter per field and no checks, so status accepts any int and createTime is kept as unparsed
 * text.
 */
package com.evrovex.thumbtack.bean;

/**
 * 服务者收到的一张优惠券; status 0 已取消, 1 未结算, 10 已结算.
 */
public class ReceiptCoupon {

	private long requirementId;
	private String createTime;
	private String couponName;
	private double couponAmount;
	/**
	 * Defaults to 0 when unset, which reads as cancelled under the codes above.
	 */
	private int status;

	public long getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(long requirementId) {
		this.requirementId = requirementId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public double getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(double couponAmount) {
		this.couponAmount = couponAmount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
