// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. There is no WeChat app here:
// getWXAppSupportAPI reports 0 (not installed), and a pay request is answered, on the main thread, to
// the handler last given to handleIntent with errCode -3 (request not sent), so nothing is paid unless
// a test sets another code with setPayErrCode.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static int payErrCode = -3;

	/** For tests only: the errCode the next pay requests are answered with (0 = paid). */
	public static void setPayErrCode(int errCode) {
		payErrCode = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			private IWXAPIEventHandler handler;

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// No intent here comes from WeChat; the handler is kept for the answers to sendReq.
				this.handler = handler;
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq) || handler == null) {
					return false;
				}
				final IWXAPIEventHandler target = handler;
				final BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return 5;
					}
				};
				resp.errCode = payErrCode;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						target.onResp(resp);
					}
				});
				return true;
			}
		};
	}
}
