/*
 * Shows a selectable city list and saves the chosen city's id and display name in preferences.
 * initView seeds the list with one preselected city, so a row is visible before loadCity's POST
 * returns. A successful, non-empty reply replaces the list and marks the entry that matches the
 * current city id. Going back, by the title button or the system key, returns to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.CityAdapter;
import com.evrovex.thumbtack.bean.CityBean;
import com.evrovex.thumbtack.constant.CityConstant;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.CityResponse;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity implements Response.Listener<CityResponse>, AdapterView.OnItemClickListener{
	
	private ListView listview;
	private CityAdapter adapter;
	
	private ArrayList<CityBean> dataList = new ArrayList<CityBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city_select);
		
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.city_select);
		
		// This placeholder is replaced only when the server sends a non-empty list. On failure or
		// an empty list it stays as the only entry.
		CityBean cityBean = new CityBean();
		cityBean.setId(CityConstant.CITY_SZ_ID);
		cityBean.setName("深圳");
		cityBean.setDisplayName("深圳市");
		cityBean.setSelected(true);
		dataList.add(cityBean);
		
		listview = (ListView)findViewById(R.id.listview);
		
		View headerView = LayoutInflater.from(this).inflate(R.layout.city_header, null);
		// Header and footer are added before setAdapter and cannot be selected. Because of the
		// header, onItemClick subtracts one from the position.
		listview.addHeaderView(headerView, null, false);
		
		View footerView = LayoutInflater.from(this).inflate(R.layout.city_footer, null);
		listview.addFooterView(footerView, null, false);
		
		adapter = new CityAdapter(this, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		loadCity();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			gotoMainActivity();
			break;
		}
	}
	
	public void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void loadCity() {
		showProgressDialog(R.string.loading_tips);
		
		String url = ProtocolConstant.PROTOCOL_CITY_LIST;
		CustomJsonRequest<CityResponse> request = new CustomJsonRequest<CityResponse>(Method.POST, url, "", CityResponse.class, this, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onResponse(CityResponse response) {
		closeProgressDialog();
		if (response.isRespSuccessful()) {
			List<CityBean> list = response.getResult();
			if (list != null && !list.isEmpty()) {
				for (CityBean bean : list) {
					// The loop stops at the first bean whose id equals the current city id. If
					// none matches, no entry gets marked.
					if (bean.getId() == CityConstant.getCurCityId()) {
						bean.setSelected(true);
						break;
					}
				}
				
				dataList.clear();
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表有一个头部视图，位置需减一
		adapter.setSelectedPos(position - 1);
		
		// Tapping the first data row (position 1) saves the id and display name of
		// dataList.get(0).
		PreferenceUtils.saveIntVal("city_id", dataList.get(position-1).getId());
		PreferenceUtils.saveStringVal("city_name", dataList.get(position-1).getDisplayName());
	}
	
	@Override
	public void onBackPressed() {
		gotoMainActivity();
		
		super.onBackPressed();
	}
}
