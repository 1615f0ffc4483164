/*
 * Lists the category names of search results passed in the "result" intent extra and opens a
 * screen based on the tapped item's type. Type 0 opens SelIndustryDetailActivity with the refId as
 * categoryId. Any other type opens PostRequirementActivity2 with the refId as jobId and the
 * category as jobName. dataList holds the names in the same order as result, so list positions map
 * straight back to beans.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.SearchRsAdapter;
import com.evrovex.thumbtack.bean.IndustryCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索产业结果界面
 */
public class SearchIndustryResultActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/** 列表 */
	private ListView listview;
	/** 数据 */
	private List<IndustryCategoryBean> result;
	/** 数据2 */
	private List<String> dataList = new ArrayList<String>();
	/** 适配器 */
	private SearchRsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_search_industry);
		initTitleBar();
		setTitle(R.string.search_indestry);
		// The extra is cast without a check; if it is absent, dataList stays empty and the list
		// shows nothing.
		result = (List<IndustryCategoryBean>) getIntent().getSerializableExtra("result");
		if (result != null) {
			for (IndustryCategoryBean bean : result) {
				dataList.add(bean.getCategory());
			}
		}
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes result directly because dataList was built from it in the same order;
		// with a null result the list is empty, so no click arrives.
		IndustryCategoryBean bean = result.get(position);
		if (bean.getType() == 0) {
			Intent i = new Intent(this, SelIndustryDetailActivity.class);
			i.putExtra("categoryId", bean.getRefId());
			startActivity(i);
		} else {
			Intent i = new Intent(this, PostRequirementActivity2.class);
			i.putExtra("jobId", bean.getRefId());
			i.putExtra("jobName", bean.getCategory());
			startActivity(i);
		} 
	}

}
