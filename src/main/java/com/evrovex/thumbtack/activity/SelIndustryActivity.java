/*
 * Shows a list of industry categories and opens the detail screen for the one tapped. initData
 * reads the "keywords" extra. When it is empty, the categories for the current city are requested,
 * and the anonymous listener fills dataList, which CategoryAdapter shares. Otherwise a keyword
 * search is posted and handled by onResponse. onCreate sets the layout before initView, so
 * findViewById can find the list.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.CategoryAdapter;
import com.evrovex.thumbtack.bean.CategoryBean;
import com.evrovex.thumbtack.constant.CityConstant;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.CategoryResponse;
import com.evrovex.thumbtack.response.SearchIndustryResponse;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条行业大类
 * 
 */
public class SelIndustryActivity extends BaseActivity implements Response.Listener<SearchIndustryResponse>, AdapterView.OnItemClickListener {
	
	private AutoLoadMoreListView listView;
	/**
	 * Holds the id of the last tapped category; onItemClick sets it just before sending it on.
	 */
	private long categoryId;// 分类ID
	private List<CategoryBean> dataList = new ArrayList<CategoryBean>();
	private CategoryAdapter adapter;
	private String keywords;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sel_industry);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.requirement_post);
		listView = (AutoLoadMoreListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// Paging and pull-to-refresh are both off, so the rows come only from the single load
		// started in initData.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new CategoryAdapter(this, dataList);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void initData() {
		keywords = getIntent().getStringExtra("keywords");
		// The branch depends only on whether the keywords extra is empty.
		if(isStringEmpty(keywords)) {
			loadRootIndustry();
		} else {
			loadIndustry(keywords);
		}
	}
	
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * Posts only the keywords, with no session or city id, and shows no progress dialog; the reply
	 * goes to this activity's onResponse.
	 */
	private void loadIndustry(String keywords) {
		String url = ProtocolConstant.PROTOCOL_JOB_SEARCH;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("keywords", keywords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		CustomJsonRequest<SearchIndustryResponse> request = new CustomJsonRequest<SearchIndustryResponse>(Method.POST, url, requestBody, SearchIndustryResponse.class, this, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onResponse(SearchIndustryResponse resp) {
		if(resp.isRespSuccessful()) {
			System.out.println("###>>>>>>>>>>>>>");
		}
	}




	private Response.Listener<CategoryResponse> listener = new Response.Listener<CategoryResponse>() {
		@Override
		public void onResponse(CategoryResponse resp) {
			// Closing the dialog first means it is closed on success and on every failure path
			// below.
			closeProgressDialog();
			if(resp.isRespSuccessful()) {
				CategoryResponse.CategorySet result = resp.getResult();
				if(result != null) {
					List<CategoryBean> list = result.getCategories();
					// A null category set and an empty category list show the same failure tip and
					// leave the current rows unchanged.
					if(list != null && !list.isEmpty()) {
						dataList.clear();
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						showTipsMsg("获取行业数据失败");
					}
				} else {
					showTipsMsg("获取行业数据失败");
				}
			} else {
				showTipsMsg(resp.getErrorMessage());
			}
		}
	};

	private void loadRootIndustry() {
		showProgressDialog(R.string.loading_tips);
		String url = ProtocolConstant.PROTOCOL_CATEGORY_INDUSTRY;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("session", getSession());
			jsonObj.put("rootId", -1);
			jsonObj.put("cityId", CityConstant.getCurCityId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		CustomJsonRequest<CategoryResponse> request = new CustomJsonRequest<CategoryResponse>(Method.POST, url, requestBody, CategoryResponse.class, listener, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is reduced by one before indexing dataList, so position 1 maps to
		// index 0. The id is passed to SelIndustryDetailActivity as categoryId.
		this.categoryId = dataList.get(position-1).getId();
		Intent i = new Intent(this, SelIndustryDetailActivity.class);
		i.putExtra("categoryId", this.categoryId);
		startActivity(i);
	}
	
}
