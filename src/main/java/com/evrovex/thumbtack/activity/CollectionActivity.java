package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrovex.thumbtack.R;

/**
 * 我的收藏。收藏没有任何接口或本地存储，所以列表始终为空，显示空状态。
 */
public class CollectionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initView();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle("我的收藏");
		ListView listView = (ListView) findViewById(R.id.collection_list);
		listView.setEmptyView(findViewById(R.id.empty_view));
	}

	@Override
	public void initData() {
	}

	@Override
	public void handleClickEvent(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
