// Stand-in for the Alipay "mobile secure pay" sample's BaseHelper: the progress dialog and log helpers
// that BaseAliPayActivity calls.
package com.payment.ali;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class BaseHelper {

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static void log(String tag, String info) {
		Log.i(tag, info);
	}
}
