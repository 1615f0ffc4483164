/*
 * Checks whether the given package owns the top activity of the most recent running task.
 */
package com.evrovex.thumbtack.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class Util {

	/**
	 * 判断应用是否在前台（任务栈顶的 Activity 属于该包）
	 * @param packageName 应用包名
	 */
	public static boolean isTopActivity(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one task only, the most recent; a null or empty list yields false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName top = tasks.get(0).topActivity;
			// A null top activity also yields false.
			return top != null && packageName.equals(top.getPackageName());
		}
		return false;
	}
}
