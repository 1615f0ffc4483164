/*
 * Shows one paged coupon list in a pull-to-refresh list, and the "type" argument picks which one.
 * Type 0 posts the coupon query and fills the adapter through setData. Any other type posts the
 * receipt-coupon query and fills it through setRData. initView sends the first request behind a
 * progress dialog, and onRefresh, refreshPage and onLoadMore send the later ones. All of them
 * share pageIndex and the isLoading flag, so refresh and load-more don't start a second request
 * while one is running. Each successful response either replaces the rows (page 1) or appends to
 * them, and decides whether load-more stays enabled.
 */
package com.evrovex.thumbtack.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.CouponAdapter;
import com.evrovex.thumbtack.bean.CouponBean;
import com.evrovex.thumbtack.bean.ReceiptCoupon;
import com.evrovex.thumbtack.constant.CityConstant;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.exception.NetWorkException;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.response.CouponResponse;
import com.evrovex.thumbtack.response.ReceiptCouponResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CouponFragment extends BaseFragment implements AutoLoadMoreListView.IXListViewListener,Response.Listener<CouponResponse>,Response.ErrorListener {

    private View emptyView;
    private AutoLoadMoreListView listView;
    private CouponAdapter adapter;
    /**
     * 0 selects the coupon list and any other value the receipt-coupon list; it is read once from
     * the arguments in onCreate.
     */
    private int type;
    /**
     * Rows of the type 0 list, replaced on page 1 and appended to on later pages, then handed
     * whole to the adapter.
     */
    private ArrayList<CouponBean> dataList = new ArrayList<CouponBean>();
    /**
     * Plays the same role as dataList for the receipt-coupon list.
     */
    private ArrayList<ReceiptCoupon> lists = new ArrayList<ReceiptCoupon>();
    /**
     * Set while a request is in flight, so onRefresh and onLoadMore skip a second request and only
     * stop the list's indicator; refreshPage skips it too.
     */
    private boolean isLoading;
    /**
     * The 1-based page that the next request asks for; a refresh resets it to 1 and onLoadMore
     * raises it.
     */
    private int pageIndex = 1;
    /**
     * Also the threshold for a full page: a page that returns at least this many rows turns
     * load-more on.
     */
    private int pageSize = 20;
    private Gson gson = new Gson();
    /**
     * Derived from type in onCreate and read only by showEmptyView, to choose the empty-list
     * message.
     */
    private int isValid;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; a missing "type" key falls back to
        // 0, the coupon list.
        type = getArguments().getInt("type", 0);
        // Type 0 gives 1 and type 1 gives 0; any other type gives a value that showEmptyView
        // treats like 0.
        isValid = 1 - type;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }
    
    @Override
    public View initView(LayoutInflater inflater,ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_coupon, container, false);
        emptyView = contentView.findViewById(R.id.empty_view);
        listView = (AutoLoadMoreListView) contentView.findViewById(R.id.listview);
        // Load-more starts off and is switched on only after a response returns a full page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new CouponAdapter(getActivity(), type);
        listView.setAdapter(adapter);
        // Whichever callback runs closes the dialog, or the not-queued branch closes it directly.
        showProgressDialog("正在加载");
        if(type == 0){
            loadCoupon();
        }else{
            receiptCoupon(-1);
        }
        return contentView;
    }
    
    @Override
    public void refreshPage(Object data) {
        super.refreshPage(data);
        // As in onRefresh: a request already under way is left to finish, and the list starts
        // again from page 1, which replaces the rows instead of appending to them.
        if(isLoading){
            return;
        }
        pageIndex = 1;
        if(type == 0){
            loadCoupon();
        }else{
            receiptCoupon(-1);
        }
    }
    
    @Override
    public void handleClickEvent(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }
    
    /**
     * Posts the current page as JSON with the session token and the current city; isLoading stays
     * true until one of the callbacks, or the not-queued branch below, clears it.
     */
    public void loadCoupon(){
        isLoading = true;
        
        Map<String, Object> map = new HashMap<String, Object>();
        // In this fragment loadCoupon is only called when type is 0, so those calls send true.
        map.put("isValid", type == 0 ? true : false);
        map.put("fromType", 1);
        map.put("page", pageIndex);
        map.put("pageSize", pageSize);
        map.put("session", LekuAccountManager.getInstace().getToken());
        map.put("cityId", CityConstant.getCurCityId());
        CustomJsonRequest<CouponResponse> request = new CustomJsonRequest<CouponResponse>(Method.POST, ProtocolConstant.PROTOCOL_GET_COUPONS, gson.toJson(map), CouponResponse.class,new Response.Listener<CouponResponse>() {
            
            @Override
            public void onResponse(CouponResponse response) {
                closeProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                if(pageIndex == 1){
                    showEmptyView(false);
                }
                isLoading = false;
                if(progressbar!=null){
                    progressbar.setVisibility(View.GONE);
                }
                // A null response or a null result keeps the rows already shown and turns
                // load-more off; rows change only in this branch.
                if(response!= null && response.getResult()!=null){
                    if(pageIndex == 1){
                        listView.stopRefresh(); 
                        dataList = response.getResult();
                    }else{
                        listView.stopLoadMore();
                        dataList.addAll(response.getResult());
                    }
                    // Example: with pageSize 20, a page of 20 rows enables load-more and a page of
                    // 7 disables it, since fewer rows than asked for means the last page was
                    // reached.
                    if(response.getResult().size() >= pageSize){
                        listView.setPullLoadEnable(true);
                    }else{
                        listView.setPullLoadEnable(false);
                    }
                    // The adapter gets the whole accumulated list, not just the new page.
                    adapter.setData(dataList);
                }else{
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
                // A failed first page shows the empty view, while a failed later page keeps the
                // rows already shown.
                if(pageIndex == 1){
                    showEmptyView(true);
                }
                // A failed later page is asked for again by the next load-more.
                if(pageIndex > 1){
                    pageIndex--;
                }
                closeProgressDialog();
                if(progressbar!=null){
                    progressbar.setVisibility(View.GONE);
                }
                if(error != null && error instanceof NetWorkException){
                    ((NetWorkException) error).showTips(getActivity());
                }else{
                    showNetWorkError(error);
                }
            }
        });
        // If the request was not queued, no callback will run, so the dialog, the indicators and
        // isLoading are cleared here, and a later page is asked for again by the next load-more.
        if(!addRequst(request)){
            isLoading = false;
            if(pageIndex > 1){
                pageIndex--;
            }
            closeProgressDialog();
            listView.stopRefresh(); 
            listView.stopLoadMore();
        }
    }
    
    /**
     * Mirrors loadCoupon for the receipt-coupon list, with the same page handling and the same
     * rollback when the request fails or isn't queued; the body leaves out isValid and fromType.
     */
    public void receiptCoupon(int status){
        isLoading = true;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", pageIndex);
        map.put("pageSize", pageSize);
        map.put("session", LekuAccountManager.getInstace().getToken());
        map.put("cityId", CityConstant.getCurCityId());
        CustomJsonRequest<ReceiptCouponResponse> request = new CustomJsonRequest<ReceiptCouponResponse>(Method.POST,ProtocolConstant.PROTOCOL_RECEIPT_COUPONS, gson.toJson(map), ReceiptCouponResponse.class, new Response.Listener<ReceiptCouponResponse>() {
            
            @Override
            public void onResponse(ReceiptCouponResponse response) {
                closeProgressDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                isLoading = false;
                if(progressbar!=null){
                    progressbar.setVisibility(View.GONE);
                }
                if(response!= null && response.getResult()!=null){
                    if(pageIndex == 1){
                        showEmptyView(false);
                    }
                    if(pageIndex == 1){
                        listView.stopRefresh(); 
                        lists = response.getResult();
                    }else{
                        listView.stopLoadMore();
                        lists.addAll(response.getResult());
                    }
                    if(response.getResult().size() >= pageSize){
                        listView.setPullLoadEnable(true);
                    }else{
                        listView.setPullLoadEnable(false);
                    }
                    adapter.setRData(lists);
                }else{
                    // Unlike loadCoupon, a first page that comes back with no result shows the
                    // empty view here.
                    if(pageIndex == 1){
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
                // As in loadCoupon, the page number is lowered so the next load-more asks for the
                // failed page again; here the empty view is left as it is.
                if(pageIndex > 1){
                    pageIndex--;
                }
                closeProgressDialog();
                if(progressbar!=null){
                    progressbar.setVisibility(View.GONE);
                }
                if(error != null && error instanceof NetWorkException){
                    ((NetWorkException) error).showTips(getActivity());
                }else{
                    showNetWorkError(error);
                }
            }
        });
        if(!addRequst(request)){
            isLoading = false;
            if(pageIndex > 1){
                pageIndex--;
            }
            closeProgressDialog();
            listView.stopRefresh(); 
            listView.stopLoadMore();
        }
    }
    
    
    @Override
    public void onResponse(CouponResponse response){
        
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        
    }
    
    /**
     * Changes only the visibility of empty_view and the text of its tips_txt. isValid 1 (type 0)
     * gives the no-usable-coupons message, and other values give the no-received-coupons message.
     */
    public void showEmptyView(boolean isShow){
        if(isShow){
            emptyView.setVisibility(View.VISIBLE);
            TextView tipsTxt = (TextView) emptyView.findViewById(R.id.tips_txt);
            if(isValid == 1){
                tipsTxt.setText("你目前没有可用的优惠券");
            }else{
                tipsTxt.setText("你目前没有收到对应优惠券");
            }
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onRefresh() {
        // A refresh gesture during a running request only stops the indicator, and the result of
        // the running request stands.
        if(!isLoading){
            pageIndex = 1;
            if(type == 0){
                loadCoupon();
            }else{
                receiptCoupon(-1);
            }
        }else{
            listView.stopRefresh(); 
        }
    }

    @Override
    public void onLoadMore() {
        if(!isLoading){
            // The page number is raised before the request is sent. If the request fails, it is
            // lowered again, so the next load-more asks for the same page.
            pageIndex++;
            if(type == 0){
                loadCoupon();
            }else{
                receiptCoupon(-1);
            }
        }else{
            listView.stopLoadMore();
        }
    }
    
}
