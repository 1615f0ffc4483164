/*
 * Shows the account's base info as two rows, location and phone, and lets the location row be
 * edited in ModifyInfoActivity. The account is taken from LekuAccountManager when the activity
 * object is built. setBaseInfo fills contents and type and hands them to SelfCAdapter, so the
 * adapter must exist before initData runs. names stays null until setBaseInfo assigns it. An
 * edited value comes back through onActivityResult, which writes it into the account object and
 * the row.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.SelfCAdapter;
import com.evrovex.thumbtack.bean.AccountInfo;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SelfBaseInfoActivity extends BaseActivity {
	
	private SelfCAdapter adapter;
	private ListView baseinfo_listview;
	private ArrayList<String> names, contents = new ArrayList<String>();
	private final static int M_LOCATION = 0;
	private ArrayList<Boolean> type = new ArrayList<Boolean>();
	private static int REQUEST_CODE = 101;
	private static int RESULT_CODE = 102;
	private String empty = "未填写";
	/**
	 * Read once at construction, so both fields keep that same account object for the activity's
	 * life, and onActivityResult's setLocation changes it.
	 */
	private ServerBean serverBean = LekuAccountManager.getInstace().getAccount();
	private AccountInfo account = serverBean.getBaseInfo();
	private int modifyItem;
	private long clickTime = 0;
	
	/**
	 * 点击listview中的某一项，位置是modifyItem的标示 后续将modifyItem的值作为后续修改内容的标记
	 */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Clicks within 1000 ms of the last accepted click are ignored; e.g. taps at 0 ms and
			// 600 ms open the editor once. clickTime is updated before the row check, so a tap on
			// the phone row also starts a new 1000 ms window.
			long curTime = System.currentTimeMillis();
			if(curTime - clickTime > 1000){
				clickTime = curTime;
				if (position == M_LOCATION) {
					modifyItem = position;
					Intent intent = new Intent(SelfBaseInfoActivity.this, ModifyInfoActivity.class);
					intent.putExtra("content", contents.get(position));
					intent.putExtra("change_type", "location");
					intent.putExtra("title", names.get(position));
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
			
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		// 自定义adapter
		adapter = new SelfCAdapter(this);
		initData();
		initView();
	}
	
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	@Override
	public void initView() {
		baseinfo_listview = (ListView) findViewById(R.id.list_info);
		baseinfo_listview.setAdapter(adapter);
		baseinfo_listview.setOnItemClickListener(listener);
	}
	
	@Override
	public void initData() {
		initTitleBar();
		getBaseInfo();
	}
	
	public void getBaseInfo() {
		setTitle("基本信息");
		String location;
		// Only an exactly empty location shows the placeholder; a null location passes through as
		// null.
		location = "".equals(account.getLocation()) ? empty : account.getLocation();
		setBaseInfo(location, account.getPhone(), false, false);
		
	}
	
	/**
	 * Each call appends to contents and type, so a second call would add rows after the first two.
	 * Indices 0 and 1 elsewhere rely on location being added before phone.
	 */
	public void setBaseInfo(String location, String phone, boolean bool1, boolean bool2) {
		contents.add(location);
		contents.add(phone);
		names = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.self_baseinfo)));
		type.add(true);
		type.add(false);
		adapter.setType(type);
		adapter.setData(contents, names);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 101 answered with result 102 is applied; any other result, such as a
		// cancel, leaves the data unchanged.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			String content = (String) data.getExtras().getSerializable("change_content");
			if (modifyItem == M_LOCATION){
				account.setLocation(content);
			}
			// The row at modifyItem is replaced, but only the location is written back to the
			// account object.
			contents.set(modifyItem, content);
			adapter.setData(contents, names);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
