// Stand-in for the Baidu push SDK's PushManager. There is no push server here: startWork binds this
// device locally and answers the app's FrontiaPushMessageReceiver with onBind (user id and channel id
// are random ids made once and kept in preferences, the app id comes from the API key); stopWork
// answers with onUnbind. The answers go out as RECEIVE broadcasts to the app's own receivers.
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {

	private static final String PREFS = "baidu_pushservice";
	private static final Random random = new Random();

	/**
	 * loginType is not read here, while the real SDK uses it to tell what kind of key apiKey is.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		String channelId = sp.getString("channel_id", null);
		if (userId == null) {
			userId = newId();
			channelId = newId();
			sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}
		Intent intent = answer(context, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID,
				String.valueOf(apiKey.hashCode() & 0x7fffffff));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}

	/** Location-based push is chosen on the push server's side; here the choice is only recorded. */
	public static void enableLbs(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("lbs", true).commit();
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(answer(context, FrontiaPushMessageReceiver.METHOD_UNBIND));
	}

	private static Intent answer(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		// Always 0, so every bind and unbind succeeds; the real service reports failures here.
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, newId());
		return intent;
	}

	private static String newId() {
		return String.valueOf(random.nextLong() & Long.MAX_VALUE);
	}
}
