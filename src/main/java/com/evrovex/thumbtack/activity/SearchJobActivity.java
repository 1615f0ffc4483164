/*
 * Turns typed text into keyword suggestions, then into an industry or job screen to open. Each
 * edit of the search box posts the trimmed text and the current city to the suggest endpoint.
 * onResponse rewrites dataList, which the adapter shares, so the rows show the latest reply.
 * Tapping a row posts that row's text to the job-search endpoint, and the separate listener picks
 * the next screen from how many industries come back.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.SearchRsAdapter;
import com.evrovex.thumbtack.bean.IndustryCategoryBean;
import com.evrovex.thumbtack.constant.CityConstant;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.SearchIndustryResponse;
import com.evrovex.thumbtack.response.SearchKeySuggestResponse;
import com.evrovex.thumbtack.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索使用
 * 
 */
public class SearchJobActivity extends BaseActivity implements Response.Listener<SearchKeySuggestResponse>, TextWatcher, AdapterView.OnItemClickListener {
	
	private EditText mEditText;
	private ListView listview;
	private SearchRsAdapter adapter;
	/**
	 * Backing list handed to SearchRsAdapter by reference; every change here is followed by
	 * notifyDataSetChanged so the rows redraw.
	 */
	private List<String> dataList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.act_search_job);
		initTitleBar();
		setTitle(R.string.search);
		mEditText = (EditText) this.findViewById(R.id.search_edittext);
		// The activity is its own watcher, and only afterTextChanged does any work.
		mEditText.addTextChangedListener(this);
		mEditText.requestFocus();
		
		listview = (ListView) findViewById(R.id.listview);
		adapter = new SearchRsAdapter(this, dataList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	@Override
	public void initData() {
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
	public void afterTextChanged(Editable s) {
		// An empty box clears the rows without a request. A box holding only spaces is not empty
		// here, so it sends a request whose trimmed key is an empty string.
		if (s.length() <= 0) {
			dataList.clear();
			adapter.notifyDataSetChanged();
		} else {
			String keyword = s.toString().trim();
			searchJob(keyword);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Sends one POST per call, so typing "abc" sends three requests, for "a", "ab" and "abc", and
	 * each reply lands in onResponse. A JSONException is only printed, and the body is sent
	 * without the missing field.
	 */
	private void searchJob(String keyword) {
		String url = ProtocolConstant.PROTOCOL_SEARCH_SUGGEST;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("key", keyword);
			jsonObj.put("cityId", CityConstant.getCurCityId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		CustomJsonRequest<SearchKeySuggestResponse> request = new CustomJsonRequest<SearchKeySuggestResponse>(Method.POST, url, requestBody, SearchKeySuggestResponse.class, this, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 点击列表中某一项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row text, whether a server suggestion or the echoed keyword, becomes the search
		// keywords.
		String keywords = dataList.get(position);
		loadIndustry(keywords);
	}

	@Override
	public void onResponse(SearchKeySuggestResponse resp) {
		if(resp.isRespSuccessful()) {
			List<String> list = resp.getResult().getSuggestions();
			// With no suggestions, the trimmed box text becomes the only row, so the user can
			// still search exactly what was typed; e.g. typing "pipe" with no matches shows one
			// row, "pipe".
			if(list != null && !list.isEmpty()) {
				dataList.clear();
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				dataList.clear();
				String keywords = mEditText.getText().toString().trim();
				dataList.add(keywords);
				adapter.notifyDataSetChanged();
			}
		} else {
			LogUtil.printOutInfo("Search suggest Failure>>>");
		}
	}
	

	/**
	 * Opens a progress dialog that the listener below closes when a response arrives; the body
	 * carries the keywords and the current city id.
	 */
	private void loadIndustry(String keywords) {
		String url = ProtocolConstant.PROTOCOL_JOB_SEARCH;
		JSONObject jsonObj = new JSONObject();
		showProgressDialog("查询对应的行业");
		try {
			jsonObj.put("keywords", keywords);
			jsonObj.put("cityId", CityConstant.getCurCityId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		CustomJsonRequest<SearchIndustryResponse> request = new CustomJsonRequest<SearchIndustryResponse>(Method.POST, url, requestBody, SearchIndustryResponse.class, listener, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}
	private Response.Listener<SearchIndustryResponse> listener = new Response.Listener<SearchIndustryResponse>() {
		@Override
		public void onResponse(SearchIndustryResponse resp) {
			closeProgressDialog();
			if(resp.isRespSuccessful()) {
				// A null or empty result shows a tip and stays on this screen.
				if(resp.getResult() != null && resp.getResult().size() > 0) {
					// One match opens its screen directly. Type 0 treats refId as a category and
					// opens SelIndustryDetailActivity; any other type treats refId as a job for
					// PostRequirementActivity2, with the category name passed as jobName.
					if(resp.getResult().size() == 1) {
						IndustryCategoryBean bean = resp.getResult().get(0);
						if(bean.getType() == 0) {
							Intent i = new Intent(SearchJobActivity.this, SelIndustryDetailActivity.class);
							i.putExtra("categoryId", bean.getRefId());
							startActivity(i);
						} else {
							Intent i = new Intent(SearchJobActivity.this, PostRequirementActivity2.class);
							i.putExtra("jobId", bean.getRefId());
							i.putExtra("jobName", bean.getCategory());
							startActivity(i);
						}
					} else {
						// Several matches are passed whole as a Serializable extra, so the list
						// object must be serializable at runtime. This branch finishes this
						// screen, while the single-match branch leaves it on the back stack.
						Intent intent = new Intent(SearchJobActivity.this, SearchIndustryResultActivity.class);
						intent.putExtra("result", (Serializable) resp.getResult());
						startActivity(intent);
						finish();
					}
				} else {
					showTipsMsg("抱歉，没收到对应的行业");
				}
			} else {
				showTipsMsg(resp.getErrorMessage());
			}
		}
	};
}
