/*
 * Home screen with a three-column grid of industries for the current city, loaded by POST from the
 * top-job endpoint, and a title bar whose action text shows the city name. onCreateView sends the
 * load through initData, then inflates the layout and finds the views. The fragment is its own
 * Response.Listener: onResponse fills the grid, or on code 401 logs out and opens the login
 * screen. onResume reloads only when the city name has changed. Grid taps are debounced to one per
 * second and open a detail or posting screen depending on item type.
 */
package com.evrovex.thumbtack.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.CityActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.PostRequirementActivity2;
import com.evrovex.thumbtack.activity.SearchJobActivity;
import com.evrovex.thumbtack.activity.SelIndustryDetailActivity;
import com.evrovex.thumbtack.adapter.ServiceClassAdapter;
import com.evrovex.thumbtack.bean.IndustryBean;
import com.evrovex.thumbtack.constant.CityConstant;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.frame.ResideMenu;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.IndustryResponse;
import com.evrovex.thumbtack.utils.ScrollLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment
		implements Response.Listener<IndustryResponse> {

	private GridView services;
	private LinearLayout mScreenLayout;
	/**
	 * Cast from the host in onCreateView; the back-button case uses it to reach the reside menu,
	 * so the host must be a MainActivity.
	 */
	private MainActivity mContext;
	private TextView mEditText;
	private ScrollLayout mScrollLayout;
	private TextView mSearchTv;
	private ServiceClassAdapter adapter;
	/**
	 * A float, and never read.
	 */
	private final static float SERVICE_PAGE_SIZE = 6;
	/**
	 * Time of the last accepted grid tap in milliseconds; it starts at 0, so the first tap always
	 * passes.
	 */
	private long clickTime = 0;
	/**
	 * Each successful response replaces this list instead of refilling it, and setGridView builds
	 * a new adapter on whatever list it holds then.
	 */
	private ArrayList<IndustryBean> result = new ArrayList<IndustryBean>();

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			long curTime = System.currentTimeMillis();
			// Example: an accepted tap at 4500 ms and a new one at 5000 ms differ by 500, which is
			// not over 1000, so the new tap is dropped; a tap at 5600 ms passes and becomes the
			// new reference.
			if (curTime - clickTime > 1000) {
				clickTime = curTime;
				IndustryBean bean = (IndustryBean) parent.getItemAtPosition(position);
				// Type 0 passes the id as categoryId to the detail screen; any other type passes
				// it as jobId, with the name, to the posting screen.
				if (bean.getType() == 0) {
					Intent i = new Intent(getActivity(), SelIndustryDetailActivity.class);
					i.putExtra("categoryId", bean.getId());
					startActivity(i);
				} else {
					Intent i = new Intent(getActivity(), PostRequirementActivity2.class);
					i.putExtra("jobId", bean.getId());
					i.putExtra("jobName", bean.getName());
					startActivity(i);
				}
			}
		}
	};
	private String cityName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The load starts before the views exist; Volley delivers its response later on the main
		// thread, after initView has found services.
		mContext = (MainActivity) getActivity();
		initData();
		return initView(inflater, container);
	}

	public void initView(View view) {
		services = (GridView) view.findViewById(R.id.services);
		mScreenLayout = (LinearLayout) view.findViewById(R.id.screen);
		// This fragment is passed as the click listener for both views, and handleClickEvent
		// switches on the view id.
		mScreenLayout.setOnClickListener(this);
		mEditText = (TextView) view.findViewById(R.id.search_edittext);
		mEditText.setOnClickListener(this);
	}

	private void setGridView() {
		services.setHorizontalSpacing(10);
		services.setVerticalSpacing(10);
		// Runs on each non-empty response, so every load makes a fresh adapter and reattaches the
		// item listener rather than updating the old adapter.
		services.setNumColumns(3);
		services.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ServiceClassAdapter(getActivity(), result, 0);
		services.setAdapter(adapter);
		services.setOnItemClickListener(listener);
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
			case R.id.search_edittext:
				Intent intent = new Intent(getActivity(), SearchJobActivity.class);
				startActivity(intent);
				break;
			case R.id.back_btn:
				// 弹出左右边栏
				ResideMenu resideMenu = mContext.getResideMenu();
				// Toggles the menu owned by MainActivity: it closes the menu when open and opens
				// it when closed.
				if (resideMenu.isOpened()) {
					resideMenu.closeMenu();
				} else {
					resideMenu.openMenu(0);
				}
				break;
			case R.id.oper_txt:
				Intent cityIntent = new Intent(getActivity(), CityActivity.class);
				startActivity(cityIntent);
				break;
		}
	}

	public View initView(LayoutInflater inflater, ViewGroup container) {
		View parentView = inflater.inflate(R.layout.fragment_homepage, container, false);
		initTitleBar(parentView);
		// The title is left empty, and the action text on the title bar carries the city name with
		// a down-arrow drawable on its right.
		setTitle("");
		operTxt.setVisibility(View.VISIBLE);
		// Captured here so that onResume can tell whether the city changed while another screen
		// was on top.
		cityName = CityConstant.getCurCityName();
		setOperTxt(cityName);
		operTxt.setTextColor(getResources().getColorStateList(R.color.city_text_color));
		Drawable drawable = getResources().getDrawable(R.drawable.arrow_down_selector);
		operTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		operTxt.setCompoundDrawablePadding(3);
		initView(parentView);
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		String name = CityConstant.getCurCityName();
		// Example: the user picks a new city in CityActivity; on return the name differs, so the
		// label is updated and industries for the new city id are fetched. If the name is the
		// same, no request is sent.
		if (!cityName.equals(name)) {
			cityName = name;
			setOperTxt(cityName);
			loadTopIndustry(CityConstant.getCurCityId());
		}
	}

	public void initData() {
		// 获取网络数据
		loadTopIndustry(CityConstant.getCurCityId());
	}

	public void goIndustryDetailAct(int position) {
		// 3 is the id used for any position outside 0 to 5.
		long categoryId = 3;
		switch (position) {
			case 0:
				categoryId = 39;
				break;
			case 1:
				categoryId = 11;
				break;
			case 2:
				categoryId = 6;
				break;
			case 3:
				categoryId = 5;
				break;
			case 4:
				categoryId = 9;
				break;
			case 5:
				categoryId = 7;
				break;
		}
		Intent i = new Intent(getActivity(), SelIndustryDetailActivity.class);
		i.putExtra("categoryId", categoryId);
		startActivity(i);
	}

	private void loadTopIndustry(int cityId) {
		String url = ProtocolConstant.PROTOCOL_TOP_JOB;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cityId", cityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		CustomJsonRequest<IndustryResponse> request =
				new CustomJsonRequest<IndustryResponse>(Request.Method.POST, url, requestBody,
						IndustryResponse.class, this, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onResponse(IndustryResponse resp) {
		// Only a successful reply changes the list. Code 401 sends the user to log in, and any
		// other code is ignored.
		if (resp.isRespSuccessful()) {
			result.clear();
			result = resp.getResult();
			// For an empty reply, no new adapter is made; the existing one, if any, is only asked
			// to redraw.
			if (result.size() > 0) {
				setGridView();
			} else {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (resp.getCode() == 401) {
			com.evrovex.thumbtack.utils.LekuAccountManager.getInstace().logout();
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

}
