/*
 * Shows the logged-in account's stored push messages of data types 1005 and 1006 in a list, read
 * from the local push-message table, under a checkbox that switches phone alerts on or off on the
 * server. getMsg reloads the list on activity creation, on every resume and on refreshPage.
 * Tapping a row updates its read flag and opens DemandDetailsActivity with its requirement id.
 * Ticking the checkbox sends a POST through Volley with this fragment as both listeners: success
 * saves the box's state to preferences, and failure flips the box back with its listener detached.
 */
package com.evrovex.thumbtack.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.DemandDetailsActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.adapter.MessageAdapter;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.frame.ResideMenu;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.PreferenceUtils;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息主页
 * 
 */
public class MessageFragment extends BaseFragment implements AutoLoadMoreListView.IXListViewListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, Response.Listener<BaseResp>, Response.ErrorListener {

	/**
	 * Filled in by ViewUtils.inject in onCreateView, like the two fields below, so these views can
	 * be used from onActivityCreated onward.
	 */
	@ViewInject(R.id.message_list)
	private AutoLoadMoreListView message_list;
	
	@ViewInject(R.id.empty_view)
	private View emptyView;
	
	@ViewInject(R.id.content_tv)
	private TextView content_tv;
	
	private CheckBox checkBox;
	
	private MessageAdapter mAdapter;
	
	private List<PushMsgBean> beans;
	/**
	 * Set only when the host is MainActivity; otherwise it stays null and handleClickEvent ignores
	 * the back button.
	 */
	private MainActivity activity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new MessageAdapter(getActivity());
		message_list.setAdapter(mAdapter);
		
		// With both pull gestures off, the list never triggers onRefresh or onLoadMore, so the
		// rows change only through getMsg.
		message_list.setPullLoadEnable(false);
		message_list.setPullRefreshEnable(false);
		message_list.setXListViewListener(this);
		message_list.setOnItemClickListener(this);
		titleTxt.setText("通知");
		getMsg();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof MainActivity){
			this.activity = (MainActivity) activity;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getMsg();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_message, container, false);
		initTitleBar(contentView);
		
		contentView.findViewById(R.id.check_block).setVisibility(View.VISIBLE);
		((TextView)contentView.findViewById(R.id.check_txt)).setText(R.string.phone_notify);
		checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
		checkBox.setButtonDrawable(R.drawable.chkbox);
		// The value saved by onResponse is 1 after a successful switch-on and 0 after a
		// switch-off; it reads as 0 when nothing has been saved.
		int isOpen = PreferenceUtils.getIntVal("phone_alert", 0);
		if(isOpen > 0){
			checkBox.setChecked(true);
		}
		// The listener is attached only after the saved state is applied, so restoring the box
		// when the view is built does not send a request.
		checkBox.setOnCheckedChangeListener(this);
		
		ViewUtils.inject(this, contentView);
		return contentView;
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public void refreshPage(Object data) {
		super.refreshPage(data);
		getMsg();
	}
	
	private void getMsg(){
		String where=" where (data_type=1005 or data_type=1006)  and accountId="+LekuAccountManager.getInstace().getAccountId();
		beans = PushMsgTabUtil.getPushMsg(where);
		// mAdapter is null until onActivityCreated, so a refreshPage call before then only stores
		// the rows in beans.
		if(mAdapter != null){
			mAdapter.setBeans(beans);
		}
	}
	
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 向右滑出侧边栏
			if (activity != null) {
				ResideMenu resideMenu = activity.getResideMenu();
				if (resideMenu.isOpened()) {
					resideMenu.closeMenu();
				} else {
					resideMenu.openMenu(0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@OnItemClick(R.id.content_tv)
	public void onItemMessage(AdapterView<?> parent, View view, int position,long id){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The read flag is written before the detail screen opens, and the list shows the change
		// when onResume runs getMsg again on return.
		PushMsgBean bean = (PushMsgBean) parent.getItemAtPosition(position);
		if(bean != null){
			PushMsgTabUtil.updateReadFlag(bean);
			Intent i = new Intent();
			i.setClass(getActivity(), DemandDetailsActivity.class);
			i.putExtra("id", Integer.valueOf(bean.getData_requirementId()).intValue());
			startActivity(i);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switchPhoneAlert(isChecked);
	}
	
	/**
	 * 发送开启消息请求
	 * 
	 * @param isOpen
	 */
	public void switchPhoneAlert(boolean isOpen) {
		int status = 0;
		if(isOpen){
			status = 1;
		}
		String url = ProtocolConstant.PROTOCOL_PHONE_ALERT_USER;
		JSONObject jsonObj = new JSONObject();
		// If a put throws, the trace is printed and the body is still sent with whatever fields
		// were set.
		try {
			jsonObj.put("session", getSession());
			jsonObj.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		// This fragment is passed as both the success listener and the error listener, so each
		// result lands in onResponse or onErrorResponse.
		CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST, url, requestBody,
				BaseResp.class, this, this);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onResponse(BaseResp resp) {
		if (resp.isRespSuccessful()) {
			showTipsMsg("设置成功");
			// The box's state at response time is what gets saved, and onCreateView reads it back
			// the next time the view is built.
			if(checkBox.isChecked()){
				PreferenceUtils.saveIntVal("phone_alert", 1);
			}else{
				PreferenceUtils.saveIntVal("phone_alert", 0);
			}
		} else {
			showTipsMsg("设置失败,再试试呗");
			// revert without sending another request
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(checkBox.isChecked() ? false :true);
			checkBox.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showTipsMsg("设置失败,再试试呗");
		// This is the same revert as a rejected response: the box returns to its state before the
		// tap without firing onCheckedChanged.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checkBox.isChecked() ? false :true);
		checkBox.setOnCheckedChangeListener(this);
	}
}
