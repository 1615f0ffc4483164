/*
 * Lists the jobs in one category and hands the tapped job to PostRequirementActivity2. initData
 * reads categoryId from the intent, and loadCategoryJob posts it with the session. The inline
 * listener closes the progress dialog opened before the request, then replaces dataList, which
 * IndustryJobAdapter shares.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.IndustryJobAdapter;
import com.evrovex.thumbtack.bean.IndustryJobBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.IndustryJobResponse;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业具体的二级列表
 * 
 */
public class SelIndustryDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private AutoLoadMoreListView listView;
	private long categoryId;// 分类ID
	private long jobId = 1;// 工作ID
	private List<IndustryJobBean> dataList = new ArrayList<IndustryJobBean>();
	private IndustryJobAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sel_industry_detail);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.requirement_post);
		listView = (AutoLoadMoreListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new IndustryJobAdapter(this, dataList);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void initData() {
		// Without a categoryId extra, the value -1 is sent to the server unchanged.
		categoryId = getIntent().getLongExtra("categoryId", -1);
		loadCategoryJob();
	}
	
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	private void loadCategoryJob() {
		showProgressDialog(R.string.loading_tips);
		String url = ProtocolConstant.PROTOCOL_CATEGORY_JOB;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("session", getSession());
			jsonObj.put("categoryId", categoryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String reqJson = jsonObj.toString();
		CustomJsonRequest<IndustryJobResponse> request = new CustomJsonRequest<IndustryJobResponse>(Method.POST, url, reqJson, IndustryJobResponse.class, new Response.Listener<IndustryJobResponse>() {
			@Override
			public void onResponse(IndustryJobResponse resp) {
				closeProgressDialog();
				if(resp.isRespSuccessful()) {
					List<IndustryJobBean> list = resp.getResult();
					// A null or empty list shows a tip and keeps the current rows; on the first
					// load the list therefore stays empty.
					if(list != null && !list.isEmpty()) {
						dataList.clear();
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						showTipsMsg("该行业下没有小分类");
					}
				} else {
					showTipsMsg(resp.getErrorMessage());
				}
			}
		}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by one before indexing, as in SelIndustryActivity, so position 1
		// maps to index 0. The job's id and name are both passed on.
		IndustryJobBean bean = dataList.get(position-1);
		System.out.println(bean.getId()+"_"+bean.getName());
		Intent i = new Intent(this, PostRequirementActivity2.class);
		i.putExtra("jobId", bean.getId());
		i.putExtra("jobName", bean.getName());
		startActivity(i);
	}
}
