/*
 * Fetches a job's survey options from the server and shows them as the first page in a fragment
 * container, with a button that pushes further pages. page counts the pages above the first:
 * addFragmentToStack raises it, and each back press lowers it, never below zero, before the normal
 * back handling. The reply's list is kept in dataList under the current page and passed to
 * PageFragment through its arguments, where WidgetGenerator builds the view from it. Pages pushed
 * with the button get no list and show the plain fragment layout.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.SurveyBean;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.SurveyResponse;
import com.evrovex.thumbtack.utils.WidgetGenerator;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequirementActivity extends BaseActivity {

	private int page = 0;
	private Button optBtn;
	
	/**
	 * Survey lists keyed by page number; parseSurveyData is the only writer.
	 */
	private SparseArray<List<SurveyBean>> dataList = new SparseArray<List<SurveyBean>>();
	
	private long jobId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_requirement);
		// After a recreation the restored back stack holds one entry per pushed page.
		page = getSupportFragmentManager().getBackStackEntryCount();
		
		initData();
		initView();
	}

	
	@Override
	public void initView() {
		optBtn = (Button)findViewById(R.id.opt_btn);
		optBtn.setOnClickListener(this);
	}

	
	@Override
	public void initData() {
		// Falls back to job 1 when the intent has no "jobId" extra.
		jobId = this.getIntent().getLongExtra("jobId", 1l);
		loadRequirement();
		
	}
	
	private void loadRequirement() {
		String url = "http://10.10.120.231/job_opt/opts";
		JSONObject jsonObj = new JSONObject();
		String reqJson = null;
		try {
			jsonObj.put("session", getSession());
			jsonObj.put("jobId", jobId);
			// The request always asks for page 0, whatever the current page is.
			jsonObj.put("page", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reqJson = jsonObj.toString();
		
		CustomJsonRequest<SurveyResponse> request = new CustomJsonRequest<SurveyResponse>(Method.POST, url, reqJson,
				SurveyResponse.class, new Response.Listener<SurveyResponse>(){

					@Override
					public void onResponse(SurveyResponse resp) {
						// The dialog is closed before the result is checked, so it goes away on
						// both success and server-side failure.
						closeProgressDialog();
						if (resp.isRespSuccessful()) {
							showTipsMsg("Success>>>>>>>>>>>>>>>");
							parseSurveyData(resp.getOpts());
						} else {
							showTipsMsg(resp.getErrorMessage());
						}
					}
			
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}
	
	public void parseSurveyData(List<SurveyBean> list) {
		// A null or empty list leaves the container without a first page.
		if(list == null || list.isEmpty()) return;
		dataList.put(page, list);
		addFirstPage(list);
	}

	@Override
	public void handleClickEvent(View v) {
		switch(v.getId()) {
		case R.id.opt_btn:
			addFragmentToStack();
			break;
		}
	}
	
	/**
	 * 返回键的处理
	 */
	@Override
	public void onBackPressed() {
		// page stops at 0; super.onBackPressed then pops the top page or, with an empty back
		// stack, closes the activity.
		if(page > 0) {
			page--;
		} 
		System.out.println("page >>> " + page);
		super.onBackPressed();
	}

	
	/**
	 * 添加第一页，不使用动画
	 */
	public void addFirstPage(List<SurveyBean> list) {
		// Only page 0 is added with add(); later pages use replace() so that Back can restore the
		// earlier ones. A first page restored with the activity is not added again.
		if(page == 0 && getSupportFragmentManager().findFragmentByTag("_0") == null) {
			Fragment fragment = PageFragment.newInstance(page,list);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container, fragment, "_" + page);
	      ft.commit();
		}
	}
	
	/**
	 * 以动画替换为下一页，并加入返回栈
	 */
	public void addFragmentToStack() {
		// page is raised first, so the first pushed page is tagged "_1" and carries index 1.
		page++;
		// Instantiate a new fragment.
		Fragment fragment =  null;
		fragment = PageFragment.newInstance(page, null);
		// Add the fragment to the activity, pushing this transaction
		// on to the back stack.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// The first two animations run when this page is pushed; the last two run when Back pops
		// it.
		ft.setCustomAnimations(
        R.anim.fragment_slide_left_enter,
        R.anim.fragment_slide_left_exit,
        R.anim.fragment_slide_right_enter,
        R.anim.fragment_slide_right_exit);
		
		ft.replace(R.id.fragment_container, fragment, "_" + page);
      // These back-stack entries are what onCreate counts to restore page after a recreation.
      ft.addToBackStack(null);
      ft.commit();
	}
	
	/**
	 * Shows one page. Its index and list come only from the arguments bundle, so they are read
	 * back when the fragment is recreated.
	 */
	public static class PageFragment extends Fragment implements View.OnClickListener {
		/**
		 * The fragment's page number, which is set to the "page" argument value.
		 */
		private int pageIdx = 0;
		private List<SurveyBean> list;

		/**
		 * Factory method for this fragment class. Constructs a new fragment for
		 * the given page number.
		 */
		public static PageFragment newInstance(int page, List<SurveyBean> list) {
			PageFragment fragment = new PageFragment();
			Bundle args = new Bundle();
			args.putInt("page", page);
			// A null list is stored as is and leaves list null in onCreate.
			args.putSerializable("data", (Serializable) list);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			if(null != args) {
				pageIdx = getArguments().getInt("page");
				list = (List<SurveyBean>) args.getSerializable("data");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_page_requirement, container, false);
			// With a list, the inflated layout is discarded and the generated view is returned;
			// without one, the plain layout is shown.
			if(null != list) {
				v = WidgetGenerator.viewGenerator(getActivity(), list);
			}
			return v;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
