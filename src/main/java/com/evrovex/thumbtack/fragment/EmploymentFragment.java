/*
 * Shows a paged list of DemandBean items fetched by POST, opens a detail screen when one is
 * tapped, and posts a completion for an item when the adapter calls back. onActivityCreated wires
 * the adapter and listener and loads page 1. onRefresh and refreshPage reset to page 1, onLoadMore
 * advances index_page, and all three go through receiveRequirements. Its response callback
 * replaces results for page 1 and appends for later pages, then enables load-more only when a full
 * page came back. index_page is the shared state that the error paths roll back.
 */
package com.evrovex.thumbtack.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.DemandDetailsActivity;
import com.evrovex.thumbtack.adapter.DemandAdapter;
import com.evrovex.thumbtack.bean.DemandBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.exception.NetWorkException;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.JsonObjectRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.response.DemandsResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 需求
 */
public class EmploymentFragment extends BaseFragment implements
		AutoLoadMoreListView.IXListViewListener, DemandAdapter.BackListener {

	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null until that call has run;
	 * onActivityCreated depends on that order.
	 */
	@ViewInject(R.id.employ_list)
	private AutoLoadMoreListView listView;

	private DemandAdapter mAdapter;

	/**
	 * Raised by onLoadMore, reset to 1 by onRefresh and refreshPage, and lowered by one on
	 * failure, but rollbacks never take it below 1.
	 */
	private int index_page = 1;// 当前加载的页数

	private static final int PAGE_SIZE = 20;// 每页显示的个数

	/**
	 * Holds the items of every loaded page; the page-1 response replaces it, later pages extend
	 * it, and the whole list goes to the adapter each time.
	 */
	private ArrayList<DemandBean> results;

	/**
	 * Sent unchanged as the statuses filter in every list request.
	 */
	private int[] statuses = {100, 200};

	/**
	 * Sent unchanged as the bidStatuses filter in every list request.
	 */
	private int[] bidStatuses = {40, 200};

	private Gson gson = new Gson();

	@OnItemClick(value = R.id.employ_list)
	public void onItemDemand(AdapterView<?> parent, View view, int position, long id) {
		// The adapter backs the AdapterView, so the row's item is a DemandBean; putting it in an
		// Intent extra requires DemandBean to be Serializable or Parcelable.
		DemandBean bean = (DemandBean) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("bean", bean);
		intent.setClass(getActivity(), DemandDetailsActivity.class);
		startActivity(intent);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new DemandAdapter(getActivity(), 0);
		listView.setAdapter(mAdapter);
		// Load-more stays off until a response shows that a full page exists.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		mAdapter.setListener(this);
		// Either callback of receiveRequirements closes this dialog, or its own check does when
		// the request is not queued.
		showProgressDialog("正在获取最新需求");
		receiveRequirements("", "", index_page, PAGE_SIZE);
	}

	/* <AutoLoadMoreListView.IXListViewListener> */
	public void onRefresh() {
		// Page 1 makes the response replace the list instead of appending to it.
		index_page = 1;
		receiveRequirements("", "", index_page, PAGE_SIZE);
	}

	public void onLoadMore() {
		// The page is advanced before the request is sent. A failed load-more rolls it back, so
		// the next attempt asks for the same page.
		index_page++;
		receiveRequirements("", "", index_page, PAGE_SIZE);
	}

	@Override
	public void handleClickEvent(View v) {

	}

	/**
	 * DemandAdapter calls this through BackListener to post the completion for the item at index.
	 */
	public void back(DemandBean bean, int index) {
		completeReq(bean, index);
	}

	public void cancel(long requirementId, int index) {

	}

	@Override
	public void refreshPage(Object data) {
		super.refreshPage(data);
		// Only a ProgressBar argument triggers a reload; null or any other data only reaches the
		// base class. The bar is kept in progressbar so that both callbacks can hide it.
		if (data != null && data instanceof ProgressBar) {
			progressbar = (ProgressBar) data;
			progressbar.setVisibility(View.VISIBLE);
			index_page = 1;
			receiveRequirements("", "", index_page, PAGE_SIZE);
		}
	}

	/**
	 * The page parameter is sent to the server, and onResponse checks it to decide whether to
	 * replace or append, so each response is placed by the page it answers.
	 */
	public void receiveRequirements(String startTime, String endTime, final int page, final int pageSize) {
		// Empty start and end times are sent as given, and the session token is read from
		// LekuAccountManager when the request is built.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statuses", statuses);
		map.put("bidStatuses", bidStatuses);
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("session", LekuAccountManager.getInstace().getToken());
		map.put("page", page);
		map.put("pageSize", pageSize);
		// Gson serializes the map into the JSON body, with statuses and bidStatuses as arrays and
		// page and pageSize as numbers.
		JsonObjectRequest<DemandsResponse> request = new JsonObjectRequest<DemandsResponse>(Request.Method.POST,
				ProtocolConstant.PROTOCOL_GET_SP_REQ_LIST,
				gson.toJson(map), DemandsResponse.class,
				new Response.Listener<DemandsResponse>() {

					public void onResponse(DemandsResponse resp) {
						closeProgressDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
						if (progressbar != null) {
							progressbar.setVisibility(View.GONE);
						}
						if (resp != null && resp.getResults() != null) {
							if (page == 1) {
								listView.stopRefresh();
								results = resp.getResults();
							} else {
								listView.stopLoadMore();
								results.addAll(resp.getResults());
							}
							// Example: with PAGE_SIZE 20, a page of 20 items enables load-more,
							// while a page of 7 disables it because a short page means nothing is
							// left.
							if (resp.getResults().size() >= PAGE_SIZE) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							// setData gets the whole accumulated list, not only the new page.
							mAdapter.setData(results);
						} else {
							// A null response or null results stops both indicators and disables
							// load-more, and the list stays as it was.
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.setPullLoadEnable(false);
						}
					}
				}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				listView.stopRefresh();
				listView.stopLoadMore();
				// Example: load-more raised index_page from 2 to 3; on failure it goes back to 2,
				// so the next pull asks for page 3 again. A failed page 1 stays at 1.
				if (index_page > 1) {
					index_page--;
				}
				closeProgressDialog();
				if (progressbar != null) {
					progressbar.setVisibility(View.GONE);
				}
				// A NetWorkException shows its own tips; any other error, including null, goes to
				// showNetWorkError.
				if (error != null && error instanceof NetWorkException) {
					((NetWorkException) error).showTips(getActivity());
				} else {
					showNetWorkError(error);
				}
			}
		});
		// When the request is not queued, the spinner is cleared and a raised page rolled back
		// here, because neither callback will run.
		if (!addRequst(request)) {
			if (index_page > 1) {
				index_page--;
			}
			closeProgressDialog();
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_employ, container, false);
	}

	/**
	 * Posts the requirement id with the session token. On success, the row at index is set to
	 * status 200 in the adapter and the list is not reloaded.
	 */
	private void completeReq(DemandBean bean, final int index) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("session", LekuAccountManager.getInstace().getToken());
		map.put("requirementId", bean.getId());
		showProgressDialog("正在确认中");
		CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST,
				ProtocolConstant.PROTOCOL_GET_SP_COMPLETE_REQ, new JSONObject(map).toString(),
				BaseResp.class, new Response.Listener<BaseResp>() {

			public void onResponse(BaseResp resp) {
				closeProgressDialog();
				if (resp.isRespSuccessful()) {
					showTipsMsg("确认成功");
					mAdapter.setStatus(index, 200, "");
				} else {
					showTipsMsg(resp.getErrorMessage());
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
				showNetWorkError(error);
			}
		});
		// This request goes straight to the shared queue rather than through addRequst, so it has
		// no not-queued branch.
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = initView(inflater, container);
		// Injection must run on the inflated view before onActivityCreated uses listView.
		ViewUtils.inject(this, view);
		return view;
	}

}
