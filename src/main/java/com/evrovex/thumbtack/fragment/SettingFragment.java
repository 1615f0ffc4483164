/*
 * Shows a settings screen with a position-based list that opens password reset or the about
 * screen, and an exit text that raises a bottom sheet to confirm logout. Confirming sends a
 * push-unbind request for the current user, stops Baidu push, logs the account out and replaces
 * the activity with LoginActivity. The back button toggles the side menu of the host, but only
 * when the fragment is attached to a MainActivity.
 */
package com.evrovex.thumbtack.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.AboutActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.ResetPwdActivity;
import com.evrovex.thumbtack.adapter.SelfAdapter;
import com.evrovex.thumbtack.bean.BaiduPushBean;
import com.evrovex.thumbtack.bean.SessionBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.frame.ResideMenu;
import com.evrovex.thumbtack.push.BaiduPushUtil;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.LogUtil;

public class SettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private String[] items;
	private int[] icons;
	private SelfAdapter adapter;
	private ListView list_view;
	/**
	 * This is set in onAttach only when the host is a MainActivity, and stays null otherwise.
	 * handleClickEvent checks for that null.
	 */
	private MainActivity activity;
	private TextView mExitText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof MainActivity) {
			this.activity = (MainActivity)activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.exit:
			showLogoutDialog();
			break;
		case R.id.back_btn: {
			if (activity != null) {
				ResideMenu resideMenu = activity.getResideMenu();
				if (resideMenu.isOpened()) {
					resideMenu.closeMenu();
				} else {
					resideMenu.openMenu(0);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater,container);
    }
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View convertView = inflater.inflate(R.layout.fragment_setting, container,false);
		adapter = new SelfAdapter(getActivity());
		items = getActivity().getResources().getStringArray(R.array.setting_items);
		// Icons pair with the setting_items entries by position, so their order must match the
		// array.
		icons = new int[] { R.drawable.icon_reset_pwd, R.drawable.icon_setting_logo };
		adapter.setData(items, icons);
		
		list_view = (ListView)convertView.findViewById(R.id.setting_list);
	    list_view.setAdapter(adapter);
	    list_view.setOnItemClickListener(this);
	    
	    mExitText = (TextView)convertView.findViewById(R.id.exit);
	    mExitText.setOnClickListener(this);
	    
	    initTitle(convertView);
	    
		return convertView;
	}
	
    public void initTitle(View view) {
        this.initTitleBar(view);
        this.setTitle("设置");
        this.setTitleBackgroundColor(view,Color.parseColor("#313236"));
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight to entries because the list has no header: 0 opens password reset
		// and 1 opens about. Any other position does nothing.
		switch (position) {
		case 0:
			startActivity(new Intent(getActivity(), ResetPwdActivity.class));
			break;
		case 1:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		default:
			break;
		}
	}

	public void showLogoutDialog() {
		// dlg is final so that both button listeners can dismiss it.
		final Dialog dlg = new Dialog(getActivity(), R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_logout, null);
		layout.findViewById(R.id.logout_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The sheet is dismissed before logout finishes the activity, so its
						// window is not left attached to a finished activity.
						dlg.dismiss();
						logout();
					}
				});
		Button cancel = (Button) layout.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// Together with BOTTOM gravity this anchors the sheet to the bottom edge. setLayout
		// afterwards makes it full width and as tall as its content.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Touching outside the sheet does not close it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.show();
	}
	
	private void logout() {
		// The id and name are read while the account is still signed in, before
		// LekuAccountManager.logout is called below.
		long userId = LekuAccountManager.getInstace().getAccount().getBaseInfo().getId();
		String userName = LekuAccountManager.getInstace().getAccount().getBaseInfo().getName();
		// The unbind request is only queued here. Logout carries on at once, without waiting for
		// the response.
		uploadUnPushClientData(userId, userName);
		// BaiduPush
		BaiduPushUtil.stopPushWork(getActivity());
		
		LekuAccountManager.getInstace().logout();
		Intent i = new Intent();
		i.setClass(getActivity(), LoginActivity.class);
		startActivity(i);
		// The current activity is finished so that going back from the login screen does not
		// return to settings.
		getActivity().finish();
	}
	
	/** 上传注销绑定百度推送客户端的信息 */
	private void uploadUnPushClientData(long userId, String userName) {
		String url = ProtocolConstant.PROTOCOL_PUSH_UPLOAD;
		SessionBean session = new SessionBean();
		session.setUserId(userId);
		session.setUserName(userName);

		BaiduPushBean bean = new BaiduPushBean();
		bean.setUserId(LekuAccountManager.getInstace().getAccount().getBaseInfo().getId());
		
		// The session is turned into a JSON string first, so the request body carries it as a
		// string field, not as a nested object.
		bean.setSession(new Gson().toJson(session));
		bean.setBdclient(new BaiduPushBean.BaiduClient("", ""));

		// The body is the whole bean serialized with Gson, and it is logged before sending.
		String json = new Gson().toJson(bean);
		LogUtil.printOutInfo("Push json>>>>>> " + json);

		CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST, url, json, BaseResp.class
				, new Response.Listener<BaseResp>() {
			@Override
			public void onResponse(BaseResp resp) {
				// The outcome only affects logging. Neither a failed response nor a network error
				// is retried or shown to the user.
				if(resp.isRespSuccessful()) {
					LogUtil.printOutInfo("Push resp>>> " + new Gson().toJson(resp));
				}
			}},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.printOutInfo("Push network error...");
				}
			});

		RequestManager.getRequestQueue().add(request);
	}
}
