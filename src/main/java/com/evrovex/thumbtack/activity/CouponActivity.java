/*
 * Shows coupon pages through DoubleTabFragmentManager and lets the user redeem a code. onCreate
 * picks the layout by user type. Type 3 sees only the available-coupon page plus the redeem
 * action. Type 5 sees only the received-coupon page. Any other type gets both tabs and the redeem
 * action, and the page shown comes from the saved tag after recreation, otherwise from the type
 * intent extra. Tab clicks and a successful redemption both reload a page by passing the shared
 * data bundle, with TAB_TYPE set to AVAILABLE_COUPON or OVERDUE_COUPON.
 */
package com.evrovex.thumbtack.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.fragment.CouponFragment;
import com.evrovex.thumbtack.fragment.DoubleTabFragmentManager;
import com.evrovex.thumbtack.fragment.ReceivedCouponFragement;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class CouponActivity extends BaseActivity {

	private static final String SHOW_FRAGMENT_TAG = "fragment_tag";
	private String mShowTag;
	private DoubleTabFragmentManager mFragmentManager;
	// 监听的左右标签点击事件
	@ViewInject(R.id.valid_coupon)
	private TextView left_item;
	@ViewInject(R.id.invalid_coupon)
	private TextView right_item;

	@ViewInject(R.id.coupon_title)
	private LinearLayout coupon_title;

	public static final String TAB_TYPE = "type";

	public static final int AVAILABLE_COUPON = 0;

	public static final int OVERDUE_COUPON = 1;

	/**
	 * One bundle is reused for every addFragment call. TAB_TYPE is therefore overwritten just
	 * before each call rather than kept per page.
	 */
	private Bundle data = new Bundle();

	private Dialog dialog = null;

	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_coupon);
		ViewUtils.inject(this);
		mFragmentManager = new DoubleTabFragmentManager(getSupportFragmentManager());
		initView();
		// The saved tag is read here, not left to onRestoreInstanceState, because onCreate itself
		// needs it to choose the page.
		if (null != savedInstanceState) {
			mShowTag = savedInstanceState.getString(SHOW_FRAGMENT_TAG);
			mFragmentManager.initFragmentState(mShowTag);
		}
		
		if (LekuAccountManager.getInstace().getUserType() == 3) {
			titleTxt.setText("可使用的优惠券");
			coupon_title.setVisibility(View.GONE);
			data.putInt(TAB_TYPE, AVAILABLE_COUPON);
			operTxt.setVisibility(View.VISIBLE);
			operTxt.setText("兑换优惠券");
			mFragmentManager.addFragment("left_page", data, CouponFragment.class);
		} else if (LekuAccountManager.getInstace().getUserType() == 5) {
			titleTxt.setText("收到的优惠券");
			coupon_title.setVisibility(View.GONE);
			data.putInt(TAB_TYPE, OVERDUE_COUPON);
			mFragmentManager.addFragment("right_page", data, ReceivedCouponFragement.class);
		} else {
			operTxt.setVisibility(View.VISIBLE);
			operTxt.setText("兑换优惠券");
			// With no saved tag, the type extra (default 0) both selects the tab and indexes TAGS.
			// So 0 gives TAGS[0] and 1 gives TAGS[1].
			if (TextUtils.isEmpty(mShowTag)) {
				int index = getIntent().getIntExtra(TAB_TYPE, 0);
				setSelectItem(index);
				mShowTag = DoubleTabFragmentManager.TAG.TAGS[index];
			}
			
			// A left_page tag loads CouponFragment with AVAILABLE_COUPON. Any other tag loads
			// ReceivedCouponFragement with OVERDUE_COUPON.
			if (mShowTag.equals("left_page")) {
				data.putInt(TAB_TYPE, AVAILABLE_COUPON);
				mFragmentManager.addFragment(mShowTag, data, CouponFragment.class);
			} else {
				data.putInt(TAB_TYPE, OVERDUE_COUPON);
				mFragmentManager.addFragment(mShowTag, data, ReceivedCouponFragement.class);
			}
		}
	}

	/**
	 * The setters run only when the chosen tab is not already selected. Any value other than 0 is
	 * treated as the right tab.
	 */
	public void setSelectItem(int postion) {
		if (postion == 0) {
			if (!left_item.isSelected()) {
				right_item.setSelected(false);
				left_item.setSelected(true);
			}
		} else {
			if (!right_item.isSelected()) {
				right_item.setSelected(true);
				left_item.setSelected(false);
			}
		}
	}

	@Override
	public void initView() {
		initTitleBar();
		titleTxt.setText("优惠劵");

	}

	// 做存储操作，在屏幕旋转的时候
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag saved here is the manager's last shown tag, and onCreate reads it back when the
		// activity is recreated.
		outState.putString(SHOW_FRAGMENT_TAG, mFragmentManager.getmLastTag());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			mShowTag = savedInstanceState.getString(SHOW_FRAGMENT_TAG);
		}
	}

	@Override
	public void initData() {

	}

	@OnClick({ R.id.valid_coupon, R.id.invalid_coupon})
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.valid_coupon:
			setSelectItem(0);
			data.putInt(TAB_TYPE, AVAILABLE_COUPON);
			mFragmentManager.addFragment(DoubleTabFragmentManager.TAG.TAGS[0], data, CouponFragment.class);
			break;

		case R.id.invalid_coupon:
			setSelectItem(1);
			data.putInt(TAB_TYPE, OVERDUE_COUPON);
			mFragmentManager.addFragment(DoubleTabFragmentManager.TAG.TAGS[1], data, ReceivedCouponFragement.class);
			break;

		case R.id.back_btn:
			finish();
			break;
		case R.id.oper_txt:
			exchangeCoupon();
			break;
		}
	}
	

	public void exchangeCoupon() {
		// Any dialog still open is dismissed first, so repeated taps never leave two redeem
		// prompts.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = AlertDialog.showAlertInputDialog(this, "请输入兑换码", "确认", new AlertDialog.OnAlertViewClickListener() {
			@Override
			public void OnAlertViewClick(String input) {
				// An empty code keeps the dialog open and only shows a tip. A non-empty code
				// closes the dialog and is sent together with the session token.
				if (TextUtils.isEmpty(input)) {
					showTipsMsg("兑换码不能为空");
				} else {
					dialog.dismiss();
					goExchangeCoupon(input);
				}
			}

		}, new String[] { "取消" }, null);
	}

	private void goExchangeCoupon(String code) {
		showProgressDialog("正在兑换优惠劵");

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("session", LekuAccountManager.getInstace().getToken());

		String url = ProtocolConstant.PROTOCOL_CASH_COUPONS;

		CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Method.POST, url, gson.toJson(map), BaseResp.class, new Listener<BaseResp>() {

			@Override
			public void onResponse(BaseResp response) {
				closeProgressDialog();
				// On success the view switches to the available-coupon tab and reloads that page.
				// On failure the server's error message is shown and the current page stays.
				if (response.isRespSuccessful()) {
					showTipsMsg("兑换成功");
					
					data.putInt(TAB_TYPE, AVAILABLE_COUPON);
					setSelectItem(0);
					mFragmentManager.addFragment(DoubleTabFragmentManager.TAG.LEFT_PAGE, data, CouponFragment.class);
				} else {
					showTipsMsg(response.getErrorMessage());
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
				showNetWorkError(error);
			}

		});

		// This request drives no list indicators, so only the progress dialog has to be closed
		// when addRequst returns false.
		if (!addRequst(request)) {
			closeProgressDialog();
		}
	}
}
