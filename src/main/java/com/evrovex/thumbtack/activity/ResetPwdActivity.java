/*
 * A two-step password reset, driven by the step field. In step 0 the user enters a phone and asks
 * for a code, which starts a 60-second countdown on the get-code button, then submits the code.
 * checkValidCode's success moves to step 1 and swaps the layouts. In step 1 a separate watcher
 * enables the confirm button only while both new passwords are non-empty and equal. resetPassword
 * then posts the phone, code and digested password and finishes on success. Back, by button or
 * system key, returns from step 1 to step 0 instead of leaving, and onDestroy cancels any running
 * timer.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.PwdDigestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 重置密码
 */
public class ResetPwdActivity extends BaseActivity {

	/** 用户输入的手机号 */
	private EditText mPhoneEt;
	/** 验证码输入框 */
	private EditText mVerifyCodeEt;
	/** 新密码 */
	private EditText mNewPwdEt;
	/** 重新输入的确认密码 */
	private EditText mNewPwdAgainEt;
	/** 确认按钮 */
	private Button mConfirmBtn;
	/** 获取验证码按钮 */
	private Button mGetCodeBtn;
	/** 获取验证码布局 */
	private LinearLayout mGetCodeLayout;
	/** 设置新密码布局 */
	private LinearLayout mSetPwdLayout;
	/** 当前步骤 */
	private int step = 0;
	/** 验证码计时器，离开界面时取消 */
	private ValidCodeCountDownTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initView, which looks up every widget from it.
		setContentView(R.layout.activity_reset_pwd);
		initView();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code_btn://获取验证码
			// Only emptiness is checked here; the phone format is not checked before the code
			// request.
			if (mPhoneEt.getText().toString().length() <= 0) {
				showTipsMsg(R.string.phone_format_empty);
			} else {
				// A new 60 s timer with 1 s ticks is made on each press; onTick keeps the button
				// disabled while it counts, so no second request can be made before onFinish.
				timer = new ValidCodeCountDownTimer(60000, 1000);
				timer.start();
				getValidCode();
			}
			break;
		case R.id.confirm_btn:
			// The same button submits the code in step 0 and the new password in step 1.
			if (step == 0) {
				if (mVerifyCodeEt.getText().toString().length() <= 0) {
					showTipsMsg(R.string.verify_code_can_not_be_blank);
				} else {
					checkValidCode();
				}
			} else {
				resetPassword();
			}
			break;
		case R.id.back_btn:
			// In step 1 this restores the step 0 screen: code layout shown, password layout
			// hidden, button text set back to next step and enabled.
			if (step == 0) {
				finish();
			} else {//修改步骤
				step = 0;
				mGetCodeLayout.setVisibility(View.VISIBLE);
				mSetPwdLayout.setVisibility(View.GONE);
				mConfirmBtn.setText(R.string.next_step);
				mConfirmBtn.setEnabled(true);
			}
			break;
		}
	}

	@Override
	public void initView() {
		// The title bar is set up first, then the fields and buttons are wired.
		initData();
		mPhoneEt = (EditText)findViewById(R.id.reset_pwd_phone_et);
		// The phone and code fields share this watcher, which applies the step 0 rule of
		// judgeConfirmBtnEnable.
		mPhoneEt.addTextChangedListener(watcher);
		mVerifyCodeEt = (EditText)findViewById(R.id.reset_pwd_code_et);
		mVerifyCodeEt.addTextChangedListener(watcher);
		mNewPwdEt = (EditText)findViewById(R.id.reset_new_pwd_et);
		mNewPwdAgainEt = (EditText)findViewById(R.id.reset_new_pwd_again_dt);
		TextWatcher pwdWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// In step 1 the button is enabled only while both password fields are non-empty and
				// match exactly. It watches both fields, so editing either one checks again.
				if (judgeConfirmBtnEnable() && mNewPwdAgainEt.getText().toString().equals(mNewPwdEt.getText().toString())) {
					mConfirmBtn.setEnabled(true);
				} else {
					mConfirmBtn.setEnabled(false);
				}
			}
		};
		// Both password fields share pwdWatcher, so editing either one rechecks equality.
		mNewPwdEt.addTextChangedListener(pwdWatcher);
		mNewPwdAgainEt.addTextChangedListener(pwdWatcher);
		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(this);
		mGetCodeBtn = (Button)findViewById(R.id.get_verify_code_btn);
		mGetCodeBtn.setOnClickListener(this);
		mGetCodeLayout = (LinearLayout)findViewById(R.id.get_verify_code_layout);
		mSetPwdLayout = (LinearLayout)findViewById(R.id.set_new_pwd_layout);
	}

	@Override
	public void initData() {
		initTitleBar();
		setTitle("重置密码");
	}
	
	public void getValidCode() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", mPhoneEt.getText().toString());
			obj.put("phoneType", 2);
			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<>(Request.Method.POST, ProtocolConstant.PROTOCOL_GET_VALIDCODE,
					obj.toString(), BaseResp.class, new Response.Listener<BaseResp>() {
						@Override
						public void onResponse(BaseResp resp) {
							// Any unsuccessful reply shows the generic network error text, not the
							// server's message.
							if (resp.isRespSuccessful()) {
								showTipsMsg("验证码已经发送到您的手机");
							} else {
								showTipsMsg(R.string.network_error);
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void checkValidCode() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", mPhoneEt.getText().toString());
			obj.put("validcode", mVerifyCodeEt.getText().toString());
			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<>(Request.Method.POST, ProtocolConstant.PROTOCOL_CHECK_VALIDCODE,
					obj.toString(), BaseResp.class, new Response.Listener<BaseResp>() {
						@Override
						public void onResponse(BaseResp resp) {
							// Step becomes 1, and the button is disabled until pwdWatcher sees two
							// equal, non-empty passwords.
							if (resp.isRespSuccessful()) {//验证成功后展示设置新密码部分
								step = 1;//修改步骤
								mGetCodeLayout.setVisibility(View.GONE);
								mSetPwdLayout.setVisibility(View.VISIBLE);
								mConfirmBtn.setEnabled(false);
								mConfirmBtn.setText("确认密码");
							} else {
								showTipsMsg(resp.getErrorMessage());
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void resetPassword() {
		// The digest is taken from the untrimmed first field; the code is sent again with the
		// phone so the server gets all three values together.
		String newPwd = PwdDigestUtil.getPwdDigest(mNewPwdEt.getText().toString());
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", mPhoneEt.getText().toString());
			obj.put("validcode", mVerifyCodeEt.getText().toString());
			obj.put("password", newPwd);
			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<>(Request.Method.POST, ProtocolConstant.PROTOCOL_RESET_PWD,
					obj.toString(), BaseResp.class, new Response.Listener<BaseResp>() {
						@Override
						public void onResponse(BaseResp resp) {
							if (resp.isRespSuccessful()) {
								showTipsMsg("重置成功");
								// On success the activity closes and returns to the previous
								// screen.
								finish();
							} else {
								showTipsMsg(resp.getErrorMessage());
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Step 0 needs the phone and the code to be non-empty, and step 1 needs both password fields
	 * to be non-empty. Equality of the passwords is checked by the separate watcher on the
	 * two password fields.
	 */
	public boolean judgeConfirmBtnEnable() {
		// Step 0 needs a non-empty phone and code; any other step needs both password fields
		// non-empty.
		boolean canClick = true;
		if (step == 0) {
			if (mPhoneEt.getText().toString().length() <= 0 || mVerifyCodeEt.getText().toString().length() <= 0) {
				canClick = false;
			}
		} else {
			if (mNewPwdEt.getText().toString().length() <= 0 || mNewPwdAgainEt.getText().toString().length() <= 0) {
				canClick = false;
			}
		}
		return canClick;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null if no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Same behaviour as the back button in handleClickEvent, so the system back key also steps
		// back from step 1.
		if (step == 0) {
			finish();
		} else {//修改步骤
			step = 0;
			mGetCodeLayout.setVisibility(View.VISIBLE);
			mSetPwdLayout.setVisibility(View.GONE);
			mConfirmBtn.setText(R.string.next_step);
			mConfirmBtn.setEnabled(true);
		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Attached only to the phone and code fields, so it serves the step 0 rule.
			if (judgeConfirmBtnEnable()) {
				mConfirmBtn.setEnabled(true);
			} else {
				mConfirmBtn.setEnabled(false);
			}
		}
	};

	/**
	 * 验证码计时器
	 */
	public class ValidCodeCountDownTimer extends CountDownTimer {

		public ValidCodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the idle look: "get again" text, white colour, size 17, enabled.
			mGetCodeBtn.setText(getResources().getString(R.string.get_again));
			mGetCodeBtn.setTextColor(getResources().getColor(R.color.white));
			mGetCodeBtn.setTextSize(17);
			mGetCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mGetCodeBtn.setEnabled(false);
			// Seconds are floored: 59 400 ms left shows 59.
			String waitTime = String.format(getResources().getString(R.string.time_to_wait), millisUntilFinished / 1000);
			mGetCodeBtn.setTextSize(12);
			mGetCodeBtn.setText(waitTime);
			// If a tick reports under one second left (floored to 0), the button is reset to the
			// same state onFinish gives.
			if (millisUntilFinished / 1000 == 0) {
				mGetCodeBtn.setText(getResources().getString(R.string.get_again));
				mGetCodeBtn.setTextSize(17);
				mGetCodeBtn.setEnabled(true);
			}
		}
	}
}
