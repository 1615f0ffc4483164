/*
 * Shows the static agreement layout under the 用户协议 title; it loads no data, so onCreate never
 * calls initData and only the back button is handled.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.view.View;

import com.evrovex.thumbtack.R;

/**
 * 用户注册协议（只读），由注册界面的"标签协议"打开
 */
public class ContractActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		initView();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle("用户协议");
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
