/*
 * Adds mobile secure-pay checkout to the pay screens: performAliPay checks that the pay service is
 * installed, hands the order string to MobileSecurePayer with mHandler and message code 1, and
 * shows a paying dialog. mHandler later parses the returned result string and reports the outcome
 * through payResult. A package-install receiver, registered in onCreate and unregistered in
 * onDestroy, calls installComplete when the pay service's package is added.
 */
package com.evrovex.thumbtack.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.evrovex.thumbtack.R;
import com.payment.ali.BaseHelper;
import com.payment.ali.MobileSecurePayHelper;
import com.payment.ali.MobileSecurePayer;

/**
 * 该Activity处理跟阿里支付相关的业务逻辑
 * 
 */
public abstract class BaseAliPayActivity extends BaseWXPayActivity {


	static String TAG = "BaseAliPayActivity";

	private ProgressDialog mProgress = null;
	

	/**
	 * 处理安全支付服务进程的开启
	 */
	public void checkSecurePay() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();
	}

	/**
	 * 注册安全支付服务安装
	 */
	public void regInstallListener() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addDataScheme("package");
		registerReceiver(mPackageInstallationListener, intentFilter);
	}
	
	/**
	 * 注销安全支付服务安装
	 */
	public void unRegInstallListener() {
		unregisterReceiver(mPackageInstallationListener);
	}

	/**
	 * 监听安全支付服务安装广播消息
	 */
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the exact data string of that one package triggers installComplete; other
			// installs are ignored.
			if (TextUtils.equals(intent.getDataString(),
					"package:com.alipay.android.app"))
				installComplete();
		}
	};

	public abstract void installComplete();

	/**
	 * 支付事件
	 * 
	 * @param strContent 订单信息
	 */
	protected void performAliPay(String strContent) {

		//检查是否安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// Stops here when the helper reports the service missing.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist)
			return;

		try {
			// 调用pay方法进行支付
			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(strContent, mHandler, 1, this);

			if (bRet) {
				// 显示“正在支付”进度条
				closeProgress();
				mProgress = BaseHelper.showProgress(this, null,
						"正在支付", false, true);
			}
		} catch (Exception ex) {
			// Any exception from the pay call, not just remote ones, gives this same toast.
			showTipsMsg(R.string.remote_call_failed);
		}
	}

	/**
	 * 处理完成后关闭支付提示框
	 */
	public void closeProgress() {
		try {
			// Clearing mProgress makes a repeat call a no-op, e.g. from both the handler and
			// onDestroy.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * the handler use to receive the pay result. 这里处理交易返回结果
	 */
	private Handler mHandler = new Handler() {
	
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try {
						// 从 result 中截取 resultStatus
						String tradeStatus = "resultStatus={";
						// Example: "resultStatus={1234};memo={}" gives start 0 + 14 = 14 and end
						// 18, so status "1234", which is not "9000" and maps to failure; if
						// "};memo=" is missing, substring throws and the catch below reports an
						// error with the raw string.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						if (tradeStatus.equals("9000"))
							payResult(BasePayActivity.TYPE_PAY_ALI_MOBILE,
									BasePayActivity.PAY_STATUS_SUCCESS,"");
						else
							payResult(BasePayActivity.TYPE_PAY_ALI_MOBILE,
									BasePayActivity.PAY_STATUS_FAILURE,"");
						

					} catch (Exception e) {
						e.printStackTrace();

						payResult(BasePayActivity.TYPE_PAY_ALI_MOBILE,
								BasePayActivity.PAY_STATUS_ERROR,strRet);
				
					}

				}
					break;
				}

				// Runs for every message code; a non-String obj or any other exception is caught
				// and printed by the outer catch.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * Turns cancelling the dialog into the activity's back-key handling, with a null KeyEvent.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regInstallListener();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so unRegInstallListener
		// must run only once for the registration made in onCreate.
		unRegInstallListener();
		closeProgress();

	}

}
