/*
 * Handles callbacks from the push SDK. A successful bind marks the device as bound and posts its
 * channel and user ids, with the current account, to the app server through the Volley queue; a
 * successful unbind clears that mark. Pass-through messages are parsed as JSON. An empty
 * custom_content gives a plain notification. Any other payload is saved to push_tab under the
 * current account, then either broadcast inside the app or shown as a notification, depending on
 * whether the app is on top. The tag, list and click callbacks only log.
 */
package com.evrovex.thumbtack.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.google.gson.Gson;
import com.evrovex.thumbtack.bean.BaiduPushBean;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.SessionBean;
import com.evrovex.thumbtack.constant.PushMsgType;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.NotificationEngine;
import com.evrovex.thumbtack.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个设备或用户推送消息。
	 *
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
					   String userId, String channelId, String requestId) {
		// Any null argument ends the call before logging, requestId included, so such a bind is
		// neither flagged nor uploaded.
		if (context == null || appid == null || userId == null || channelId == null || requestId == null) {
			return;
		}
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtil.printOutInfo(TAG+ "_onBind", responseString);
		// Only errorCode 0 sets the bound flag and starts the upload; other codes are only logged.
		if (errorCode == 0) {
			Utils.setBind(context, true);
			uploadClientData(userId, channelId);
		}
	}

	/**
	 * Nothing here checks the account, so a null account or base info from LekuAccountManager
	 * throws NullPointerException while the payload is built.
	 */
	private void uploadClientData(String userId, String channelId) {
		String url = ProtocolConstant.PROTOCOL_PUSH_UPLOAD;
		SessionBean sessionB = new SessionBean();
		sessionB.setUserId(LekuAccountManager.getInstace().getAccount().getBaseInfo().getId());
		sessionB.setUserName(LekuAccountManager.getInstace().getAccount().getBaseInfo().getName());
		BaiduPushBean baiduB = new BaiduPushBean();
		baiduB.setUserId(LekuAccountManager.getInstace().getAccount().getBaseInfo().getId());
		// The session is serialized on its own and stored as a string field, so the outer JSON
		// carries it double-encoded.
		baiduB.setSession(new Gson().toJson(sessionB));
		// BaiduClient takes channelId first and userId second, the reverse of this method's
		// parameter order.
		baiduB.setBdclient(new BaiduPushBean.BaiduClient(channelId, userId));
		String json = new Gson().toJson(baiduB);
		LogUtil.printOutInfo("Push json>>>>>> " + json);
		CustomJsonRequest<BaseResp> jsonRequest = new CustomJsonRequest<BaseResp>(
				Request.Method.POST, url, json, BaseResp.class,
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp response) {
						// A response that parses but is not successful is ignored without any log.
						if (response.isRespSuccessful()) {
							LogUtil.printOutInfo("Push resp>>> "
									+ new Gson().toJson(response));
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a fixed text is logged; the VolleyError details are dropped.
				LogUtil.printOutInfo("Push network error...");
			}
		});
		// The request runs asynchronously on the shared queue, and the listeners above get the
		// outcome; nothing here retries a failed upload.
		RequestManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
						  String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		LogUtil.printOutInfo(TAG + "_onMessage", messageString);

		// A null or empty message is dropped after the log line above.
		if (TextUtils.isEmpty(message))
			return;
		PushMsgBean pmb = new PushMsgBean();
		try {
			// The message must look like {"title":..,"description":..,"custom_content":{..}}. A
			// missing key or a non-object custom_content makes getString or getJSONObject throw,
			// and the whole message is then dropped.
			JSONObject orgObj = new JSONObject(message);
			String title = orgObj.getString("title");
			String desc = orgObj.getString("description");
			String json = orgObj.getJSONObject("custom_content").toString();
			System.out.println("title>>" + title + " desc>>" + desc
					+ " json>>" + json);
			pmb.setTitle(title);
			pmb.setContent(desc);
			// An empty object, for example "custom_content":{}, serializes to "{}" and counts as a
			// plain notice. Any key inside it sends the message down the stored-data branch.
			if("{}".equals(json)){
				LogUtil.printOutInfo(TAG, "发送单纯的推送通知");
				// Plain notices are not written to the database, only shown.
				pmb.setData_type(PushMsgType.TYEP_NEWS_PUSH);
				// The title comes from getString, so it is never null here, but it may be empty;
				// an empty title gets the fixed fallback text.
				if(TextUtils.isEmpty(title)) {
					title = "你有新的通知(一呼就应)";
				}
				NotificationEngine.getInstance(context).notifiy(title, desc, pmb);
			}else{
				// The raw custom_content JSON is kept with the receipt time in milliseconds.
				pmb.setJson(json);
				pmb.setDatetime(System.currentTimeMillis());
				String accountId = LekuAccountManager.getInstace().getAccountIdString();
				// The row is stored before the foreground check, so it is saved whether the
				// message ends up broadcast or shown as a notification.
				SQLiteUtils.getInstance(context).insertOnlyClassData(pmb, "push_tab", accountId);
				// In the foreground, the message goes out as a broadcast carrying pmb to the app's
				// own receivers only, and the notification is shown without a payload and without
				// the fallback title.
				if (Util.isTopActivity("com.evrovex.thumbtack", context)) {
					//站内发通知
					NotificationEngine.getInstance(context).notifiy(title, desc, null);
					LogUtil.printOutInfo(TAG, "站内发广播");
					// Receivers must register for this exact action and read the bean under the
					// extra key pushMsg.
					Intent intent = new Intent("com.evrovex.thumbtack.PUSH_MSG");
					intent.putExtra("pushMsg", pmb);
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				} else {
					//发通知
					LogUtil.printOutInfo(TAG, "发送通知");
					// The same empty-title fallback as the plain-notice branch, applied only when
					// the app is not on top.
					if(TextUtils.isEmpty(title)) {
						title = "你有新的通知(一呼就应)";
					}
					NotificationEngine.getInstance(context).notifiy(title, desc, pmb);
				}
			}
		} catch (JSONException e) {
			// A parse failure only prints the stack trace; no row is stored and no notification is
			// shown.
			e.printStackTrace();
		}

	}

	/**
	 * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
									  String description, String customContentString) {
		// Only logged; customContentString is not parsed, and no screen is opened from here.
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtil.printOutInfo(TAG + "_onNotificationClicked", notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
						  List<String> sucessTags, List<String> failTags, String requestId) {
		// Only logged; the tag results are not stored or acted on.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtil.printOutInfo(TAG + "_setTag", responseString);
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
						  List<String> sucessTags, List<String> failTags, String requestId) {
		// Only logged, as in onSetTags.
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtil.printOutInfo(TAG + "_onDelTags", responseString);
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
						   String requestId) {
		// Logs the tag list; unlike the other callbacks, requestId is left out.
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtil.printOutInfo(TAG + "_onListTags", responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		// Logged twice, once through Log.d and once through LogUtil.
		Log.d(TAG, responseString);
		LogUtil.printOutInfo(TAG + "_onUnbind", responseString);
		// 解绑定成功，设置未绑定flag
		if (errorCode == 0) {
			// Only errorCode 0 clears the flag; after a failed unbind the device still counts as
			// bound.
			Utils.setBind(context, false);
		}
	}

}
