/*
 * Lists the account's services and opens the description screen for the one that is tapped.
 * initView fills the adapter once from the shared account, and the activity acts as its own
 * item-click listener. A tap within one second of the last accepted tap is dropped, so one gesture
 * does not open the screen twice.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.ServiceAdapter;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ServiceTypeActivity extends BaseActivity implements OnItemClickListener{

	@ViewInject(R.id.service_list) private ListView service_list;
	private ServiceAdapter adapter;
	/**
	 * Time in ms of the last accepted tap; starting at 0 lets the first tap through.
	 */
	private long clickTime = 0L;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicetype);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void handleClickEvent(View view) {
		switch(view.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		initTitleBar();
		adapter = new ServiceAdapter(this);
		adapter.setData(LekuAccountManager.getInstace().getAccount().getServices());
		service_list.setAdapter(adapter);
 		service_list.setOnItemClickListener(this);
		initData();
	}

	@Override
	public void initData() {
		
		titleTxt.setText("服务类型");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		

		long curTime = System.currentTimeMillis();
		// Only accepted taps move clickTime. With taps at 0, 600 and 1100 ms after the first, the
		// 600 one is ignored and the 1100 one opens, since 1100 > 1000.
		if(curTime - clickTime > (1000)){//如果两次点击间隔>1秒钟,则执行点击事件
			clickTime = curTime;
			ServiceBean bean = (ServiceBean) parent.getItemAtPosition(position);
			Intent i = new Intent();
			i.setClass(this, ServiceDesActivity.class);
			// The position is passed so the description screen can write an edited service back at
			// the same list index.
			i.putExtra("position", position);
			i.putExtra("bean", bean);
			startActivity(i);
		}
	}

}
