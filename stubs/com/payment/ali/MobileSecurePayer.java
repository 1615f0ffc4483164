// Stand-in for the Alipay "mobile secure pay" sample's MobileSecurePayer: pay hands the order to the
// secure pay service and posts its result string ("resultStatus={..};memo={..};result={..}") to the
// handler. No pay service exists here, so the order is not paid: the result is 4000 (payment failed)
// unless a test sets another status with setResultStatus.
package com.payment.ali;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	private static String resultStatus = "4000";

	/** For tests only: the status the next pay calls answer with ("9000" = paid). */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public boolean pay(String strOrderInfo, Handler callback, int myWhat, Activity activity) {
		String result = "resultStatus={" + resultStatus + "};memo={};result={" + strOrderInfo + "}";
		callback.obtainMessage(myWhat, result).sendToTarget();
		return true;
	}
}
