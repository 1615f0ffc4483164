// Stand-in for the Baidu Frontia SDK's FrontiaApplication. initFrontiaApplication prepares the real
// SDK for the push service; the push stand-in (PushManager) keeps its state in the app's own
// preferences and needs no set-up, so there is nothing to prepare here.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	public static void initFrontiaApplication(Context context) {
	}
}
