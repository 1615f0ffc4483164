/*
 * Lists the questions asked about one requirement, page by page, and lets the user answer them.
 * The requirement id comes from the intent extras. When spUser is false, tapping a row records its
 * position and question id. An unanswered question opens the reply panel at once; an answered one
 * asks for confirmation first and then pre-fills the old answer. A successful submit writes the
 * answer into the local list and refreshes the adapter, with no reload from the server. The paging
 * state (page, isRefresh, lastCount) is shared between the pull listeners and the response handler
 * in getQuestions. On the first visit by a non-spUser, a one-time tip is shown and recorded in
 * preferences.
 */
package com.evrovex.thumbtack.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.QuestionAdapter;
import com.evrovex.thumbtack.bean.AnswerAndQuestionBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.AnsAndQueListResponse;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.PreferenceUtils;
import com.evrovex.thumbtack.utils.ProgressUtils;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerQuestionActivity extends BaseActivity{
	
	private AutoLoadMoreListView mListView;
	private EditText mAnswerEt;
	private LinearLayout mAnswerLayout;
	private LinearLayout mQuestionLayout;
	private LinearLayout mEmptyLayout;
	private ImageView  mCommitBtn,mCancleBtn;
	private QuestionAdapter adapter;
	/**
	 * Stays -1 until initData reads the "id" extra. It is sent with every question, answer and
	 * delete request.
	 */
	private long requirementId = -1;
	private List<AnswerAndQuestionBean> array;
	/**
	 * 0 means no question has been picked; the commit button refuses to send while it is 0.
	 */
	private long questionId =0;
	private View mCoverView;
	/**
	 * page is 1-based and increments only on load-more. isRefresh tells the response handler
	 * whether to clear the list or append to it.
	 */
	private int page = 1;
	private boolean isRefresh = true;
	private final int pageSize =10;
	private int type;
	/**
	 * An index into array, not an adapter position. It is later used to write the new answer back
	 * into the list.
	 */
	private int lastPosition = -1;
	/**
	 * Preference key whose stored int is 0 until the tip has been shown once.
	 */
	private String key = "first_show_tip";
	/**
	 * When true, row taps are ignored and the first-time tip is never shown.
	 */
	private boolean spUser;
	/**
	 * The size of the most recent page. It decides whether load-more may ask for another page.
	 */
	private int lastCount;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_answer_questions);
    	// The adapter must exist before initView attaches it to the list.
    	adapter = new QuestionAdapter(this);
    	spUser = getIntent().getBooleanExtra("spUser", false);
    	// initView must run before initData, because getQuestions calls mListView.stopRefresh.
    	initView();
    	initTitle();
    	initData();
    }
    
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Tapping the cover hides the panel but keeps the typed text. Cancelling also clears the
		// text and hides the keyboard.
		case R.id.cover_lay:
			mAnswerLayout.setVisibility(View.GONE);
            mCoverView.setVisibility(View.GONE);
			break;
		case R.id.cancle_answer_btn:
			closeAnswerDialog();
			break;
		case R.id.commit_answer_btn:
			// A reply made only of whitespace is rejected, as is a reply with no question picked.
			if (mAnswerEt.getText() == null || mAnswerEt.getText().toString().trim().equals("")) {
				showTipsMsg("回复不能为空");
				return;
			}else if(0 == questionId){
				showTipsMsg("请点击问题，来选择问题回答");
				return;
			}else{
				answerQuestion();
			}
			break;
		case R.id.oper_txt:
			callCustomerService();
			break;
		default:
			break;
		}

	}

	@Override
	public void initView() {
		if(!spUser && isFirstShow()) {
			saveFirstStart();
			showTipDialog();
		}
		
		mListView = (AutoLoadMoreListView) findViewById(R.id.questions_refresh_listview);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!spUser) {
					// the list has a header row, so item positions are shifted by one
					lastPosition = position - 1;
					questionId = array.get(position - 1).getId();
					// A null answer means the question is still open, so the reply panel opens
					// directly without a confirmation.
					if (array.get(lastPosition).getAnswer() == null) {
						showInputMethod(AnswerQuestionActivity.this, mAnswerLayout, mCoverView, mAnswerEt);
					} else {
						showDialog();
					}
				}
			}
		});
		// Load-more starts off. Each successful response turns it on only when a full page
		// arrived.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new AutoLoadMoreListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh resets to page 1 with isRefresh true, so the response replaces the whole
				// list.
				lastCount = 0;
				page =1;
				isRefresh = true;
				getQuestions();
			}
			
			@Override
			public void onLoadMore() {
				// A page shorter than pageSize means the server has no more questions. For
				// example, if the last page held 7 items, the user gets a tip and page stays
				// unchanged.
				if(lastCount < pageSize) {
					showTipsMsg("没有更多的问题了");
				} else {
					// page is bumped before the request, and isRefresh false makes the response
					// append to the list.
					page = page + 1;
					isRefresh = false;
				    getQuestions();
				}
			}
		});
		mCommitBtn = (ImageView) findViewById(R.id.commit_answer_btn);
		mCommitBtn.setOnClickListener(this);
		mCancleBtn = (ImageView) findViewById(R.id.cancle_answer_btn);
		mCancleBtn.setOnClickListener(this);
		mAnswerEt = (EditText) findViewById(R.id.answer_et);
		mAnswerLayout = (LinearLayout) findViewById(R.id.reply_layout);
		mAnswerLayout.setVisibility(View.GONE);
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_view);
		mEmptyLayout.setVisibility(View.GONE);
		mQuestionLayout = (LinearLayout) findViewById(R.id.question_layout);
		mCoverView = findViewById(R.id.cover_lay);
		mCoverView.setOnClickListener(this);
		
	}


	@Override
	public void initData() {
		if (getIntent() != null) {
			// A missing "id" extra reads as 0. type defaults to 0 and is passed to the adapter on
			// every response.
			requirementId = getIntent().getExtras().getLong("id");
		    type = getIntent().getExtras().getInt("type", 0);
		    getQuestions();
		}
	}
	
	public void initTitle(){
		initTitleBar();
		setTitle("问    答");
		setOperTxtVisible(View.VISIBLE);
		setOperTxt("联系客服");
	}
	
	public void answerQuestion(){
		// Commit stays disabled until the success, failure or network-error callback re-enables
		// it, which blocks double submits.
		mCommitBtn.setEnabled(false);
		JSONObject json = new JSONObject();
		// Captured once, so the callback stores exactly the text that was sent, even if the box
		// changes meanwhile.
		final String answer = mAnswerEt.getText().toString();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("requirementId", requirementId);
			json.put("questionId", questionId);
			json.put("answer", answer);
			
			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(com.android.volley.Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_ANSWER, json.toString(), BaseResp.class,new Response.Listener<BaseResp>() {
						@Override
						public void onResponse(BaseResp resp) {
							if (resp.isRespSuccessful()) {
								showTipsMsg("回复成功");
								// Storing the answer locally means the next tap on this row takes
								// the showDialog path.
								array.get(lastPosition).setAnswer(answer);
								adapter.notifyDataSetChanged();
								mCommitBtn.setEnabled(true);
								closeAnswerDialog();
							} else {
								showTipsMsg(resp.getErrorMessage());
								mCommitBtn.setEnabled(true);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showTipsMsg("网络错误...");
							mCommitBtn.setEnabled(true);
						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getQuestions(){
		
		// The pull-to-refresh indicator stops as soon as the request is sent, not when the
		// response arrives.
		mListView.stopRefresh();
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken().toString());
			json.put("requirementId", requirementId);
			json.put("page", page);
			json.put("pageSize", pageSize);
			
			CustomJsonRequest<AnsAndQueListResponse> request = new CustomJsonRequest<AnsAndQueListResponse>(com.android.volley.Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_GET_QUESTION, json.toString(), AnsAndQueListResponse.class,
					new Response.Listener<AnsAndQueListResponse>() {

						@Override
						public void onResponse(AnsAndQueListResponse resp) {
							if (resp.isRespSuccessful()) {
								// array is created lazily on the first successful response.
								if (array == null) {
									array = new ArrayList<AnswerAndQuestionBean>();
								}
								
								if (isRefresh) {
									array.clear();
								}
								
								List<AnswerAndQuestionBean> beans = resp.getResult();
								// For example, 10 items (equal to pageSize) enable load-more,
								// while 3 items disable it.
								lastCount = beans.size();
								// A full page shows the load-more footer; a shorter one hides it.
								mListView.setPullLoadEnable(lastCount >= pageSize);
								array.addAll(beans);
								
								// The whole accumulated list is handed to the adapter on every
								// page.
								adapter.setData(array);
								adapter.setType(type);
								
								// An empty result swaps the question area for the empty view.
								if(array.size() <= 0){
									mEmptyLayout.setVisibility(View.VISIBLE);
									mQuestionLayout.setVisibility(View.GONE);
								}
								
							} else {
								showTipsMsg(resp.getErrorMessage());
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the currently selected questionId on the server. On success it only shows a tip and
	 * does not change the local list.
	 */
	public void deleteQuestion(){
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken().toString());
			json.put("requirementId", requirementId);
			json.put("questionId", questionId);
			
			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(com.android.volley.Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_DELETE_QUESTION, json.toString(), BaseResp.class,new Response.Listener<BaseResp>() {
						@Override
						public void onResponse(BaseResp resp) {
							if (resp.isRespSuccessful()) {
								showTipsMsg("删除成功");
							} else {
								showTipsMsg(resp.getErrorMessage());
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
    public void closeAnswerDialog(){
    	mAnswerLayout.setVisibility(View.GONE);
    	mCoverView.setVisibility(View.GONE);
    	mAnswerEt.setText("");
    	hideSoftKeyboard(mAnswerEt);
    }
	
	/**
	 * The keyboard is toggled before the panel and cover are shown, and focus then moves to the
	 * input box.
	 */
	public static void showInputMethod(Context context,View view,View cover,EditText editText) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	    view.setVisibility(View.VISIBLE);
	    cover.setVisibility(View.VISIBLE);
	    editText.requestFocus();
	}
	
	public void showDialog(){
		AlertDialog.showAlertDialog(this, "修改答案", "你是否要修改现有回答，确定回复?", "确定", new AlertDialog.OnAlertViewClickListener() {
			
			@Override
			public void OnAlertViewClick(String input) {
				showInputMethod(AnswerQuestionActivity.this, mAnswerLayout, mCoverView, mAnswerEt);
				// The box gets the old answer alone: text left from a box closed through the cover
				// is dropped first.
				mAnswerEt.setText("");
				mAnswerEt.append(array.get(lastPosition).getAnswer());
			}
		}, new String[] {"取消"}, null).show();
	}
	
	private void saveFirstStart() {
		// Storing 1 makes isFirstShow return false on every later visit.
		PreferenceUtils.saveIntVal(key, 1);
	}

	private boolean isFirstShow() {
		int first = PreferenceUtils.getIntVal(key, 0);
		return first == 0;
	}
	
	public void showTipDialog() {
		ProgressUtils.showAboutDialogHasButton( this, "", "点击问题，可以立即回复。", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProgressUtils.closeAboutDialog();
					}
				},false);
	}
	
	public void setEmpty() {
		// Does nothing unless initView has already bound both layouts.
		if(mEmptyLayout != null && mQuestionLayout != null) {
		  mEmptyLayout.setVisibility(View.VISIBLE); 
		  mQuestionLayout.setVisibility(View.GONE); 
		}
	}
}
