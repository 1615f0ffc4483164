/*
 * Runs WorkerArgs callbacks on a named background HandlerThread and delivers results on the main
 * thread. request wraps the worker, the cookie and the main handler in an Args and sends it to
 * WorkHandler under the token. The return of doInBackground, or a thrown IException, replaces the
 * cookie and is posted back with the same token and arg1, where handleMessage calls onFinish. The
 * sendMessage overloads skip the background step and go straight to onFinish. Instances are cached
 * per thread name through soft references in a static map, updated by getInstance under the class
 * lock.
 */
package com.evrovex.thumbtack.utils;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 封装的异步请求类
 * 
 * <h2>使用方式</h2>
 * <p>
 * (1)基于某个类实现 BaseHandler.WorkerArgs 接口
 * <p>
 * (2)获取实例 <br/>
 * baseHandler = BaseHandler.getInstance(TAG);<p/>
 * (3)启动实例后，将参数传递过去 <br/>
 * baseHandler.request(TYPE_QUERY_LIST, bundle, this);<br/>
 * (4)基于之前实现的 BaseHandler.WorkerArgs 接口
 * <p/>
 */
public class BaseHandler implements Handler.Callback {
	/**
	 * 按线程名缓存的实例
	 */
	private static HashMap<String, SoftReference<BaseHandler>> mInstanceMap;
	/**
	 * 后台线程默认实例名称
	 */
	private String mThreadName;
	/**
	 * 后台线程
	 */
	private WorkHandler mWorkHandler;
	/**
	 * 主线程
	 */
	private Handler mMainHandler;
	/**
	 * 后台实例获取(单例模式)
	 * 
	 * @param threadName
	 * @return 后台线程异步请求对象,配合 WorkerArgs 使用
	 */
	public static BaseHandler getInstance(String threadName) {
		// Priority 0 leaves the thread at default priority, because getInstance sets it only when
		// it is above 0.
		return getInstance(threadName, 0);
	}

	public static BaseHandler getQueryHandler(){
		// Every caller shares one instance, and so one thread, under the name "QueryHandler".
		return  getInstance("QueryHandler");
	}

	/**
	 * 后台实例获取(单例模式)
	 * 
	 * @param threadName
	 * @return 后台线程异步请求对象,配合 WorkerArgs 使用
	 * @param priority
	 *            大于0时作为后台线程的优先级
	 */
	public static synchronized BaseHandler getInstance(String threadName, int priority) {
		// get returns null when the name is absent, its instance was reclaimed or its looper is
		// gone; a new instance then takes the entry.
		BaseHandler result = get(threadName);
		if (result == null) {
			result = new BaseHandler(threadName, priority);
			if (mInstanceMap == null) {
				mInstanceMap = new HashMap<String, SoftReference<BaseHandler>>();
			}
			mInstanceMap.remove(threadName);
			// A soft reference lets the collector reclaim an idle instance under memory pressure;
			// the next call for that name then starts a new thread.
			mInstanceMap.put(threadName, new SoftReference<BaseHandler>(result));
		}
		return result;
	}

	/**
	 * 获取默认背景线程
	 */
	public static BaseHandler getBackGroundThread() {
		// Priority 1 equals Thread.MIN_PRIORITY, so this shared thread yields to normal work.
		return getInstance("backGroudThread", 1);
	}

	/**
	 * Stops every live instance's looper, dropping its queued work, then empties the map so later
	 * getInstance calls build fresh threads.
	 */
	public static void quitAllThread() {
		if (mInstanceMap != null) {
			for (SoftReference<BaseHandler> cache : mInstanceMap.values()) {
				if (cache != null) {
					BaseHandler handler = cache.get();
					if (handler != null && handler.mLooper != null) {
						handler.mLooper.quit();
					}
				}
			}
			mInstanceMap.clear();
		}

	}

	/**
	 * Stops this thread and unmaps its name, so the next getInstance with that name creates a new
	 * instance.
	 */
	public void quit() {
		if (mLooper != null) {
			mLooper.quit();
		}
		if (mInstanceMap != null) {
			if (mInstanceMap.containsKey(mThreadName)) {
				mInstanceMap.remove(mThreadName);
			}
		}
	}

