package com.evrovex.thumbtack.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.bean.PushMsgBean;

/**
 * One instance per process reuses a single Notification object, one notification ID and one
 * request code, so each notify replaces the previous notification.
 */
public class NotificationEngine {
	private static NotificationEngine instance = null;
	private NotificationManager m_NotificationManager;
	private Notification m_Notification;
	private Context m_Context;
	private PendingIntent m_PendingItent;
	private Intent m_Intent;

	public final static int NOTIFICATION_ID = 1357;

	/**
	 * 
	 * functionName: getInstance <br>
	 * geciWay: 得到通知管理NotificationEngine的单一实例 <br>
	 * params:<br>
	 * return：NotificationEngine <br>
	 */
	public static NotificationEngine getInstance(Context context) {
		// Only the context from the first call is kept; contexts passed later are ignored.
		if (instance == null) {
			instance = new NotificationEngine(context);
		}
		return instance;
	}

	private NotificationEngine(Context context) {
		m_Context = context;
		m_NotificationManager = (NotificationManager) this.m_Context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		m_Notification = new Notification();
	}

	/***
	 * 
	 * functionName: setPendingIntent <br>
	 * geciWay: 给消息添加一个制定好的Intent <br>
	 * params: @param intent <br>
	 * return：void <br>
	 */
	public void setPendingIntent(Intent intent) {
		m_Intent = intent;
		// 该行代码实现Notification的点击事件会启动应用程序
		m_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so it always carries the newest pushMsg.
		m_PendingItent = PendingIntent.getActivity(m_Context, 0, m_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/***
	 * 
	 * functionName: notifiy <br>
	 * geciWay: 发送一个消息通知客户 <br>
	 * params: @param ticker 本消息的标题
	 * @param conentText 本消息的内容，同时作为顶部通知显示的文本 <br>
	 * @param pushMsg 跳转到通知栏需携带的数据
	 * return：void <br>
	 */
	public void notifiy(String ticker, String conentText, PushMsgBean pushMsg) {
		Intent intent = new Intent();
		// pushMsg is optional; without it MainActivity gets no "pushMsg" extra.
		if(pushMsg!=null){
			intent.putExtra("pushMsg", pushMsg);
		}
		intent.setClass(m_Context, MainActivity.class);
		setPendingIntent(intent);
		// conentText is used both as ticker and as content, and ticker becomes the title.
		NotificationEngine.this.sendNotification(R.drawable.ic_launcher, conentText, ticker,
				conentText, NOTIFICATION_ID);
	}

	/**
	 * 
	 * functionName: sendNotification <br>
	 * geciWay: 发送Notification <br>
	 * params: @param iconId
	 * @param tickerText 顶部通知Notification显示的文本
	 * @param title 本消息的标题
	 * @param message 本消息的内容
	 * @param Notification_ID 主键操作Notiffication专用 <br>
	 * return：void <br>
	 */
	public void sendNotification(int iconId, String tickerText, String title,
			String message, int Notification_ID) {
		// An iconId of 0 keeps whatever icon the shared Notification already had.
		if (iconId != 0) {
			this.m_Notification.icon = iconId;
		}
		m_Notification.tickerText = tickerText;
        // 使Notification有默认的声音、呼吸灯
        m_Notification.defaults = Notification.DEFAULT_SOUND;
        m_Notification.defaults |= Notification.DEFAULT_LIGHTS;
		// Plain assignment drops any earlier flags; the notification clears itself when tapped.
		m_Notification.flags = Notification.FLAG_AUTO_CANCEL;
		m_Notification.setLatestEventInfo(m_Context, title, message,
				m_PendingItent);
		// Posting under an ID already shown replaces that notification.
		m_NotificationManager.notify(Notification_ID, m_Notification);
	}

	/***
	 * 
	 * functionName: cleanNotification <br>
	 * geciWay: 消楚Notification <br>
	 * params: @param Notification_ID主键键 <br>
	 * return：void <br>
	 */
	public void cleanNotification(int Notification_ID) {
		m_NotificationManager.cancel(Notification_ID);
	}

	/***
	 * 
	 * functionName: ckeanAllNotification <br>
	 * geciWay: 消除所有的Notification <br>
	 * params: 无 <br>
	 * return：void <br>
	 */
	public void ckeanAllNotification() {
		m_NotificationManager.cancelAll();
	}
}
