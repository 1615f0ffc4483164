/*
 * Declares the payment-type and payment-status codes that payResult receives, and leaves sending
 * the pay request and handling its result to subclasses.
 */
package com.evrovex.thumbtack.activity;

import com.evrovex.thumbtack.response.ReqPayResponse;

/**
 * 负责处理跟支付相关的业务逻辑
 * 
 */
public abstract class BasePayActivity extends BaseActivity {

	/**
	 * 支付类型: 银行APP跳转支付
	 */
	public static final int TYPE_PAY_BANK_MOBILE = 1;
	/**
	 * 支付类型：阿里钱包支付
	 */
	public static final int TYPE_PAY_ALI_MOBILE = 2;
	/**
	 * 支付类型：微信(客户端)
	 */
	public static final int TYPE_PAY_WX_MOBILE = 3;

	/**
	 * 支付状态：支付成功
	 */
	public static final int PAY_STATUS_SUCCESS = 0;

	/**
	 * 支付状态：支付失败
	 */
	public static final int PAY_STATUS_FAILURE = 1;

	/**
	 * 支付状态：支付APP异常
	 */
	public static final int PAY_STATUS_ERROR = 2;
	
	protected boolean isPaySuccess = false;

	public abstract void sendPayRequest(int payType, ReqPayResponse.ReqPayBean payBean);

	/**
	 * payStatus is a PAY_STATUS_ value; BaseAliPayActivity's handler passes the raw result text on
	 * PAY_STATUS_ERROR and "" otherwise.
	 */
	public abstract void payResult(int payType, int payStatus, String strContent);
}
