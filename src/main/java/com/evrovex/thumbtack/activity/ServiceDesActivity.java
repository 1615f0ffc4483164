/*
 * Shows one of the account's services as three read-only rows (name, service type text and
 * description) and lets the user edit it in a separate screen. The service and its index in the
 * account's service list arrive as intent extras from the list screen. Tapping a row opens its
 * full text, and the edit button starts ModifyServiceActivity for a result. On a matching result
 * the new service replaces the shown one and the rows are rebuilt. The account is then saved back
 * with the service swapped in at the same index.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.SelfCAdapter;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;

public class ServiceDesActivity extends BaseActivity{

	@ViewInject(R.id.list_info) private ListView list_info;
	
	private SelfCAdapter adapter;
	
	private ArrayList<String> contents = new ArrayList<String>();
	private ArrayList<String> names;
	private ArrayList<Boolean> modifiable = new ArrayList<Boolean>();
	
	/**
	 * The edit screen is started with 101, and its result is applied only when it comes back with
	 * 102 under that request.
	 */
	private static int REQUEST_CODE = 101;
	private static int RESULT_CODE = 102;
	
	private ServiceBean bean;
	/**
	 * Index of this service in the account's service list, -1 when the extra is missing;
	 * onActivityResult writes the edited service back at this index.
	 */
	private int position = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicedes);
		// Binds the annotated list_info field; it must run before initView, which uses it.
		ViewUtils.inject(this);
		position = getIntent().getExtras().getInt("position",-1);
		bean = (ServiceBean) getIntent().getSerializableExtra("bean");
		initView();
	}

	@Override
	public void handleClickEvent(View view) {

		switch(view.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.oper_txt:
			// The current bean, including any earlier edit, is what the edit screen starts from.
			Intent intent = new Intent(this,ModifyServiceActivity.class);
			intent.putExtra("service_bean", bean);
			startActivityForResult(intent, REQUEST_CODE);

			break;
		}
	}

	@Override
	public void initView() {
		initTitleBar();
		setOperTxtVisible(View.VISIBLE);
		setOperTxt("编辑");
		adapter = new SelfCAdapter(this);
		list_info.setAdapter(adapter);
		list_info.setOnItemClickListener(listener);
		titleTxt.setText("服务描述");

		// initData runs last, after the adapter exists, because getCompanyInfo hands the rows to
		// it.
		initData();
	}

	@Override
	public void initData() {
			getCompanyInfo();
	}

	public void getCompanyInfo(){
		// contents and modifiable are both cleared on refresh, so each keeps one entry per row.
		contents.clear();
		contents.add(bean.getServiceName());
		String service_type_1 = getString(R.string.service_type_1);
		String service_type_2 = getString(R.string.service_type_2);
		String service_type_3 = getString(R.string.service_type_3);
		// The type codes combine like bit flags: 1, 2 and 4 each select one label, and their sums
		// select several joined with slashes. For example 5 = 1 + 4 gives label 1/label 3. Values
		// outside 1 to 7 add no type entry.
		if(bean.getServiceType() == 1){
			contents.add(service_type_1);
		}else if(bean.getServiceType() == 2){
			contents.add(service_type_2);
		}else if(bean.getServiceType() == 4){
			contents.add(service_type_3);
		}else if(bean.getServiceType() == 3){
			contents.add(String.format("%s/%s", service_type_1,service_type_2));
		}else if(bean.getServiceType() == 5){
			contents.add(String.format("%s/%s", service_type_1,service_type_3));
		}else if(bean.getServiceType() == 6){
			contents.add(String.format("%s/%s", service_type_2,service_type_3));
		}else if(bean.getServiceType() == 7){
			contents.add(String.format("%s/%s/%s", service_type_1,service_type_2,service_type_3));
		}
		
		contents.add(bean.getDescription());
		// Labels come from a string array and are matched to contents by index.
		names = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.self_service_items)));
		modifiable.clear();
		// Each of the three rows is flagged false.
		modifiable.add(false);
		modifiable.add(false);
		modifiable.add(false);
		adapter.setType(modifiable);
		adapter.setData(contents,names);
	}
	
	private OnItemClickListener listener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(ServiceDesActivity.this,ItemDetailActivity.class);
			intent.putExtra("title", names.get(position));
			intent.putExtra("content", contents.get(position));
			startActivity(intent);
		}
	
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_CODE && resultCode==RESULT_CODE){
			// The edited bean comes back under the same service_bean key that was used to send it.
			ServiceBean service = (ServiceBean) data.getExtras().getSerializable("service_bean");
			bean = service;
			getCompanyInfo();
			// Makes the list redraw with the rebuilt rows.
			adapter.notifyDataSetChanged();
		
			ServerBean server = LekuAccountManager.getInstace().getAccount();
 
			// The shared account's service at the original index is replaced, and the account is
			// then stored again by deleting and re-adding it.
			server.getServices().set(position, service);

			
			LekuAccountManager.getInstace().delAccount();
			LekuAccountManager.getInstace().addAccount(server);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