	/**
	 * Same as quit on the instance currently mapped under threadName, if there is one.
	 */
	public static void quit(String threadName) {
		BaseHandler result = get(threadName);
		if (result != null && result.mLooper != null) {
			result.mLooper.quit();
		}
		if (mInstanceMap != null) {
			if (mInstanceMap.containsKey(threadName)) {
				mInstanceMap.remove(threadName);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs on the finalizer thread: removes only a cleared entry, not a newer instance stored
		// under the same name, and takes the lock that getInstance holds.
		synchronized (BaseHandler.class) {
			if (mInstanceMap != null) {
				SoftReference<BaseHandler> cache = mInstanceMap.get(mThreadName);
				if (cache != null && cache.get() == null) {
					mInstanceMap.remove(mThreadName);
				}
			}
		}
		// Quitting here ends the background thread, which would otherwise keep looping after its
		// owner was collected.
		mMainHandler = null;
		mWorkHandler = null;
		if (mLooper != null) {
			mLooper.quit();
			mLooper = null;
		}
		mThreadName = null;
		super.finalize();
	}

	/**
	 * An instance whose looper is null has its reference cleared and counts as absent.
	 */
	private static BaseHandler get(String threadName) {
		BaseHandler result = null;
		if (mInstanceMap != null && mInstanceMap.containsKey(threadName)) {
			SoftReference<BaseHandler> cache = mInstanceMap.get(threadName);
			if (cache != null) {
				result = cache.get();
			}
			if (result != null && result.mLooper == null) {
				cache.clear();
				result = null;
			}
		}
		return result;
	}

	protected BaseHandler(String threadName, int priority) {
		// This object is the callback, so every message on the main handler reaches handleMessage
		// below.
		mMainHandler = new Handler(Looper.getMainLooper(), this);
		// mLooper is an instance field, so every new instance starts its own HandlerThread; the
		// lock only serializes the creation.
		synchronized (BaseHandler.class) {
			if (mLooper == null) {
				HandlerThread thread = new HandlerThread(threadName);
				if (priority > 0) {
					thread.setPriority(priority);
				}
				thread.start();
				// HandlerThread.getLooper blocks until the started thread has prepared its looper,
				// so start must come first.
				mLooper = thread.getLooper();
			}
		}
		// Must follow the looper setup, since WorkHandler binds to mLooper.
		mWorkHandler = new WorkHandler(mLooper);
		mThreadName = threadName;
	}

	/** 后台消息处理 */
	private class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int arg = msg.arg1;
			// Every message sent through request carries an Args; posted Runnables never reach
			// handleMessage.
			Args args = (Args) msg.obj;
			WorkerArgs work = args.worker;
			try {
				args.attach = work.doInBackground(what, arg, args.attach);
				// A null result sends no reply, so onFinish is never called for that request.
				if (args.attach == null) {
					return;
				}
			} catch (BaseHandler.IException e) {
				// An IException becomes the result, so onFinish gets the exception instead of
				// data; other exceptions are not caught.
				args.attach = e;
			}
			// The reply keeps the token and arg1; arg2 stays 0.
			Message reply = args.mainHandler.obtainMessage(what);
			reply.obj = args;
			reply.arg1 = arg;
			reply.sendToTarget();
		}
	}

	/**
	 * Carries the worker, the cookie (later the result) and the main handler between the two
	 * threads.
	 */
	private static final class Args {
		public Handler mainHandler;
		public WorkerArgs worker;
		public Object attach;

		public Args(WorkerArgs args, Object data) {
			worker = args;
			attach = data;
		}

		public Args() {
		}
	}

	/**
	 * Error with a numeric code and a description, handed to onFinish as its result.
	 */
	public static class IException extends Exception {
		private static final long serialVersionUID = 1234234L;

		public final int what;
		public final String des;

		public IException(int what, String des) {
			this.what = what;
			this.des = des;
		}
	}

	/**
	 * doInBackground runs on the background thread; its non-null return reaches onFinish on the
	 * main thread.
	 */
	public interface WorkerArgs {
		Object doInBackground(int token, int arg, Object cookie)
				throws IException;

		void onFinish(int token, int arg, int arg2, Object result);
	}

	/**
	 * Removes queued messages by token. The background queue holds requests not yet started; the
	 * main queue holds results not yet delivered.
	 */
	public final void cancelOperation(int token, boolean backThread) {
		if (backThread) {
			mWorkHandler.removeMessages(token);
		} else {
			mMainHandler.removeMessages(token);
		}
	}

	public final void cancelOperation(Runnable run, boolean backThread) {
		if (backThread) {
			mWorkHandler.removeCallbacks(run);
		} else {
			mMainHandler.removeCallbacks(run);
		}
	}

