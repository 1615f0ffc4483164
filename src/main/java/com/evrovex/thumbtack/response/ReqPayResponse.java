package com.evrovex.thumbtack.response;

/**
 * 支付请求的应答; ReqPayBean is the order handed to BasePayActivity.sendPayRequest.
 */
public class ReqPayResponse extends BaseResp {

	/**
	 * Static nested, so it can be created without a ReqPayResponse instance.
	 */
	public static class ReqPayBean {

	}
}
