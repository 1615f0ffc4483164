/*
 * Shows a read-only title and body taken from the Intent extras "title" and "content"; initView
 * must run first so contentTxt is bound before initData sets the text.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

/**
 * 条目详情（只读）：标题栏显示 "title"，正文显示 "content"（为空时显示空白）
 */
public class ItemDetailActivity extends BaseActivity {
	private TextView contentTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitleBar();
		contentTxt = (TextView) findViewById(R.id.detail_content);
	}

	@Override
	public void initData() {
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		// A missing title extra becomes an empty string rather than null, the same as the content.
		setTitle(title == null ? "" : title);
		contentTxt.setText(content == null ? "" : content);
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
