/*
 * Runs the login screen, where a phone number and password are checked locally, the password is
 * digested and both are posted as JSON, and a successful reply is stored through
 * LekuAccountManager before the app moves to city selection. Clicks from the buttons and icons
 * reach handleClickEvent, which dispatches by view id. A focus listener records the last focused
 * field so that the layout listener can put focus back on the password after scrolling. onStart
 * skips the screen and opens MainActivity whenever the account manager already reports a login.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {

	private Button loginBtn, registerBtn;
	private EditText mPhoneEditText;
	private EditText mPasswordEditText;
	private TextView mResetPwdTv;
	private ImageView mSeePwdIv;
	private ImageView mClearIv;
	/**
	 * Filled by submit from the trimmed field text; checkPassword reads password from here, so
	 * submit must set it first.
	 */
	private String username, password;

	private ScrollView scroll_view;

	/**
	 * Last input that gained focus, kept so the global layout listener can give focus back to the
	 * password field.
	 */
	private View focusedView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TTApplication.addActivity(this);
		initData();
		initView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, so a login made elsewhere also bypasses this screen when the
		// user returns to it.
		if(LekuAccountManager.getInstace().getLoginStatus()){
			gotoMainActivity();
		}
	}
	@Override
	public void initView() {
		loginBtn = (Button) this.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);

		registerBtn = (Button) this.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		
		mClearIv = (ImageView) this.findViewById(R.id.clear_phone);
		mClearIv.setOnClickListener(this);
		
		mSeePwdIv = (ImageView) this.findViewById(R.id.see_pwd_iv);
		mSeePwdIv.setOnClickListener(this);
		mSeePwdIv.setSelected(false);

		this.scroll_view = (ScrollView) findViewById(R.id.scroll_view);

		// keep the bottom of the form visible when the layout changes (e.g. soft keyboard shown)
		scroll_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// A non-zero gap means the last child's bottom is not at the bottom of the visible
				// area. For example, child bottom 1200, scrollY 300 and height 800 leave 100, so
				// the view scrolls down.
				if ((childView.getBottom() - (scroll_view.getScrollY() + scroll_view.getHeight())) != 0) {
					boolean passwordFocused = false;
					if (focusedView == mPasswordEditText) {
						passwordFocused = true;
					}
					// fullScroll can move focus, so the password field's focus is saved before the
					// scroll and requested again after it.
					scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
					if (passwordFocused) {
						mPasswordEditText.requestFocus();
					}
				}
			}
		});
		// The layout listener above reads this field. It is assigned here in initView, before that
		// listener's callbacks fire, and it is the scroll view's last child.
		childView = scroll_view.getChildAt(scroll_view.getChildCount() - 1);
		
		mPhoneEditText = (EditText) findViewById(R.id.login_phone_et);
		mPhoneEditText.setOnFocusChangeListener(this);
		mPhoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the phone field holds text, so clearing is
				// offered only when there is something to clear.
				if(mPhoneEditText.getText().length() > 0){
					mClearIv.setVisibility(View.VISIBLE);
				}else{
					mClearIv.setVisibility(View.GONE);
				}
			}
		});
		mPasswordEditText = (EditText) findViewById(R.id.login_pwd_dt);
		mPasswordEditText.setOnFocusChangeListener(this);
		mPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					mSeePwdIv.setVisibility(View.VISIBLE);
				}else{
					mSeePwdIv.setVisibility(View.GONE);
				}
			}
		});
		
		mResetPwdTv = (TextView) findViewById(R.id.forget_pwd);
		mResetPwdTv.setOnClickListener(this);
		
	}
	
	/**
	 * Checks run in order: empty phone, then phone format, then password. Only the first failure
	 * is shown, and no request is sent unless every check passes.
	 */
	public void submit() {
		username = mPhoneEditText.getText().toString().trim();
		if (isStringEmpty(username)) {
			showTipsMsg(R.string.phone_format_empty);
		} else if (!isMobileNum(username)) {
			showTipsMsg(R.string.phone_format_error);
		} else {
			password = mPasswordEditText.getText().toString().trim();
			
			if (checkPassword()) {
				// Only the digest of the trimmed password goes into the request body, never the
				// typed text.
				String newPwd = PwdDigestUtil.getPwdDigest(password);
				showProgressDialog(R.string.loading_tips);
				JSONObject jsonObj = new JSONObject();
				// If building the JSON throws, the request still goes out with this empty object
				// as its body.
				String reqJson = "{}";
				try {
					jsonObj.put("account", username);
					jsonObj.put("password", newPwd);
					jsonObj.put("type", 1);
					reqJson = jsonObj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CustomJsonRequest<AccountResponse> request = new CustomJsonRequest<AccountResponse>(Request.Method.POST,
						ProtocolConstant.PROTOCOL_C_LOGIN,
						reqJson, AccountResponse.class,
						new Response.Listener<AccountResponse>() {

							@Override
							public void onResponse(AccountResponse resp) {
								closeProgressDialog();
								// A null response only closes the progress dialog, with no
								// message. Network errors go to the inherited defErrorListener
								// instead.
								if (resp != null) {
									if (resp.isRespSuccessful()) {
										showTipsMsg(R.string.login_success);
										LekuAccountManager.getInstace().addAccount(
												resp.getResult().getUser());
										// The session is stored against the user's numeric id
										// turned into a string.
										LekuAccountManager.getInstace().setSession(
												resp.getResult().getUser().getBaseInfo().getId()+"", resp.getResult().getSession());
										LekuAccountManager.getInstace().setUpdateInfoTime(System.currentTimeMillis());
										gotoCitySelectActivity();
									} else {
										showTipsMsg(resp.getErrorMessage());
									}
								}
							}
						}, defErrorListener);
				
				RequestManager.getRequestQueue().add(request);
				
			}
		}
	}
	
	public static boolean isBlank(String input) {
		boolean isStrBlank = true;
		if (input == null || "".equals(input)) {
			return isStrBlank;
		} else {
			for (int index = 0; index < input.length(); index++) {
				char ch = input.charAt(index);
				// Only space (32), tab (9), carriage return (13) and line feed (10) count as
				// blank. Any other character, even another whitespace character, makes the string
				// non-blank.
				if (ch != 32 && ch != 9 && ch != 13 && ch != 10) {
					isStrBlank = false;
					return isStrBlank;
				}
			}
			return isStrBlank;
		}
	}
	
	public static boolean isMobileNum(String mobiles) {
		return StringUtils.isMobileNO(mobiles);
	}
	
	public boolean checkPassword() {
		boolean isPassValid = false;
		if (password == null || isBlank(password)) {
			showTipsMsg(R.string.password_can_not_be_blank);
		} else if (password.length() < 5 || password.length() > 17) {
			showTipsMsg(R.string.password_length_is_not_correct);
		} else {
			isPassValid = true;
		}
		return isPassValid;
	}
	
	@Override
	public void handleClickEvent(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.register_btn:
			gotoRegisterActivity();
			break;
		case R.id.clear_phone:
			// Clearing the phone also clears the password, so a typed password is not kept for a
			// different number.
			mPhoneEditText.setText("");
			mPasswordEditText.setText("");
			break;
		case R.id.see_pwd_iv:
			// The icon's selected state tracks whether the password is shown: selected means
			// visible, and each tap flips it.
			if(mSeePwdIv.isSelected()){
				mSeePwdIv.setSelected(false);
				mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// The cursor is moved back to the end of the text after the input type changes.
				mPasswordEditText.setSelection(mPasswordEditText.getText().length());
			}else{
				mSeePwdIv.setSelected(true);
				mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mPasswordEditText.setSelection(mPasswordEditText.getText().length());
			}
			break;
		case R.id.login_btn:
			submit();
			break;
		case R.id.forget_pwd:
			Intent intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initData() {
		initTitleBar();
		setTitle("用户登录");
		setTitleBackgroundColor(Color.TRANSPARENT);
	}
	public void gotoMainActivity() {
		Intent intent_main = new Intent(this, MainActivity.class);
		startActivity(intent_main);
		// Ends the activities tracked by TTApplication, where onCreate registered this one, after
		// starting the next screen.
		TTApplication.finishAllActivities();
	}
	
	public void gotoRegisterActivity() {
		Intent intent_register = new Intent(this, RegisterActivity.class);
		startActivity(intent_register);
	}
	public void gotoCitySelectActivity() {
		Intent intent = new Intent(this,CityActivity.class);
		startActivity(intent);
		TTApplication.finishAllActivities();
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gains of focus are stored, so losing focus never clears the recorded view.
		if (hasFocus) {
			// Only gains of focus are recorded, so focusedView keeps the last focused input and is
			// null until one of the two fields is focused.
			this.focusedView = v;
		}
	}
	View childView;

}
