/*
 * Fetches the signed-in user's requirements with a paged POST and shows them in a pull-to-refresh
 * list whose rows open a detail screen. The fields page, total and count are shared by onResume,
 * the refresh and load-more listener and the response callbacks. The refresh paths reset all
 * three, and load-more advances page only while count is below total. The callbacks then replace
 * or extend mRequirementBeans, or step page back when a request fails. onResume calls
 * getMyRequirements, which uses mListView, so initView must have run first.
 */
package com.evrovex.thumbtack.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.RequirementDetailActivity;
import com.evrovex.thumbtack.activity.SelIndustryActivity;
import com.evrovex.thumbtack.adapter.RequirementAdapter;
import com.evrovex.thumbtack.bean.RequirementBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.constant.PushMsgType;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.frame.ResideMenu;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's requirements page by page, with pull-to-refresh and load-more on an
 * AutoLoadMoreListView. The first page is reloaded on every onResume.
 */
public class RequirementFragment extends BaseFragment{
	private AutoLoadMoreListView mListView;
	private LinearLayout mListLayout;
	private LinearLayout mEmptyLayout;
	private RequirementAdapter mRequirementAdapter;
	private MainActivity mContext;
	/**
	 * Sent as pageSize in every request.
	 */
	private final int pageSize = 20;
	/**
	 * 1-based page number sent to the server. A value of 1 or less makes the next successful
	 * response replace the list instead of appending to it.
	 */
	private int page = 1;
	/**
	 * totalRecord from the last non-empty response. It stays 0 after a reset until such a response
	 * arrives.
	 */
	private int total = 0;
	private ArrayList<RequirementBean> mRequirementBeans = new ArrayList<RequirementBean>();
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast to MainActivity, so attaching this fragment to any other
        // activity throws ClassCastException here.
        mContext = (MainActivity)getActivity();
    }
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen and starts again from the first page, as onRefresh
		// does, so rows already loaded are not added again.
		page = 1;
		total = 0;
		count = 0;
		getMyRequirements();
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater,container);
    }
    
    @Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
    	View convertView = inflater.inflate(R.layout.fragment_requirement, container,false);
	    
	    initTitle(convertView);
	    
		mListView = (AutoLoadMoreListView)convertView.findViewById(R.id.requirement_list);
		mRequirementAdapter = new RequirementAdapter(getActivity());
		mListView.setAdapter(mRequirementAdapter);
		// Load-more starts off and is switched on only by a response where count is still below
		// total.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a header row, so item positions start at 1
				RequirementBean requBean = mRequirementBeans.get(position-1);
				
				Intent i = new Intent(getActivity(),RequirementDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("bean", requBean);
				i.putExtras(b);
				startActivity(i);
				// After opening the detail screen, the stored new-bid push message for this
				// requirement is deleted, and then the adapter is asked to redraw its rows.
				PushMsgTabUtil.deletePushMsg(PushMsgType.TYEP_NEW_BID, requBean.getId());
				mRequirementAdapter.notifyDataSetChanged();
			}
		});
		
		mListView.setXListViewListener(new AutoLoadMoreListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				total = 0;
				count = 0;
				getMyRequirements();
			}
			
			@Override
			public void onLoadMore() {
				// Example: total is 45 and pages 1 and 2 have given count 40, so page becomes 3.
				// Once that page brings count to 45, the next load-more only shows the tip and
				// stops.
				if(total <= count){
					showTipsMsg("没有更多需求了");
					mListView.stopLoadMore();
				}else{
					page += 1;
					getMyRequirements();
				}
			}
		});
	    mListLayout = (LinearLayout)convertView.findViewById(R.id.requirement_list_layout);
	    mEmptyLayout = (LinearLayout)convertView.findViewById(R.id.requirement_empty_layout);
	    
    	return convertView;
    }
    
    private void initData() {
    	getMyRequirements();
	}
    
    /**
     * curPosition indexes mRequirementBeans directly, with no header offset. An index out of range
     * throws IndexOutOfBoundsException.
     */
    public void setData(int curPosition) {
    	mRequirementBeans.remove(curPosition);
    	mRequirementAdapter.notifyDataSetChanged();
	}
    
    /**
     * Rows received since the last reset, summed over pages. It is compared with total to decide
     * whether more pages exist.
     */
    private int count = 0;
    public void getMyRequirements() {
    	// The refresh indicator is stopped as soon as the request is built, not when the response
    	// arrives.
    	mListView.stopRefresh();
    	JSONObject json = new JSONObject();
    	try {
			JSONArray array = new JSONArray();
			array.put(1);
			array.put(10);
    		array.put(100);
    		array.put(200);
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("page", page);
			json.put("pageSize", pageSize);
			// requirement statuses to query
			json.put("statuses", array);
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_GET_USER_REQUIREMENT_NEW,
					json, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Any other code, or a missing code, takes the else branch below.
							if(response.optInt("code") == 0) {
								if (page <= 1) {
									mRequirementBeans.clear();
								}
								ArrayList<RequirementBean> beans = (ArrayList<RequirementBean>) RequirementBean.parseOrders(response.optJSONObject("result"));
								// An empty first page shows the empty layout, and total and count are
								// left unchanged. An empty later page keeps the rows already listed.
								if(beans.size() <= 0 && page <= 1) {
									mEmptyLayout.setVisibility(View.VISIBLE);
									mListLayout.setVisibility(View.GONE);
								} else {
									mEmptyLayout.setVisibility(View.GONE);
									mListLayout.setVisibility(View.VISIBLE);
									
									// Example: totalRecord is 45 and page 1 returns 20 rows, so
									// count is 20 and load-more is enabled. If page 3 returns 5
									// rows, count reaches 45 and load-more is disabled.
									total = response.optJSONObject("result").optInt("totalRecord");
									count += beans.size();
									if(count < total){
										mListView.setPullLoadEnable(true);
									} else {
										mListView.setPullLoadEnable(false);
									}
									mRequirementBeans.addAll(beans);
									// The adapter is handed the same list instance on every call.
									mRequirementAdapter.setData(mRequirementBeans);
								}
							} else {
								// Any non-zero code lands here. The list is left as it was, and a
								// failed later page is asked for again by the next load-more.
								if (page > 1) {
									page -= 1;
								}
								showTipsMsg("没有需求了");
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure rolls page back in the same way as a non-zero
							// code. The error is then passed to the inherited defErrorListener.
							if (page > 1) {
								page -= 1;
							}
							defErrorListener.onErrorResponse(error);
						}
					});
			RequestManager.getRequestQueue().add(request);
		
    	} catch (JSONException e) {
			// If building the body fails, no request is queued and the error is only printed.
			e.printStackTrace();
		}
    }
    
	@Override
	public void handleClickEvent(View v) {
		switch(v.getId()) {
		case R.id.back_btn: {
			// The keyboard is hidden before the side menu is toggled.
			hideInput(v);
			ResideMenu resideMenu = mContext.getResideMenu();
			if (resideMenu.isOpened()) {
				resideMenu.closeMenu();
			} else {
				resideMenu.openMenu(0);
			}
			break;
		}
		case R.id.oper_txt: {
			Intent i = new Intent(getActivity(), SelIndustryActivity.class);
			startActivity(i);
			break;
		}
		default:
			break;
		}
	}
	
	 /** 
     * 初始化title
     */
    public void initTitle(View view) {
        this.initTitleBar(view);
        this.setTitle("我的需求");
        this.setOperTxtVisibility(View.VISIBLE);
        this.setOperTxt("+发布需求");
        this.setTitleBackgroundColor(view,Color.parseColor("#313236"));
    }
    
    public void hideInput(View v) {
        // The keyboard is hidden only when a view has focus, because getWindowToken is called on
        // the focused view.
        if(getActivity().getCurrentFocus()!=null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
