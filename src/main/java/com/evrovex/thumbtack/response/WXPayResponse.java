/*
 * Holds a prepay reply outside the BaseResp envelope: an error text, the prepay id, a sign string
 * and a nested Order. The Order carries a nonce string and a timestamp, both kept as strings. No
 * field is checked or derived here, so callers read getError() first and use the rest only when it
 * is empty.
 */
package com.evrovex.thumbtack.response;

/**
 * 微信支付预付款订单 (answer of user_order.cgi, no envelope); error is empty on success.
 */
public class WXPayResponse {

	private String error;
	private String prepayId;
	private String sign;
	/**
	 * Nested nonce and timestamp; null until set.
	 */
	private Order order;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public static class Order {

		private String noncestr;
		/**
		 * A string, not a number, so it is passed on exactly as received.
		 */
		private String timestamp;

		public Order() {
		}

		public String getNoncestr() {
			return noncestr;
		}

		public void setNoncestr(String noncestr) {
			this.noncestr = noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
	}
}
