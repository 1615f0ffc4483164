/*
 * Holds one points record: its type code, the point amount, a remark and the creation time as
 * text.
 */
package com.evrovex.thumbtack.bean;

/**
 * 一条积分流水; type 1 充值, 2 支付, 3 提现, 4 余额, 5 返还.
 */
public class CreditPointBean {

	/**
	 * Only the codes 1 to 5 listed above have a stated meaning.
	 */
	private int type;
	private int point;
	private String remark;
	private String createTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
