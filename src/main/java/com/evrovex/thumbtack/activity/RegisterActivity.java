/*
 * A registration screen that checks the nickname, phone and password, posts them to the register
 * endpoint and signs the user in on success. One text watcher on all three fields, plus the
 * agreement icon's click handler, enable the register button through judgeRegisterBtnEnabled.
 * register() checks the trimmed input in order and stops at the first failure. It then digests the
 * password, posts JSON through the Volley queue, and on success stores the returned user and
 * session in LekuAccountManager. It then opens MainActivity and calls
 * TTApplication.finishAllActivities.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.AccountResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.PwdDigestUtil;
import com.evrovex.thumbtack.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 注册页面
 */
public class RegisterActivity extends BaseActivity {

	/** 用户输入的手机号字符串 */
	private String phone;
	/** 用户输入的手密码字符串 */
	private String password;
	/** 输入手机号的文本框 */
	private EditText mPhoneEt;
	/** 输入密码的文本框 */
	private EditText mPasswordEt;
	/** 输入昵称的文本框 */
	private EditText mNameEt;
	/** 注册按钮 */
	private Button mRegisterBtn;
	/** 是否已读标签协议的图标 */
	private ImageView mContactReadStateIv;
	/** 标签协议 */
	private TextView mContractTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to TTApplication; the success path of register() later calls
		// TTApplication.finishAllActivities.
		TTApplication.addActivity(this);
		// initView calls setContentView and looks up the widgets, so it must run before anything
		// that uses them.
		initView();
		initData();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.register_btn:
			register();
			break;
		case R.id.read_contact_img:// 是否已读标签协议的按钮
			// Selection is set before judgeRegisterBtnEnabled runs because that check reads this
			// icon's state; deselecting disables the button whatever the fields hold.
			if (!mContactReadStateIv.isSelected()) {
				mContactReadStateIv.setSelected(true);
				if (judgeRegisterBtnEnabled()) {
					mRegisterBtn.setEnabled(true);
				}
			} else {
				mContactReadStateIv.setSelected(false);
				mRegisterBtn.setEnabled(false);
			}
			break;
		case R.id.contact:// 标签协议
			Intent i = new Intent(this,ContractActivity.class);
			startActivity(i);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_register);
		mPhoneEt = (EditText)findViewById(R.id.register_phone_edittext);
		mPhoneEt.addTextChangedListener(watcher);
		mPasswordEt = (EditText)findViewById(R.id.register_password_edittext);
		mPasswordEt.addTextChangedListener(watcher);
		mNameEt = (EditText)findViewById(R.id.nickname_edittext);
		mNameEt.addTextChangedListener(watcher);
		mRegisterBtn = (Button)findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(this);
		mContactReadStateIv = (ImageView)findViewById(R.id.read_contact_img);
		mContactReadStateIv.setOnClickListener(this);
		// The icon starts selected, so the button enables as soon as the text fields qualify.
		mContactReadStateIv.setSelected(true);
		mContractTv = (TextView)findViewById(R.id.contact);
		mContractTv.setOnClickListener(this);
	}

	@Override
	public void initData() {
		initTitleBar();
		setTitle("新用户注册");
		setTitleBackgroundColor(Color.TRANSPARENT);
	}

	public void register() {
		String name = mNameEt.getText().toString().trim();
		// Each value is trimmed before checking, so a nickname of only spaces counts as blank.
		if (isStringEmpty(name)) {
			showTipsMsg(R.string.nickName_can_not_be_blank);
			return;
		}
		phone = mPhoneEt.getText().toString().trim();
		if (isStringEmpty(phone)) {
			showTipsMsg(R.string.phone_format_empty);
			return;
		}
		if (!StringUtils.isMobileNO(phone)) {
			showTipsMsg(R.string.phone_format_error);
			return;
		}
		password = mPasswordEt.getText().toString().trim();
		if (isStringEmpty(password)) {
			showTipsMsg(R.string.password_can_not_be_blank);
			return;
		}
		// Only the digest from PwdDigestUtil is put in the request body, never the typed password.
		String newPwd = PwdDigestUtil.getPwdDigest(password);
		// The dialog is closed in the success listener below; failed requests go to
		// defErrorListener.
		showProgressDialog(R.string.loading_tips);
		JSONObject jsonObj = new JSONObject();
		String reqJson;
		try {
			jsonObj.put("phone", phone);
			jsonObj.put("password", newPwd);
			jsonObj.put("name", name);
			jsonObj.put("regFrom", 1);
			jsonObj.put("regType", 1);
			reqJson = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON throws, an empty object is still posted.
			reqJson = "{}";
		}
		String url = ProtocolConstant.PROTOCOL_REGISTER;
		CustomJsonRequest<AccountResponse> request = new CustomJsonRequest<AccountResponse>(Request.Method.POST, url,
				reqJson, AccountResponse.class, new Response.Listener<AccountResponse>() {
					@Override
					public void onResponse(AccountResponse resp) {
						closeProgressDialog();
						if (resp.isRespSuccessful()) {
							showTipsMsg(R.string.reg_success);
							// The account is added first, then its session is stored under the
							// user's base-info id turned into a string.
							LekuAccountManager.getInstace().addAccount(resp.getResult().getUser());
							LekuAccountManager.getInstace().setSession(resp.getResult().getUser().getBaseInfo().getId()+"",
									resp.getResult().getSession());
							gotoMainActivity();
							// Called after startActivity, so MainActivity is already requested
							// when finishAllActivities runs.
							TTApplication.finishAllActivities();
						} else {
							showTipsMsg(resp.getErrorMessage());
						}
					}
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * True only with non-empty phone and nickname, a password of at least 6 characters (length >
	 * 5) and the icon selected. Lengths here are not trimmed, so register() still does its own
	 * blank checks.
	 */
	public boolean judgeRegisterBtnEnabled() {
		if (mPhoneEt.getText().toString().length() > 0 && mPasswordEt.getText().length() > 5
			  && mNameEt.getText().toString().length() > 0 && mContactReadStateIv.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 跳转到主页
	 */
	public void gotoMainActivity() {
		Intent intent_main=new Intent(this,MainActivity.class);
		startActivity(intent_main);
	}
	
	/**
	 * Shared by the phone, password and nickname fields; only afterTextChanged acts, rechecking
	 * the button after each edit.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (judgeRegisterBtnEnabled()) {
				mRegisterBtn.setEnabled(true);
			} else {
				mRegisterBtn.setEnabled(false);
			}
		}
	};
}