	public final void removeAll() {
		// Clears only the background queue; results already posted to the main thread still
		// arrive.
		mWorkHandler.removeCallbacksAndMessages(null);
	}
	
	
	/**
	 * 在后台线程执行请求，完成后回调到主线程
	 * 
	 * @param token
	 * @param cookie
	 * @param args
	 */
	public final void request(int token, Object cookie, WorkerArgs args) {
		// arg defaults to 0.
		request(token, 0, cookie, args);
	}

	/**
	 * 在后台线程执行请求，完成后回调到主线程
	 * 
	 * @param token
	 * @param arg
	 * @param cookie
	 * @param args
	 */
	public final void request(int token, int arg, Object cookie, WorkerArgs args) {
		Args params = new Args();
		params.mainHandler = mMainHandler;
		params.worker = args;
		params.attach = cookie;
		Message msg = mWorkHandler.obtainMessage(token);
		msg.obj = params;
		msg.arg1 = arg;
		mWorkHandler.sendMessage(msg);
	}

	/**
	 * 延时执行message
	 * 
	 * @param token
	 * @param cookie
	 * @param args
	 * @param delayMillis
	 */
	public final void request(int token, Object cookie, WorkerArgs args,
			long delayMillis) {
		Args params = new Args();
		params.mainHandler = mMainHandler;
		params.worker = args;
		params.attach = cookie;
		Message msg = mWorkHandler.obtainMessage(token);
		msg.obj = params;
		msg.arg1 = 0;
		// Same as request, with arg1 fixed at 0 and delivery after delayMillis.
		mWorkHandler.sendMessageDelayed(msg, delayMillis);
	}

	public static final class BaseQueryArgs {
		public Uri uri;
		public String[] projection;
		public String selection;
		public String[] selectionArgs;
		public String orderBy;
		public Object cookie;
		public int type;
		public Object result;
		public ContentValues values;
	}

	public final void sendMessage(int token, int arg1, int arg2,
			WorkerArgs args, Object cookie) {
		Message msg = new Message();
		msg.what = token;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = new Args(args, cookie);
		// Sent straight to the main thread: onFinish receives the cookie unchanged as its result.
		mMainHandler.sendMessage(msg);
	}

	public final boolean hasMessage(int token, boolean backThread) {
		// backThread picks which queue to check for the token.
		return backThread ? mWorkHandler.hasMessages(token) : mMainHandler
				.hasMessages(token);
	}

	public final void sendMessage(int token, WorkerArgs args, long delayMillis) {
		sendMessage(token, 0, 0, args, null, delayMillis);
	}

	public final void sendMessage(int token, int arg1, int arg2,
			WorkerArgs args, Object cookie, long delayMillis) {
		Message msg = new Message();
		msg.what = token;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = new Args(args, cookie);
		mMainHandler.sendMessageDelayed(msg, delayMillis);
	}

	public final void sendMessage(Message msg, WorkerArgs args) {
		// The message's own obj becomes the cookie; what, arg1 and arg2 pass through as onFinish's
		// token, arg and arg2.
		Object cookie = msg.obj;
		msg.obj = new Args(args, cookie);
		mMainHandler.sendMessage(msg);
	}

	public final void sendMessage(Message msg, WorkerArgs args, long delayMillis) {
		Object cookie = msg.obj;
		msg.obj = new Args(args, cookie);
		mMainHandler.sendMessageDelayed(msg, delayMillis);
	}

	public final void sendMessage(int token, WorkerArgs args) {
		sendMessage(token, 0, 0, args);
	}

	public final void sendMessage(int token, int arg1, int arg2, WorkerArgs args) {
		sendMessage(token, arg1, arg2, args, null);
	}

	public final void runBackground(Runnable run) {
		// Shares the queue with request messages, so it runs in order with them.
		mWorkHandler.post(run);
	}

	public final void runBackgroudDelay(Runnable run, long delayMillis) {
		mWorkHandler.postDelayed(run, delayMillis);
	}

	public final void runMainThread(Runnable run) {
		mMainHandler.post(run);
	}

	public final void postRunMainThreadDelay(Runnable run, long delayMillis) {
		mMainHandler.postDelayed(run, delayMillis);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Args args = (Args) msg.obj;
		WorkerArgs worker = args.worker;
		worker.onFinish(msg.what, msg.arg1, msg.arg2, args.attach);
		// Returning true marks the message handled.
		return true;
	}

	/**
	 * Set to null before the constructor body runs, so the constructor always starts a thread.
	 * Only finalize clears it afterwards.
	 */
	private Looper mLooper = null;

}
