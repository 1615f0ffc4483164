// Stand-in for the Alipay "mobile secure pay" sample's MobileSecurePayHelper: detectMobile_sp tells
// whether the secure pay app (package com.alipay.android.app) is installed. The real helper then
// offers to install it; here nothing is installed, so callers see false unless the app is present.
package com.payment.ali;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
