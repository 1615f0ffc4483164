/*
 * Lists the reviews for a service provider, optionally narrowed to one job, in pages of 20 with
 * pull-to-refresh and load-more. The spUserId and jobId extras are read once in onCreate and
 * reused for every request. index_page is the shared page cursor: initData and onRefresh reset it
 * to 1, and the response handler advances it only when a full page arrives. Page 1 replaces
 * results and later pages append to it. showTipsView shows the empty-state block whenever results
 * is null or empty.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.CommentAdapter;
import com.evrovex.thumbtack.bean.CommentBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.exception.NetWorkException;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.response.CommentsResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends BaseActivity implements AutoLoadMoreListView.IXListViewListener{

	@ViewInject(R.id.comment_list)
	private AutoLoadMoreListView comment_list;

	@ViewInject(R.id.tips_block)
	private View tipsBlockView;
	
	private CommentAdapter mAdapter;

	private static final int PAGE_SIZE = 20;

	private long spUserId;
	
	private long jobId;

	private int index_page = 1;

	private Gson gson = new Gson();
	
	private ArrayList<CommentBean> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);
		// When an extra is absent it reads as -1. For jobId, any value not above zero leaves the
		// job filter out of the request.
		spUserId = getIntent().getLongExtra("spUserId", -1);
		jobId = getIntent().getLongExtra("jobId", -1);
		initView();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		initTitleBar();
		mAdapter = new CommentAdapter(this,null);
		comment_list.setAdapter(mAdapter);
		// Load-more starts disabled and is switched on only after a page comes back full.
		comment_list.setPullLoadEnable(false);
		comment_list.setPullRefreshEnable(true);
		comment_list.setXListViewListener(this);
		initData();
	}

	@Override
	public void initData() {
		titleTxt.setText("评价");
		index_page = 1;
		getComments(spUserId, jobId);
	}
	
	@Override
	public void onRefresh() {
		index_page = 1;
		getComments(spUserId, jobId);
	}

	@Override
	public void onLoadMore() {
		// 页码在上一次请求成功后已经递增
		getComments(spUserId, jobId);
	}
	public void showTipsView() {
		if (results == null || results.size() == 0) {
			tipsBlockView.setVisibility(View.VISIBLE);
		} else {
			tipsBlockView.setVisibility(View.GONE);
		}
	}
	private void getComments(long spUserId,long jobId){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("spUserId", spUserId);
		if (jobId>0) {
			map.put("jobId", jobId);
		}
		map.put("session", LekuAccountManager.getInstace().getToken());
		map.put("page", index_page);
		map.put("pageSize", PAGE_SIZE);
		
		CustomJsonRequest<CommentsResponse> request = new CustomJsonRequest<CommentsResponse>(Method.POST, ProtocolConstant.PROTOCOL_C_GET_EVAL_LIST, gson.toJson(map), CommentsResponse.class, new Listener<CommentsResponse>() {
			@Override
			public void onResponse(CommentsResponse response) {
				closeProgressDialog();
				comment_list.stopRefresh();
				comment_list.stopLoadMore();
				if (response != null && response.getResult() != null) {
					// index_page is read when the reply arrives, not when the request was built. A
					// refresh that resets it in between changes which branch runs.
					if (index_page == 1) {
						comment_list.stopRefresh();
						results = response.getResult();
					} else {
						comment_list.stopLoadMore();
						results.addAll(response.getResult());
					}
					// With 45 comments the pages hold 20, 20 and 5. After each of the first two
					// pages the counter goes 1→2→3 and load-more stays on. The 5-item page turns
					// load-more off without advancing the counter. With exactly 20 comments
					// load-more stays on once, and the next reply, if it holds fewer than 20
					// items, turns it off.
					if (response.getResult().size() >= PAGE_SIZE) {
						comment_list.setPullLoadEnable(true);
						index_page++;
					} else {
						comment_list.setPullLoadEnable(false);
					}
					mAdapter.setDataList(results);
				} else {
					comment_list.stopRefresh();
					comment_list.stopLoadMore();
					comment_list.setPullLoadEnable(false);
				}
				showTipsView();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				comment_list.stopRefresh();
				comment_list.stopLoadMore();
				closeProgressDialog();
				if (error != null && error instanceof NetWorkException) {
					((NetWorkException) error).showTips(CommentActivity.this);
				} else {
					showTipsMsg(getString(R.string.network_error));
				}
				showTipsView();
			}
		});
		
		// When addRequst returns false, the progress dialog and both list indicators are stopped
		// directly here.
		if (!addRequst(request)) {
			closeProgressDialog();
			comment_list.stopRefresh();
			comment_list.stopLoadMore();
		}

	}

}
