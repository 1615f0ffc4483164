/*
 * Base activity for paying through the IWXAPI SDK. On creation it registers the app id and hands
 * the launch intent to the SDK, so a payment result carried by an intent reaches onResp. A
 * subclass calls getWXPayParams with an order id. The GET reply either carries an error, shown as
 * a tip, or the prepay fields that sendWXPayReq packs into a PayReq and sends through the SDK.
 * onResp turns the SDK result code into payResult(3, status, message): status 0 for success, 2 for
 * errCode -3 and 1 for any other code.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.request.GsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.WXPayResponse;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @description 微信支付抽象类
 */
public abstract class BaseWXPayActivity extends BasePayActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	private String APP_ID = "YOUR_WX_APP_ID";
	// 设置商户号
	private String PARTNER_ID = "YOUR_PARTNER_ID";
	private String reqUrl = "http://203.0.113.1:100/user_order.cgi?orderId=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWXAPI();
	}

	private void initWXAPI() {
		// isPaySupported, onNewIntent and sendWXPayReq all use api, so each of them depends on
		// onCreate having reached this call first.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * 微信是否支持支付
	 */
	public boolean isPaySupported() {
		// 支持支付的最低微信 SDK 版本
		return api.getWXAppSupportAPI() >= 570425345;
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() pointing at the latest delivery. Handing
		// it to the SDK lets a payment result arrive through onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	};

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付回调
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {// 微信支付成功
				System.out.println("微信支付成功>>>>>>>>>>>>>>>>>>>>>>");
				// The first argument is 3 on all three branches. The second encodes the outcome: 0
				// for success, 1 for failure, 2 for a request that was not sent.
				payResult(3, 0, "微信支付成功");
			} else if (resp.errCode == -3) {// 微信支付发送失败
				System.out.println("微信支付请求发送失败>>>>>>>>>>>>>>>>>>>>>>");
				payResult(3, 2, "微信支付请求发送失败");
			} else {// 微信支付失败
				System.out.println("微信支付失败>>>>>>>>>>>>>>>>>>>>>>");
				payResult(3, 1, "微信支付失败");
			}
		}
	}

	/**
	 * 获取微信支付预付款订单
	 * 
	 * @param orderId
	 *            订单id
	 */
	protected void getWXPayParams(String orderId) {
		showProgressDialog("请稍候...");
		// The order id is appended as it is, so an id of 42 gives a URL ending in orderId=42.
		String url = reqUrl + orderId;
		GsonRequest<WXPayResponse> request = new GsonRequest<WXPayResponse>(
				Method.GET, url, WXPayResponse.class, WXPayListener, WXPayErrorListener, null);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 获取微信支付预付款订单的回调
	 */
	private Listener<WXPayResponse> WXPayListener = new Listener<WXPayResponse>() {
		@Override
		public void onResponse(WXPayResponse response) {
			closeProgressDialog();
			// An empty error field means the reply holds prepay data, and payment starts.
			// Otherwise the error text is shown and no PayReq is built.
			if (isStringEmpty(response.getError())) {
				sendWXPayReq(response);
			} else {
				showTipsMsg(response.getError());
			}
		}
	};

	/**
	 * 获取微信支付预付款订单的失败的回调
	 */
	private ErrorListener WXPayErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showTipsMsg(R.string.network_error);
			closeProgressDialog();
		}
	};

	/**
	 * 发送微信支付请求
	 * 
	 * @param response
	 */
	protected void sendWXPayReq(WXPayResponse response) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = response.getPrepayId();
		// Nonce and timestamp are read from the nested order object, so this step expects
		// response.getOrder() to be non-null.
		req.nonceStr = response.getOrder().getNoncestr();
		req.timeStamp = response.getOrder().getTimestamp();
		req.packageValue = "Sign=WXPay";
		req.sign = response.getSign();
		PayReq.Options opt = new PayReq.Options();
		opt.callbackClassName = "com.zhenai.activity.SelectPayActivity";
		req.options = opt;
		api.sendReq(req);
	}

}
