/*
 * Lists the collections saved for the logged-in account: initData queries the local collection
 * table through SQLiteUtils for rows whose accountId matches the current account, ordered by _id,
 * and hands them to a CollectionAdapter. initView attaches the empty view before initData sets the
 * adapter, so a query with no rows shows the empty state.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.CollectionAdapter;
import com.evrovex.thumbtack.bean.CollectionBean;
import com.evrovex.thumbtack.db.LekuDataBase;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏。列出当前账号在服务商详情里收藏的服务商（存于本地的收藏表），没有收藏时显示空状态。
 */
public class CollectionActivity extends BaseActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle("我的收藏");
		listView = (ListView) findViewById(R.id.collection_list);
		listView.setEmptyView(findViewById(R.id.empty_view));
	}

	@Override
	public void initData() {
		List<CollectionBean> collections = new ArrayList<CollectionBean>();
		// Each returned row is cast to CollectionBean, the class passed to the query, before it is
		// added to the adapter's list.
		for (Object row : SQLiteUtils.getInstance(this).query(LekuDataBase.COLLECTION_TAB, CollectionBean.class,
				"accountId=?", new String[] { LekuAccountManager.getInstace().getAccountIdString() }, "_id")) {
			collections.add((CollectionBean) row);
		}
		listView.setAdapter(new CollectionAdapter(this, collections));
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
