/*
 * Base screen for the app's activities: it binds a shared title bar from fixed view ids, sends
 * clicks on its views to the abstract handleClickEvent, plays slide transitions on create and
 * finish, and wraps Volley requests with a network check and toast-based error reporting. A
 * subclass sets its layout and then calls initTitleBar before any title setter, because those
 * setters dereference the fields it fills. Dialogs opened by showProgressDialog are closed by
 * closeProgressDialog, which defErrorListener also calls on failure. Push broadcasts reach
 * parsePushMsgBroadcastData only between registerPushMsgReceiver and unRegisterPushMsgReceiver.
 */
package com.evrovex.thumbtack.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.ProgressUtils;
import com.evrovex.thumbtack.utils.SystemUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;

/**
 * The activity is itself the click listener for the title-bar views, so every click on them ends
 * in handleClickEvent.
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {
	public final static int RESP_CODE = 12;
	public final static int REQ_CODE = 11;
	protected ImageView backBtn;
	protected TextView titleTxt;
	protected boolean locateFlag;
	protected TextView operTxt;
	protected ImageView operBtn;
	protected ProgressBar progressbar;

	private final long minimumInterval = 1000;
	private Map<View, Long> lastClickMap = new WeakHashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enterAnimation();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化标题栏
	 */
	protected void initTitleBar() {
		// Needs the layout already set: an id missing from it yields null, and backBtn, operTxt
		// and operBtn are dereferenced at once, while a missing progress view is tolerated by
		// showProgressBar.
		progressbar = (ProgressBar) this.findViewById(R.id.progress);
		backBtn = (ImageView) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		setBackBtnImg(R.drawable.activity_back_arrow_selector);
		titleTxt = (TextView) this.findViewById(R.id.title_txt);
		operTxt = (TextView) this.findViewById(R.id.oper_txt);
		operTxt.setOnClickListener(this);
		operBtn = (ImageView) this.findViewById(R.id.oper_btn);
		operBtn.setOnClickListener(this);
		// 默认标题栏背景色
		findViewById(R.id.bar_container).setBackgroundColor(0xFF313236);
	}

	@Override
	public void onClick(View view) {
		handleClickEvent(view);
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void handleClickEvent(View view);

	public void setBackBtnImg(int resId) {
		backBtn.setImageResource(resId);
	}

	@Override
	public void setTitle(int resId) {
		titleTxt.setText(resId);
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	public void setOperTxt(int resId) {
		operTxt.setText(resId);
	}

	public void setOperTxt(String txt) {
		operTxt.setText(txt);
	}

	public void setOperBtnVisible(int visible) {
		operBtn.setVisibility(visible);
	}

	public void setOperBtnImg(int resId) {
		operBtn.setImageResource(resId);
	}

	/**
	 * Text variant: shows operTxt with the given string and hides the image button; the overload
	 * below hides operTxt instead.
	 */
	public void setTitleBar(int backBtnResId, int titleTxtResId, String operTxt) {
		setBackBtnImg(backBtnResId);
		setTitle(titleTxtResId);
		setOperTxt(operTxt);
		operBtn.setVisibility(View.GONE);
	}

	public void setOperTxtVisible(int visble) {
		operTxt.setVisibility(visble);
	}

	public void setTitleBar(int backBtnResId, int titleTxtResId,
			int operBtnResId) {
		setBackBtnImg(backBtnResId);
		setTitle(titleTxtResId);
		setOperBtnImg(operBtnResId);
		operTxt.setVisibility(View.GONE);
	}

	public void setTitleBackgroundColor(int color) {
		findViewById(R.id.bar_container).setBackgroundColor(color);
	}

	/**
	 * 显示或关闭进度控件
	 * @param isShow
	 */
	public void showProgressBar(boolean isShow) {
		// progressbar stays null until initTitleBar runs, or when the layout has no progress view;
		// the call then does nothing.
		if (progressbar != null) {
			if (isShow)
				progressbar.setVisibility(View.VISIBLE);
			else
				progressbar.setVisibility(View.GONE);
		}
	}

	// 显示吐司
	public void showTipsMsg(String msg) {
		// A null or empty message is dropped with no toast; the resource-id overload below has no
		// such check.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示吐司 
	 * @param msgResId 字符串资源ID
	 */
	public void showTipsMsg(int msgResId) {
		Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 修改权限
	 * 
	 * @param permission
	 * @param path
	 */
	public void chmod(String permission, String path) {
		try {
			// Builds one command line such as "chmod 755 <path>"; only a failure to start the
			// process is caught and printed, and the method does not wait for the process to end.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * 屏蔽截屏
	 */
	public void antiScreenshot() {
		// FLAG_SECURE keeps the window out of screenshots and screen recordings until the flag is
		// cleared.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * 获取指定输入框的内容
	 * 
	 * @param editTxt
	 */
	public String getEditTextStr(EditText editTxt) {
		// A null EditText gives ""; otherwise the text is trimmed, e.g. "  abc " becomes "abc".
		return editTxt != null ? editTxt.getEditableText().toString().trim()
				: "";
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 自定义finish方法，增加界面切换动画
	 * 
	 */
	public void finish() {
		// overridePendingTransition takes effect when called right after finish, so the backward
		// animation pair replaces the default closing transition.
		super.finish();
		exitAnimation();
	}

	/**
	 * 获取session
	 */
	public String getSession() {
		String session = LekuAccountManager.getInstace().getToken();
		return TextUtils.isEmpty(session) ? "" : session;
	}

	/**
	 * 获取用户名
	 */
	public String getUserName() {
		// Gives "" when no account is stored; otherwise the name from the account's base info, and
		// getUserPhone below works the same way.
		ServerBean account = LekuAccountManager.getInstace().getAccount();
		return account != null ? account.getBaseInfo().getName() : "";
	}

	/**
	 * 获取手机号
	 */
	public String getUserPhone() {
		ServerBean account = LekuAccountManager.getInstace().getAccount();
		return account != null ? account.getBaseInfo().getPhone() : "";
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return true表示为null或空字符串
	 */
	public boolean isStringEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	protected void enterAnimation() {
		overridePendingTransition(R.anim.a_to_b_of_in, R.anim.a_to_b_of_out);
	}

	protected void exitAnimation() {
		overridePendingTransition(R.anim.a_back_b_of_in,
				R.anim.a_back_b_of_out);
	}
	/**
	 * 显示加载对话框
	 * 
	 * @param msgID
	 */
	protected void showProgressDialog(int msgID) {
		// Also turns on the window's indeterminate progress indicator; closeProgressDialog
		// switches both off, so the calls should be paired.
		setProgressBarIndeterminateVisibility(true);
		ProgressUtils.showProgressBarChrysanthemumDialogNoButton(this, "",
				TTApplication.getContext().getString(msgID), true);
	}

	/**
	 * 显示加载对话框
	 * 
	 * @param string
	 */
	protected void showProgressDialog(String string) {
		setProgressBarIndeterminateVisibility(true);
		ProgressUtils.showProgressBarChrysanthemumDialogNoButton(this, "",
				string, true);
	}

	/**
	 * 关闭加载对话框
	 */
	protected void closeProgressDialog() {
		setProgressBarIndeterminateVisibility(false);
		ProgressUtils.closeProgressDialog();
	}

	/**
	 * Compares the first character of the decimal form with digit, e.g. 404 gives "4" and 503
	 * gives "5"; a negative number starts with "-" and never matches.
	 */
	private boolean checkTopDigit(int num, int digit) {
		String head = String.valueOf(num);

		if (head != null) {
			head = head.substring(0, 1);

			if (head != null)
				return head.equals(String.valueOf(digit));
		}
		return false;
	}

	/**
	 * 网络请求错误提示
	 * 
	 * @param error
	 */
	public void showNetWorkError(VolleyError error) {
		if (error == null) {
			return;
		}
		// With a non-200 response the status class decides: 401 logs out, opens the login screen
		// and toasts; other 4xx codes show a request error; 5xx codes a server error; any other
		// code, e.g. 302, a generic network error.
		if (error.networkResponse != null
				&& error.networkResponse.statusCode != 200) {
			if (checkTopDigit(error.networkResponse.statusCode, 4)) {
				if (error.networkResponse.statusCode == 401) {
					LekuAccountManager.getInstace().logout();
					gotoLoginActivity();
					showTipsMsg(R.string.long_time_to_leave);
				} else {
					showTipsMsg(R.string.requst_error);
				}
			} else if (checkTopDigit(error.networkResponse.statusCode, 5)) {
				showTipsMsg(R.string.server_error);
			} else {
				showTipsMsg(R.string.network_error);
			}
		} else {
			// With no response, or status 200, the cause picks the message, with org.json and Gson
			// parse errors treated alike; when there is no cause, no toast is shown.
			if (error.getCause() != null) {
				if (error.getCause() instanceof JSONException
						|| error.getCause() instanceof JsonSyntaxException) {
					showTipsMsg(R.string.json_error);
				} else if (error.getCause() instanceof UnsupportedEncodingException) {
					showTipsMsg(R.string.encoding_error);
				} else if (error.getCause() instanceof ConnectException) {
					showTipsMsg(R.string.cannot_connect);
				} else {
					showTipsMsg(R.string.network_error);
				}
			}
		}
	}

	/**
	 * Ready-made error listener for requests: it closes the loading dialog before the toast, so a
	 * screen that called showProgressDialog is not left waiting.
	 */
	protected Response.ErrorListener defErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			closeProgressDialog();
			showNetWorkError(error);
		}
	};

	private boolean checkNetWork() {
		if (!SystemUtil.isAvalidNetSetting()) {
			showTipsMsg(R.string.cannot_connect);
			return false;
		}
		return true;
	}

	/**
	 * When checkNetWork fails it toasts and returns false without queuing, so the request's
	 * listeners never run and the caller must undo any loading state itself.
	 */
	public boolean addRequst(Request request) {
		boolean result = false;
		if (checkNetWork()) {
			RequestManager.getRequestQueue().add(request);
			result = true;
		}
		return result;
	}


	/**
	 * 解析推送广播消息
	 * 
	 * @param data
	 */
	public void parsePushMsgBroadcastData(Intent data) {
	}

	/**
	 * 广播消息接受者
	 */
	private class PushMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			parsePushMsgBroadcastData(intent);
		}
	}

	protected PushMsgReceiver pushMsgReceiver;

	/**
	 * 注册推送广播消息接收
	 */
	public void registerPushMsgReceiver() {
		// The null check keeps repeated calls to one registration; it must be matched by
		// unRegisterPushMsgReceiver before the activity is destroyed, or Android reports a leaked
		// receiver.
		if (pushMsgReceiver == null) {
			pushMsgReceiver = new PushMsgReceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.evrovex.thumbtack.PUSH_MSG");
			registerReceiver(pushMsgReceiver, intentFilter);
		}
	}

	/**
	 * 注销推送广播消息接收
	 */
	public void unRegisterPushMsgReceiver() {
		// The field is cleared after unregistering, so a second call does nothing and
		// registerPushMsgReceiver registers a new receiver.
		if (pushMsgReceiver != null) {
			unregisterReceiver(pushMsgReceiver);
			pushMsgReceiver = null;
		}
	}

	public void callCustomerService() {
		// The confirm button dials through callPhone; the cancel button has no listener.
		AlertDialog.showAlertDialog(this, "提示", "拨打客服电话4000123456", "拨打",
				new AlertDialog.OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick(String text) {
						callPhone("4000123456");
					}
				}, new String[] { "取消" }, null).show();

	}

	private void callPhone(String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}

	/**
	 * 跳转到登录界面
	 */
	public void gotoLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP with SINGLE_TOP: if a login screen is already on the back stack, the
		// activities above it are finished and that instance gets the intent instead of a new one
		// being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
