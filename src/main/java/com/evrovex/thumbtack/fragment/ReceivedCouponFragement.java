/*
 * Lists the coupons received by the logged-in account page by page from one POST endpoint, and
 * shows unsettled and settled totals from a second statistics endpoint. Every load goes through
 * receiptCoupon, which queues the statistics request and then the page request. pageIndex decides
 * whether a page replaces the rows (page 1) or is appended to them, and isLoading stops refresh
 * and load-more from starting a second load while one is running. The month menu sets
 * requstStartTime and requstEndTime, which every later load sends. Tapping a row opens
 * DemandDetailsActivity with the coupon's requirement id.
 */
package com.evrovex.thumbtack.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.DemandDetailsActivity;
import com.evrovex.thumbtack.adapter.ReceivedCouponAdapter;
import com.evrovex.thumbtack.bean.ReceiptCoupon;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.exception.NetWorkException;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.response.ReceiptCouponResponse;
import com.evrovex.thumbtack.response.StatReceiptCouponResponse;
import com.evrovex.thumbtack.utils.DateTimeUtil;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.PopupMenuUtil;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReceivedCouponFragement extends BaseFragment implements AutoLoadMoreListView.IXListViewListener, AdapterView.OnItemClickListener{
	/**
	 * This value is sent as "page". It starts at 1, onLoadMore raises it, and refresh, refreshPage
	 * and a month choice reset it to 1.
	 */
	private  int pageIndex=1;
	/**
	 * This many rows are asked for per page; a page that returns at least this many rows turns
	 * load-more on.
	 */
	private  int pageSize=20;
	private int type;
	private  int isValid;
	private AutoLoadMoreListView listView;
	private View emptyView;
	/**
	 * True from the start of a load until the page request answers, fails, or cannot be queued.
	 */
	private boolean isLoading;
	private Gson gson=new Gson();
	private ReceivedCouponAdapter adapter;
	private ArrayList<ReceiptCoupon> lists=new ArrayList<ReceiptCoupon>();
	/**
	 * showSortMonthMenu builds this once: index 0 is "全部" and indexes 1 to 6 are month labels.
	 * sortDate holds the matching year-month strings at the same indexes, and its index 0 stays
	 * null.
	 */
	private String [] menuTxt;
	private  String[] sortDate=new String[7];
	/**
	 * Both stay null until a month is picked and become null again for "全部"; a null or empty value
	 * is left out of the request body.
	 */
	private String requstStartTime,requstEndTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle. Without a "type" key, type is 0
		// and isValid is 1; type 1 gives isValid 0.
		type = getArguments().getInt("type",0);
		isValid=1-type;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_coupon,container, false);
		emptyView=contentView.findViewById(R.id.empty_view);
		listView=(AutoLoadMoreListView) contentView.findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// The starting label "全部" matches the first item of the month menu.
		adapter=new ReceivedCouponAdapter(getActivity(),this,"全部");
		listView.setAdapter(adapter);
		showProgressDialog("正在加载");
		// The request uses the range currently chosen; on first creation both times are null, so
		// no date range is sent.
		receiptCoupon(requstStartTime, requstEndTime);
		return contentView;
	}
	
	@Override
	public void refreshPage(Object data) {
		super.refreshPage(data);
		// As in onRefresh: a request already under way is left to finish, and the list starts
		// again from page 1, which replaces the rows instead of appending to them.
		if (isLoading) {
			return;
		}
		pageIndex = 1;
		receiptCoupon(requstStartTime, requstEndTime);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void statReceiptCoupon(String startTime, String endTime) {
		// The listeners of this request leave isLoading unchanged; the page request that
		// receiptCoupon queues right after is what clears it.
		isLoading=true;
		// The statistics request always sends this fixed status list, whatever the current filter
		// is. Gson writes an int array as a JSON array.
		int[] array = {10, 1};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", array);
		if(!TextUtils.isEmpty(startTime)){
			map.put("startTime", startTime);
		}
		if(!TextUtils.isEmpty(endTime)){
			map.put("endTime", endTime);	
		}
		map.put("session", LekuAccountManager.getInstace().getToken());
		CustomJsonRequest<StatReceiptCouponResponse> request = new CustomJsonRequest<StatReceiptCouponResponse>(
				Request.Method.POST,
				ProtocolConstant.PROTOCOL_STAT_RECEIPT_COUPONS,
				gson.toJson(map), StatReceiptCouponResponse.class,
				new Response.Listener<StatReceiptCouponResponse>() {
					@Override
					public void onResponse(StatReceiptCouponResponse resp) {
						// A null response is ignored. A successful one that has a result passes
						// the unsettled and settled amounts to the adapter, and a failed one shows
						// the server's error message.
						if (null != resp) {
							if (resp.isRespSuccessful()) {
								if (resp.getResult()!=null) {
									adapter.setAll_price(resp.getResult().getAmountOfUnsettled(), resp.getResult().getAmountOfSettled());
								}
							} else {
								showTipsMsg(resp.getErrorMessage());
							}
						}
				}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A NetWorkException shows its own tips; any other error goes to the base
						// class's network-error display.
						if (null != error && error instanceof NetWorkException) {
							((NetWorkException) error).showTips(getActivity());
						} else {
							showNetWorkError(error);
						}
					}
				});
		addRequst(request);
	}
	
	public void receiptCoupon(String startTime, String endTime) {
		// The statistics are requested again on every load, each load-more included, so the totals
		// follow the current date range.
		statReceiptCoupon(startTime, endTime);
		isLoading=true;
		Map<String, Object> map = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(startTime)) {
			map.put("startTime", startTime);
		}
		if (!TextUtils.isEmpty(endTime)) {
			map.put("endTime", endTime);
		}
		map.put("page", pageIndex);
		map.put("pageSize", pageSize);
		map.put("session", LekuAccountManager.getInstace().getToken());
		CustomJsonRequest<ReceiptCouponResponse> request = new CustomJsonRequest<ReceiptCouponResponse>(
				Request.Method.POST,
				ProtocolConstant.PROTOCOL_RECEIPT_COUPONS,
				gson.toJson(map), ReceiptCouponResponse.class,
				new Response.Listener<ReceiptCouponResponse>() {
					@Override
					public void onResponse(ReceiptCouponResponse resp) {
						closeProgressDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
						isLoading = false;
						if (progressbar != null) {
							progressbar.setVisibility(View.GONE);
						}
						if (resp != null && resp.getResult() != null) {
							// An empty first page shows the empty view.
							if (pageIndex == 1) {
								showEmptyView(resp.getResult().isEmpty());
							}
							// Page 1 keeps the returned list itself as lists; later pages add
							// their rows to it.
							if (pageIndex == 1) {
								listView.stopRefresh();
								lists = resp.getResult();
							} else {
								listView.stopLoadMore();
								lists.addAll(resp.getResult());
							}
							// With pageSize 20, a page of 20 rows turns pull-to-load on, while a
							// page of 13 turns it off because no further page is expected.
							if (resp.getResult().size() >= pageSize) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							adapter.setRData(lists);
						} else {
							// A missing result on page 1 shows the empty view, and on any page it
							// turns load-more off.
							if (pageIndex == 1) {
								showEmptyView(true);
							}
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.setPullLoadEnable(false);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						listView.stopRefresh();
						listView.stopLoadMore();
						// A failed later page is asked for again by the next load-more.
						if (pageIndex > 1) {
							pageIndex--;
						}
						closeProgressDialog();
						if (progressbar != null) {
							progressbar.setVisibility(View.GONE);
						}
						if (null != error && error instanceof NetWorkException) {
							((NetWorkException) error).showTips(getActivity());
						} else {
							showNetWorkError(error);
						}
					}
				});
		// If the request is not queued, neither listener runs, so the spinner, the pull states and
		// isLoading are cleared here, and a later page is asked for again by the next load-more.
		if (!addRequst(request)) {
			isLoading = false;
			if (pageIndex > 1) {
				pageIndex--;
			}
			closeProgressDialog();
			listView.stopRefresh();
			listView.stopLoadMore();
		}

	}

	
	public void showEmptyView(boolean isShow) {
		if (isShow) {
			emptyView.setVisibility(View.VISIBLE);
			TextView textView=((TextView) emptyView.findViewById(R.id.tips_txt));
			textView.setText("你目前没有收到对应优惠券");
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			pageIndex=1;
			receiptCoupon(requstStartTime, requstEndTime);
		}else {
			// A refresh during a load only stops the pull animation; the running load is left to
			// finish.
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// The page number is raised before the request; the response handler reads it to
			// choose append over replace, and a failure lowers it again.
			pageIndex++;
			receiptCoupon(requstStartTime, requstEndTime);
		}else {
			// A load-more during a load only stops its indicator and leaves pageIndex unchanged.
			listView.stopLoadMore();
		}
	}
	
	
	private PopupMenu.OnMenuItemClickListener monthMenuListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The item id is used as an index into menuTxt and sortDate, so each menu item's id
			// must equal its position in menuTxt.
			int id = item.getItemId();
			adapter.setMonth(menuTxt[id]);
			// A new month starts again at page one, so its rows replace the ones shown.
			pageIndex = 1;
			// Only a month choice shows the progress dialog; "全部" reloads without it.
			if (menuTxt[id].equals("全部")) {
				requstStartTime = null;
				requstEndTime = null;
				receiptCoupon(requstStartTime, requstEndTime);
			} else {
				// The range covers the whole month: with sortDate[id] "Y-02" and a maximum day of
				// 28, it runs from "Y-02-01" to "Y-02-28".
				requstStartTime=sortDate[id]+"-01";
				int endDay=DateTimeUtil.getMaxDayOfMonth(sortDate[id]);
				requstEndTime=sortDate[id]+"-"+endDay;
				showProgressDialog("正在加载");
				receiptCoupon(requstStartTime, requstEndTime);
			}
			return true;
		}
	};
	
	
	// 显示月份筛选菜单
	public void showSortMonthMenu(View view) {
		// The menu is built only on first opening, so its months stay fixed for the life of the
		// fragment.
		if (menuTxt == null) {
			menuTxt = new String[7];
			menuTxt[0] = "全部";
			int curMonth = DateTimeUtil.getCurrentMonth();
			int curYear = DateTimeUtil.getCurrentYear();
			// Six months are listed newest first, counting back from the current one. With
			// curMonth 3, dif is 3: the first loop fills indexes 1 to 3 with months 03, 02 and 01
			// of this year, and the second loop fills indexes 4 to 6 with 12, 11 and 10 of the
			// year before.
			if (curMonth < 6) {
				int dif = 6 - curMonth;
				for (int i = 0; i < curMonth; i++) {
					// Months below 10 get a leading zero, so each sortDate entry ends in two month
					// digits, which monthMenuListener extends with "-01" and the last day of the
					// month.
					if(curMonth - i < 10){
						menuTxt[i + 1] = curYear + "年" + "0" + (curMonth - i)
								+ "月";					
						sortDate[i+1]=curYear+"-0"+(curMonth-i);
					}else {
						menuTxt[i + 1] = curYear + "年" + (curMonth - i)
								+ "月";						
						sortDate[i+1]=curYear+"-"+(curMonth-i);
					}
				}
				for (int i = 0; i < dif; i++) {
					if(12 - i < 10){
						menuTxt[curMonth + i + 1] = (curYear - 1) + "年" + "0"
								+ (12 - i) + "月";					
						sortDate[curMonth + i + 1]=(curYear - 1)+"-0"+(12-i);
					}else{
						menuTxt[curMonth + i + 1] = (curYear - 1) + "年"
								+ (12 - i) + "月";	
						sortDate[curMonth + i + 1]=(curYear - 1)+"-"+(12-i);
					}
				}
			} else {
				// From month 6 onward all six months fall in the current year; with curMonth 8 the
				// entries run from 08 down to 03.
				for (int i = 0; i < 6; i++) {
					if(curMonth - i < 10){
						menuTxt[i + 1] = curYear + "年" + "0" + (curMonth - i)
								+ "月";					
						sortDate[i+1]=curYear+"-0"+(curMonth-i);
					}else {
						menuTxt[i + 1] = curYear + "年" + (curMonth - i)
								+ "月";
						sortDate[i + 1]=curYear+"-"+(curMonth-i);
					}
				}
			}
		}
		PopupMenuUtil.showPopupMenu(getActivity(), view, monthMenuListener,
				menuTxt);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ReceiptCoupon bean=(ReceiptCoupon) parent.getItemAtPosition(position);
		if (bean!=null) {
			Intent i = new Intent();
			i.setClass(getActivity(), DemandDetailsActivity.class);
			// The requirement id is narrowed to int and sent under the extra "id", the same key
			// MessageFragment uses to open DemandDetailsActivity.
			i.putExtra("id", (int)bean.getRequirementId());
			startActivity(i);
		}
		
	}
}
