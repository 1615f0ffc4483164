package com.evrovex.thumbtack.response;

/**
 * 积分余额 (also the bidder count of get_participated_sp_count).
 */
public class CreditPointResponse extends BaseResp {

	/**
	 * An absent result reads as 0, the same as a real zero.
	 */
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
