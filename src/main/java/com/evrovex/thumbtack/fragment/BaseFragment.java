/*
 * Base class for screen fragments. It wires a title bar from the inflated layout, sends every
 * click to one abstract handler, and wraps toasts, progress dialogs, keyboard hiding and Volley
 * requests. Subclasses build their view in initView and must call initTitleBar on it before any
 * title setter, because those setters use the fields it fills. Requests go through addRequst,
 * which queues them only when the network check passes. defErrorListener closes the progress
 * dialog and hands the Volley failure to showNetWorkError, which shows a toast or sends the user
 * to login. Token, name and phone are read from LekuAccountManager, with "" when absent.
 */
package com.evrovex.thumbtack.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.ProgressUtils;
import com.evrovex.thumbtack.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;

import org.json.JSONException;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Title-bar views stay null until initTitleBar looks them up. Every setter below except
	 * showProgressBar uses them unchecked, so those setters must only run after initTitleBar.
	 */
	protected ImageView backBtn;
	protected TextView titleTxt;
	protected TextView operTxt;
	protected ImageView operBtn;
	protected ProgressBar progressbar;

	/**
	 * 初始化视图对象
	 * 
	 * @param inflater
	 * @param container
	 * @return
	 */
	public abstract View initView(LayoutInflater inflater, ViewGroup container);

	/**
	 * 处理点击事件
	 * 
	 * @param v
	 *            触发点击事件控件对象
	 */
	public abstract void handleClickEvent(View v);

	@Override
	public void onClick(View v) {
		// Title-bar views registered in initTitleBar, and any view a subclass registers, arrive
		// here, so subclasses switch on the view id in handleClickEvent.
		handleClickEvent(v);
	}

	protected void initTitleBar(View parentView) {
		// The layout must contain the ids back_btn, oper_txt and oper_btn, because a null from
		// findViewById makes the following setOnClickListener throw NullPointerException; the
		// progress id may be missing.
		progressbar = (ProgressBar) parentView.findViewById(R.id.progress);
		backBtn = (ImageView) parentView.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) parentView.findViewById(R.id.title_txt);
		operTxt = (TextView) parentView.findViewById(R.id.oper_txt);
		operTxt.setOnClickListener(this);
		operBtn = (ImageView) parentView.findViewById(R.id.oper_btn);
		operBtn.setOnClickListener(this);
	}

	public void setBackBtnImg(int resId) {
		backBtn.setImageResource(resId);
	}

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

	public void setOperTxtVisibility(int visibility) {
		operTxt.setVisibility(visibility);
	}

	public void setOperBtnImg(int resId) {
		operBtn.setImageResource(resId);
	}

	public void setTitleBar(int backIconID, int titleID, String operTXT) {
		// Text-action layout: sets the back icon, title and action text, and hides the image
		// action button.
		setBackBtnImg(backIconID);
		setTitle(titleID);
		setOperTxt(operTXT);
		operBtn.setVisibility(View.GONE);
	}

	public void setTitleBar(int backIconID, int titleID, int operIconID) {
		// Icon-action layout: same as above, but hides the text action instead of the image
		// button.
		setBackBtnImg(backIconID);
		setTitle(titleID);
		setOperBtnImg(operIconID);
		operTxt.setVisibility(View.GONE);
	}

	public void setTitleBackgroundColor(View parentView, int colorid) {
		// colorid goes straight to setBackgroundColor, so it must be a resolved ARGB color, not a
		// color resource id; the layout must also contain bar_container.
		parentView.findViewById(R.id.bar_container).setBackgroundColor(colorid);
	}

	/**
	 * 显示/隐藏标题栏进度条
	 * @param isShow	true:显示标题栏进度条  false:隐藏标题栏进度条
	 */
	public void showProgressBar(boolean isShow) {
		// Does nothing when initTitleBar has not run or the layout has no progress view.
		if(null != progressbar){
			if(isShow){
				progressbar.setVisibility(View.VISIBLE);
			}else{
				progressbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msg
	 */
	public void showTipsMsg(String msg) {
		// A null or empty message shows nothing, and no toast is shown while the activity is
		// finishing. getActivity() is used unchecked, so call this only while the fragment is
		// attached.
		if (!TextUtils.isEmpty(msg) && !getActivity().isFinishing()) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msgResId
	 */
	public void showTipsMsg(int msgResId) {
		// Same attachment rule as the String overload; the resource id is resolved by Toast.
		if (!getActivity().isFinishing()) {
			Toast.makeText(getActivity(), msgResId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新当前页面数据
	 * 
	 * @param page
	 */
	public void refreshPage(Object page) {

	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 *            当前焦点所在的输入对象
	 */
	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs only the window token, so view can be any view attached to
		// the focused window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	protected void showProgressDialog(int msgID) {
		// The message id is resolved through the application context and shown with an empty
		// title.
		ProgressUtils.showProgressBarChrysanthemumDialogNoButton(getActivity(),
				"", TTApplication.getContext().getString(msgID), true);
	}

	protected void showProgressDialog(String string) {
		ProgressUtils.showProgressBarChrysanthemumDialogNoButton(getActivity(),
				"", string, true);

	}

	protected void closeProgressDialog() {
		// Takes no argument and closes whichever dialog ProgressUtils currently holds.
		ProgressUtils.closeProgressDialog();
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param text
	 * @return
	 */
	public boolean isStringEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/**
	 * 检测网络连接
	 * 
	 * @return true: 连接正常 false: 网络未连接
	 */
	private boolean checkNetWork() {
		boolean isConnected = true;
		if (!SystemUtil.isAvalidNetSetting()) {
			// The failure toast is shown here as a side effect, so callers of addRequst need no
			// offline message of their own.
			showTipsMsg(R.string.cannot_connect);
			isConnected = false;
		}
		return isConnected;
	}

	/**
	 * 发送网络请求
	 * 
	 * @param request
	 */
	public boolean addRequst(Request request) {
		boolean isAdded = false;
		// On false the request is never queued and its listeners never fire, so a caller that
		// already opened a progress dialog must close it itself.
		if (checkNetWork()) {
			RequestManager.getRequestQueue().add(request);
			isAdded = true;
		}
		return isAdded;
	}


	/**
	 * Compares the first character of the decimal code with topDigit. For 404 the text is "4", so
	 * checkTopDigit(404, 4) is true and checkTopDigit(503, 4) is false. A negative code starts
	 * with "-" and matches no digit.
	 */
	private boolean checkTopDigit(int errorCode, int topDigit) {
		boolean isCheckTopDigit = false;
		String errorCodeStr = String.valueOf(errorCode);
		if (null != errorCodeStr) {
			errorCodeStr = errorCodeStr.substring(0, 1);
			if (null != errorCodeStr) {
				isCheckTopDigit = errorCodeStr.equals(String.valueOf(topDigit));
			}
		}

		return isCheckTopDigit;
	}

	protected Response.ErrorListener defErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The dialog is closed before the error is reported, so a failed request does not
			// leave it spinning.
			closeProgressDialog();
			showNetWorkError(error);
		}
	};

	/**
	 * No response, or status 200, means the failure came from the client side (parsing, encoding,
	 * connecting). Any other cause shows nothing. Otherwise 401 sends the user to login, other 4xx
	 * show a request error, 5xx show a server error, and anything else shows a generic network
	 * error. A failure that arrives after the fragment has left its activity shows nothing.
	 */
	public void showNetWorkError(VolleyError error) {
		if (null != error && null != getActivity()) {
			if (null == error.networkResponse
					|| error.networkResponse.statusCode == 200) {
				if (null != error.getCause()) {
					if (error.getCause() instanceof JSONException
							|| error.getCause() instanceof JsonSyntaxException) {
						showTipsMsg(R.string.json_error);
					} else if (error.getCause() instanceof UnsupportedEncodingException) {
						showTipsMsg(R.string.encoding_error);
					} else if (error.getCause() instanceof ConnectException) {
						showTipsMsg(R.string.cannot_connect);
					}
				}
			} else if (null != error.networkResponse
					&& error.networkResponse.statusCode != 200) {
				// 4开头的错误码，返回请求出错
				if (checkTopDigit(error.networkResponse.statusCode, 4)) {
					// LekuAccountManager logs the account out before LoginActivity opens, and the
					// toast then explains why.
					if (error.networkResponse.statusCode == 401) {
						LekuAccountManager.getInstace().logout();
						gotoLoginActivity();
						showTipsMsg(R.string.long_time_to_leave);
					} else {
						showTipsMsg(R.string.requst_error);
					}
					// 5开头的错误码，返回服务端出错
				} else if (checkTopDigit(error.networkResponse.statusCode, 5)) {
					// For example 503 lands here, while a 302 matches neither digit and falls
					// through to the generic network error.
					showTipsMsg(R.string.server_error);
				} else {
					showTipsMsg(R.string.network_error);
				}
			}
		}

	}

	public void callCustomerService() {
		// Confirmation dialog: the positive button dials the number, and the cancel button has a
		// null listener, so it only dismisses.
		AlertDialog.showAlertDialog(getActivity(), "提示", "拨打客服电话4001234567", "拨打",
				new AlertDialog.OnAlertViewClickListener() {

					@Override
					public void OnAlertViewClick(String input) {
						callPhone("4001234567");
					}
				}, new String[] { "取消" }, null).show();
	}

	private void callPhone(String phoneNumber) {
		Uri uri = Uri.parse("tel:" + phoneNumber);
		// ACTION_CALL dials at once without the dialer screen. Android requires the CALL_PHONE
		// permission for this, and startActivity throws SecurityException without it.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		getActivity().startActivity(intent);
	}

	public void gotoLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and finishes the
		// activities above it, instead of stacking another login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public String getSession() {
		String session = LekuAccountManager
				.getInstace().getToken();
		// A null token and an empty token both become "", so callers can send it without null
		// checks.
		if (TextUtils.isEmpty(session)) {
			session = "";
			return session;
		}
		return session;
	}

	public String getUserName() {
		// Returns "" when no account is stored, otherwise the name from the account's base info.
		ServerBean bean = LekuAccountManager.getInstace().getAccount();
		if (null != bean) {
			return bean.getBaseInfo().getName();
		}
		return "";
	}
	
	public String getUserPhone() {
		// Same lookup as getUserName, but returns the phone.
		ServerBean bean = LekuAccountManager.getInstace().getAccount();
		if (null != bean) {
			return bean.getBaseInfo().getPhone();
		}
		return "";
	}
	
}
