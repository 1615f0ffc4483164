/*
 * Shows one requirement to its owner: its creation time, contact, option list and coupon, a status
 * sentence, the list of provider bids and an entry to the providers' questions. onCreate reads the
 * requirement from the intent, fills the content and starts the bid request. onResume starts the
 * question request, and a shared progress dialog closes once both requests have answered. When
 * bids arrive, a second request fetches each provider's base info, merges it into the bids and
 * rebuilds mBidBeans in display order. Tapping a bid opens the provider profile, and its result
 * updates the bid statuses and the requirement in place.
 */
package com.evrovex.thumbtack.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.RequContentAdapter;
import com.evrovex.thumbtack.adapter.ServerBidAdapter;
import com.evrovex.thumbtack.bean.AnswerAndQuestionBean;
import com.evrovex.thumbtack.bean.BidServerBean;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.RequirementBean;
import com.evrovex.thumbtack.bean.ServerBidBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.constant.PushMsgType;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.AnsAndQueListResponse;
import com.evrovex.thumbtack.response.BidsResponse;
import com.evrovex.thumbtack.response.ServerBaseInfoResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.SmoothDraw;
import com.evrovex.thumbtack.widget.NoScrollExpandableListView;
import com.evrovex.thumbtack.widget.NoScrollListView;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequirementDetailActivity extends BaseActivity {

    /**
     * Request code for the provider profile screen; onActivityResult acts only on that request
     * when it also comes back with RESULT_CODE.
     */
    private static int PROFILE_CODE = 102;
    private static int RESULT_CODE = 203;

    /** 需求状态：已失效 */
    private static int outdate = 1;
    /** 需求状态：进行中 */
    private static int going = 10;
    /** 竞标状态：竞标中 */
    private static int bidding = 20;
    /** 竞标状态：竞标失败 */
    private static int fail = 30;
    /** 竞标状态：被雇佣 */
    private static int hired = 40;
    /** 竞标状态：被忽略 */
    private static int beIgnored = 50;
    /** 需求状态：服务中 */
    private static int doing = 100;
    /** 需求状态：已完结 */
    private static int done = 200;

    private TextView mNameTv;
    private TextView mPhoneTv;
    private TextView mRequirementStatetv;
    private TextView mRequirementCreateTimeTv;
    private ImageView mDeclineReqIv;
    private ImageView mNewTipIv;
    private ImageView mExpandReqIv;
    private LinearLayout mQuestionsLayout;
    private NoScrollListView mListView;
    private ServerBidAdapter adapter;
    /**
     * Requirement passed in through the "bean" extra; its id, status and create time drive every
     * request and every status sentence.
     */
    private RequirementBean bean;
    private LinearLayout mContentLayout;
    private LinearLayout mContentExtraLayout;
    private TextView mOptionNameTv;
    private TextView mOptionValueTv;
    private TextView mTipsTv;
    private RequContentAdapter contentAdapter;

    private NoScrollExpandableListView mContentListView;
    /**
     * Bids shown in mListView, in the order built by getSpsBaseInfo; bidPosition indexes into this
     * list, so it must not be reordered while a profile screen is open.
     */
    private ArrayList<ServerBidBean> mBidBeans = new ArrayList<ServerBidBean>();
    private ArrayList<BidServerBean> mServerBaseInfos;
    private ArrayList<AnswerAndQuestionBean> array;
    /**
     * Option entries parsed from the requirement's options JSON; when there is no coupon, the
     * first entry is moved to the header row and removed, and the rest back the expandable content
     * list.
     */
    private List<Map<String, Object>> mapList;
    /**
     * Value and type of the option shown in the header row; they stay null and 0 when a coupon
     * takes that row, and a header tap then only folds or unfolds.
     */
    private String expandContent;
    private double contentType;
    /**
     * Time of the last accepted bid tap, used to ignore taps less than one second apart.
     */
    private long clickTime = 0;
    private int bidPosition;
    private long requirementId;
    private View divider;
    /**
     * Completion flags for the bid and question requests; the progress dialog closes only when
     * both are true. Only getQuestions resets its flag, so after the first load a question answer
     * alone closes the dialog.
     */
    private boolean getBidsDone = false;
    private boolean getQuestionDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "bean" extra must be present, because every later step reads the requirement id and
        // fields from it.
        bean = (RequirementBean) getIntent().getExtras().getSerializable("bean");
        requirementId = bean.getId();
        setContentView(R.layout.activity_requirement_detail);
        adapter = new ServerBidAdapter(this);
        contentAdapter = new RequContentAdapter(this);
        // Views must exist before initData, because setContent writes into them.
        initView();
        initData();
    }

    @Override
    public void handleClickEvent(View v) {
        // The ids here are the views that initView registers with this activity as their click
        // listener, plus the title bar's back and action buttons.
        switch (v.getId()) {
            case R.id.question_layout:// 查看并回答服务商提问
                Intent intent = new Intent(this, AnswerQuestionActivity.class);
                intent.putExtra("id", bean.getId());
                intent.putExtra("type", 0);
                startActivity(intent);
                // Opening the questions clears the stored question notifications for this
                // requirement, so the new-question marker is hidden right away rather than on the
                // next resume.
                PushMsgTabUtil.deletePushMsg(PushMsgType.TYEP_ASK_REQUIREMENT, String.valueOf(requirementId));
                mNewTipIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.cancle_requirement:// 取消
                // Only the confirm button sends the cancel request; the second button has no
                // listener and just closes the dialog.
                AlertDialog.showAlertDialog(this, "取消需求", "确定取消需求，该需求将不会被竞标?", "确定",
                        new AlertDialog.OnAlertViewClickListener() {

                            @Override
                            public void OnAlertViewClick(String input) {
                                cancleRequirement(requirementId);
                            }
                        }, new String[] {
                            "取消"
                        }, null).show();
                break;
            case R.id.requirement_content_layout:
                foldOrUnfoldContent();
                break;
            case R.id.content_extra:
                // expandContent is set only when a plain option fills the header row, so a header
                // row that holds a coupon falls through to folding the content.
                if (expandContent != null) {
                    expandViewOrShowPhoto(expandContent, contentType);
                } else {
                    foldOrUnfoldContent();
                }
                break;
            case R.id.expand_requirement:
                foldOrUnfoldContent();
                break;
            case R.id.back_btn:
                finish();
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
        initTitle();
        mRequirementStatetv = (TextView) findViewById(R.id.requirement_state);
        mDeclineReqIv = (ImageView) findViewById(R.id.cancle_requirement);
        mDeclineReqIv.setOnClickListener(this);
        mExpandReqIv = (ImageView) findViewById(R.id.expand_requirement);
        mExpandReqIv.setOnClickListener(this);

        mListView = (NoScrollListView) findViewById(R.id.servers_listview);
        mListView.setOnItemClickListener(bidClickListener);
        mListView.setAdapter(adapter);
        // The default group arrow is removed and the selector made transparent, so mExpandReqIv is
        // the only fold indicator and rows show no highlight.
        mContentListView = (NoScrollExpandableListView) findViewById(R.id.content_list);
        mContentListView.setAdapter(contentAdapter);
        mContentListView.setGroupIndicator(null);
        mContentListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mContentListView.setOnChildClickListener(listener);
        SmoothDraw.disableOverScrollMode(mContentListView);
        divider = findViewById(R.id.divider);

        mQuestionsLayout = (LinearLayout) findViewById(R.id.question_layout);
        mQuestionsLayout.setOnClickListener(this);
        mNameTv = (TextView) findViewById(R.id.user_name);
        mPhoneTv = (TextView) findViewById(R.id.user_phone);
        mContentExtraLayout = (LinearLayout) findViewById(R.id.content_extra);
        mContentExtraLayout.setOnClickListener(this);
        mContentLayout = (LinearLayout) findViewById(R.id.requirement_content_layout);
        mContentLayout.setOnClickListener(this);
        mOptionNameTv = (TextView) findViewById(R.id.option_name);
        mOptionValueTv = (TextView) findViewById(R.id.option_content);
        mNewTipIv = (ImageView) findViewById(R.id.iv_new_tip);
        mTipsTv = (TextView) findViewById(R.id.tips);
        mRequirementCreateTimeTv = (TextView) findViewById(R.id.req_create_time);
    }

    @Override
    public void initData() {
        if (bean != null) {
            setContent();
            // Only the bid request starts here; the question request starts in onResume, which
            // follows onCreate, and the dialog waits for both.
            showProgressDialog("正在加载");
            getSpBids(bean);
        }
    }

    /**
     * Returns true only for type 6 or 15, the same two types that expandViewOrShowPhoto opens as a
     * photo; 0 is rejected first, so any other value gives false.
     */
    private boolean getImageReg(Double d) {
        if (d != 0) {
            if (d == 6 || d == 15) {
                return true;
            }
        }
        return false;
    }

    public void setContent() {
        mRequirementCreateTimeTv.setText(bean.getCreateTime());
        mNameTv.setText(bean.getUserName());
        mPhoneTv.setText(bean.getPhone());

        if (bean.getOptions() != null && !"".equals(bean.getOptions())) {
            // Gson reads the options into plain maps, so every JSON number comes back as a Double,
            // which is why type is cast to Double below.
            mapList = JsonStringToList(bean.getOptions());
        }
        // A coupon takes the header row ahead of any option; the first option then stays in
        // mapList and appears in the expandable list.
        if (bean.getCouponAmount() != 0) {
            mContentExtraLayout.setVisibility(View.VISIBLE);
            mOptionNameTv.setText("优惠券");
            mOptionValueTv.setText(bean.getCouponName() + " ￥" + bean.getCouponAmount());
            mOptionNameTv.setTextColor(getResources().getColor(R.color.dark_blue));
            mOptionValueTv.setTextColor(getResources().getColor(R.color.dark_blue));
        } else {
            if (mapList != null && mapList.size() > 0) {
                mContentExtraLayout.setVisibility(View.VISIBLE);
                Map<String, Object> map = mapList.get(0);
                // The first option moves to the header only when it has text, type and value;
                // otherwise it stays in mapList and the header row is visible with its texts left
                // unchanged.
                if (map.containsKey("text") && map.containsKey("type") && map.containsKey("value")) {
                    String key = map.get("text").toString();
                    mOptionNameTv.setText(key);
                    String content = (String) map.get("value");
                    double type = (Double) map.get("type");
                    expandContent = content;
                    contentType = type;
                    // Image types show an underlined "预览" link whose tap opens the photo; other
                    // types show the value as plain text and reset the paint flags to
                    // anti-aliasing only, which drops any earlier underline.
                    if (getImageReg(type)) {
                        mOptionValueTv.setText("预览");
                        mOptionValueTv.setTextColor(getResources().getColor(R.color.dark_blue));
                        mOptionValueTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    } else {
                        mOptionValueTv.setText(map.get("value").toString());
                        mOptionValueTv.setTextColor(getResources().getColor(R.color.login_text));
                        mOptionValueTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    }
                    mapList.remove(0);
                }
            }
        }
        // The expand arrow is shown only when entries remain after the header took the first one;
        // for example, three options with no coupon leave two and show the arrow.
        if (mapList != null && mapList.size() > 0) {
            mExpandReqIv.setVisibility(View.VISIBLE);
        } else {
            mExpandReqIv.setVisibility(View.GONE);
        }
        contentAdapter.setMap(mapList);
    }

    public void setStateText(String text) {
        mRequirementStatetv.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so questions answered in AnswerQuestionActivity are reloaded when
        // the user comes back.
        getQuestions();// 获取需求提问列表
        adapter.notifyDataSetChanged();
    }

    public void initTitle() {
        initTitleBar();
        setTitle("我的需求");
        setOperTxtVisible(View.VISIBLE);
        setOperTxt("联系客服");
    }

    /**
     * 获取需求提问列表
     */
    public void getQuestions() {
        getQuestionDone = false;
        JSONObject json = new JSONObject();
        try {
            json.put("session", LekuAccountManager.getInstace().getToken().toString());
            json.put("requirementId", requirementId);
            CustomJsonRequest<AnsAndQueListResponse> request =
                    new CustomJsonRequest<AnsAndQueListResponse>(Method.POST, ProtocolConstant.PROTOCOL_C_GET_QUESTION,
                            json.toString(), AnsAndQueListResponse.class,
                            new Response.Listener<AnsAndQueListResponse>() {
                                @Override
                                public void onResponse(AnsAndQueListResponse resp) {
                                    getQuestionDone = true;
                                    // Whichever of the two requests answers last closes the
                                    // dialog; success or failure, the flag is set first.
                                    if (getBidsDone && getQuestionDone) {
                                        closeProgressDialog();
                                    }
                                    if (resp.isRespSuccessful()) {
                                        array = (ArrayList<AnswerAndQuestionBean>) resp.getResult();
                                        if (array.size() > 0) {
                                            divider.setVisibility(View.VISIBLE);
                                            mQuestionsLayout.setVisibility(View.VISIBLE);
                                            
                                            // The new-question marker follows the locally stored
                                            // notifications for this requirement and the current
                                            // account, not the server list.
                                            List<PushMsgBean> pushBeans = PushMsgTabUtil.getPushMsgId(PushMsgType.TYEP_ASK_REQUIREMENT,requirementId, LekuAccountManager.getInstace().getAccountId());
                                            if(pushBeans.size() > 0){
                                                mNewTipIv.setVisibility(View.VISIBLE);
                                            }else{
                                                mNewTipIv.setVisibility(View.INVISIBLE);
                                            }
                                        } else {
                                            divider.setVisibility(View.GONE);
                                            mQuestionsLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // On a failed reply the divider is hidden but the
                                        // questions row keeps whatever visibility it had.
                                        showTipsMsg(resp.getErrorMessage());
                                        divider.setVisibility(View.GONE);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    getQuestionDone = true;
                                    if (getBidsDone && getQuestionDone) {
                                        closeProgressDialog();
                                    }
                                }
                            });
            RequestManager.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消需求
     * 
     * @param requirementId
     */
    public void cancleRequirement(long requirementId) {
        JSONObject json = new JSONObject();
        try {
            json.put("session", LekuAccountManager.getInstace().getToken());
            json.put("requirementId", requirementId);
            JsonObjectRequest request =
                    new JsonObjectRequest(Method.POST, ProtocolConstant.PROTOCOL_C_CANCLE_REQ, json,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject resp) {
                                    // A code of 0 means the cancel succeeded, and the screen
                                    // closes; any other code shows the server's errorMessage and
                                    // keeps the screen open.
                                    if (resp.optInt("code") == 0) {
                                        finish();
                                    } else {
                                        showTipsMsg(resp.optString("errorMessage"));
                                    }
                                }
                            }, defErrorListener);
            RequestManager.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取需求报价服务商列表
     * 
     * @param bean
     */
    public void getSpBids(final RequirementBean bean) {
        JsonObject json = new JsonObject();
        json.addProperty("session", LekuAccountManager.getInstace().getToken());
        json.addProperty("requirementId", bean.getId());
        json.addProperty("requirementSign", bean.getSign());
        // The request carries the session, requirement id and its sign as a JSON string.
        String reqJson = json.toString();
        CustomJsonRequest<BidsResponse> request =
                new CustomJsonRequest<BidsResponse>(Method.POST, ProtocolConstant.PROTOCOL_C_GET_SPS_BIDS, reqJson,
                        BidsResponse.class, new Response.Listener<BidsResponse>() {
                            @SuppressLint("SimpleDateFormat")
                            @Override
                            public void onResponse(BidsResponse resp) {
                                getBidsDone = true;
                                if (getBidsDone && getQuestionDone) {
                                    closeProgressDialog();
                                }
                                if (resp.isRespSuccessful()) {
                                    mBidBeans = resp.getResult();
                                    // Status sentences and the cancel button depend on the
                                    // requirement status; the outdated, in-service and finished
                                    // states all hide the cancel button.
                                    int status = bean.getStatus();
                                    if (status == outdate) {
                                        setStateText(String.format("我们已经将您的需求发给附近的[%s]服务提供商，很遗憾，没有符合要求的候选人。",
                                                bean.getTitle()));
                                    }
                                    if ((status == outdate) || (status == doing) || (status == done)) {
                                        mDeclineReqIv.setVisibility(View.GONE);
                                    }
                                    // With bids, the content folds and a second request fetches
                                    // the providers' info before the list is shown; without bids,
                                    // the content stays open for reading.
                                    if (mBidBeans.size() > 0) {
                                        mTipsTv.setVisibility(View.VISIBLE);
                                        foldContent();
                                        getSpsBaseInfo(mBidBeans);
                                    } else {
                                        unFoldContent();
                                        if (status == going) {
                                            try {
                                                SimpleDateFormat format =
                                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date dt1 = format.parse(bean.getCreateTime());
                                                Date dt2 = new Date();
                                                // Whole hours since creation, truncated; created at
                                                // 10:00 and viewed at 15:30 gives 5, so the text
                                                // promises 19 more hours within the 24-hour search
                                                // window.
                                                int hours = (int) ((dt2.getTime() - dt1.getTime()) / (60 * 60 * 1000));
                                                setStateText(String.format(
                                                        "未来%s小时内，我们将为您寻找专业的[%s]服务提供商", 24 - hours,
                                                        bean.getTitle()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    showTipsMsg(resp.getErrorMessage());
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                getBidsDone = true;
                                if (getBidsDone && getQuestionDone) {
                                    closeProgressDialog();
                                }
                            }
                        });
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取服务商信息
     * 
     * @param beans
     */
    public void getSpsBaseInfo(ArrayList<ServerBidBean> beans) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            json.put("session", LekuAccountManager.getInstace().getToken());
            // Collects every bid's provider id so the base info for all providers comes back in
            // one request.
            for (ServerBidBean bean : beans) {
                array.put(bean.getSpUserId());
            }
            json.put("spUserIds", array);
            CustomJsonRequest<ServerBaseInfoResponse> request =
                    new CustomJsonRequest<ServerBaseInfoResponse>(Method.POST,
                            ProtocolConstant.PROTOCOL_C_GET_SP_BASEINFO, json.toString(),
                            ServerBaseInfoResponse.class, new Response.Listener<ServerBaseInfoResponse>() {
                                @SuppressLint("SimpleDateFormat")
                                @Override
                                public void onResponse(ServerBaseInfoResponse resp) {
                                    Log.e("serverbean", resp.toString());
                                    if (resp.isRespSuccessful()) {
                                        mServerBaseInfos = (ArrayList<BidServerBean>) resp.getResult();
                                        // Index of bids by provider id, used to attach each
                                        // returned provider's name, grade and head picture to its
                                        // bid.
                                        Map<Long, ServerBidBean> map = new HashMap<Long, ServerBidBean>();
                                        ArrayList<ServerBidBean> failBeans = null;
                                        ArrayList<ServerBidBean> biddingBeans = null;
                                        ServerBidBean hireBean = null;
                                        for (int i = 0; i < mBidBeans.size(); i++) {
                                            ServerBidBean bean = mBidBeans.get(i);
                                            map.put(bean.getSpUserId(), bean);
                                        }
                                        // Bids are sorted into hired, failed and bidding groups in
                                        // the order the providers come back; if several are hired
                                        // or done, the last one wins, and bids with any other
                                        // status are dropped.
                                        for (BidServerBean info : mServerBaseInfos) {
                                            ServerBidBean bidBean = map.get(info.getUserId());
                                            if (bidBean != null) {
                                                bidBean.setServiceName(info.getServiceName());
                                                bidBean.setGrade(info.getGrade());
                                                bidBean.setHeadPic(info.getHeadPic());
                                                if ((bidBean.getStatus() == hired) || (bidBean.getStatus() == done)) {
                                                    hireBean = bidBean;
                                                } else if (bidBean.getStatus() == fail) {
                                                    if (failBeans == null) {
                                                        failBeans = new ArrayList<ServerBidBean>();
                                                    }
                                                    failBeans.add(bidBean);
                                                } else if (bidBean.getStatus() == bidding) {
                                                    if (biddingBeans == null) {
                                                        biddingBeans = new ArrayList<ServerBidBean>();
                                                    }
                                                    biddingBeans.add(bidBean);
                                                }
                                            }
                                        }
                                        // The list is rebuilt from the groups: the hired bid then
                                        // failed ones, else bidding then failed ones, else only
                                        // failed ones. Bids whose provider was not returned are
                                        // left out.
                                        mBidBeans.clear();
                                        if (hireBean != null) {// 有服务商已经中标
                                            mDeclineReqIv.setVisibility(View.GONE);
                                            mBidBeans.add(hireBean);
                                            setStateText("恭喜你，找到合适的候选人！");
                                            if (failBeans != null) {
                                                mBidBeans.addAll(failBeans);
                                            }
                                        } else {
                                            if (biddingBeans != null) { // 有服务商正在报价
                                                mBidBeans.addAll(biddingBeans);
                                                if (failBeans != null) {
                                                    mBidBeans.addAll(failBeans);
                                                }
                                                if (bean.getStatus() == going) {
                                                    // The count includes failed bids; two bidding and
                                                    // one failed bid read "3位".
                                                    setStateText(String.format("%s位[%s]服务提供商希望为你服务",
                                                            mBidBeans.size(), bean.getTitle()));
                                                }
                                            } else {
                                                if (failBeans != null) {
                                                    mBidBeans.addAll(failBeans);
                                                    // With only failed bids and a requirement that has
                                                    // not expired, the text falls back to the hours
                                                    // left, computed as in getSpBids.
                                                    if (bean.getStatus() != outdate) {
                                                        try {
                                                            SimpleDateFormat format =
                                                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            Date dt1 = format.parse(bean.getCreateTime());
                                                            Date dt2 = new Date();
                                                            int hours =
                                                                    (int) ((dt2.getTime() - dt1.getTime()) / (60 * 60 * 1000));
                                                            setStateText(String.format(
                                                                    "未来%s小时内，我们将为您寻找专业的[%s]服务提供商", 24 - hours,
                                                                    bean.getTitle()));
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (mBidBeans.size() > 0) {
                                            mListView.setVisibility(View.VISIBLE);
                                        } else {
                                            mListView.setVisibility(View.GONE);
                                        }
                                        // The adapter gets the rebuilt list together with the
                                        // requirement status.
                                        adapter.setData(mBidBeans, bean.getStatus());
                                    }
                                }
                            }, defErrorListener);
            RequestManager.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the string is not valid JSON, which leaves mapList null and the content
     * list empty.
     */
    public List<Map<String, Object>> JsonStringToList(String string) {
        Gson gson = new Gson();
        List<Map<String, Object>> list = null;
        try {
            list = gson.fromJson(string, ArrayList.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return list;

    }

    private ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // childPosition indexes mapList directly, matching what setContent handed to
            // contentAdapter after the header entry was removed.
            Map<String, Object> map = mapList.get(childPosition);
            if (map.get("value") != null) {
                String value = (String) map.get("value");
                double type = (Double) map.get("type");
                expandViewOrShowPhoto(value, type);
            }
            // Returning false leaves the click unconsumed, so the list's default child handling
            // still runs.
            return false;
        }
    };

    private AdapterView.OnItemClickListener bidClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            long curTime = System.currentTimeMillis();
            // A tap within one second of the last accepted one is ignored, so a double tap cannot
            // open two profile screens.
            if (curTime - clickTime > 1000) { // 防止快速点击
                clickTime = curTime;
                // Remembered so onActivityResult knows which bid the returned result belongs to.
                bidPosition = position;
                Intent intent = new Intent(RequirementDetailActivity.this, ServerProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                bundle.putSerializable("bid_bean", mBidBeans.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, PROFILE_CODE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PROFILE_CODE && resultCode == RESULT_CODE) {
            // The profile screen returns the updated bid under "serverbidbean"; the extras must be
            // present whenever RESULT_CODE is set.
            ServerBidBean bidBean = (ServerBidBean) data.getExtras().getSerializable("serverbidbean");
            if (bidBean.getStatus() == hired) {
                // A hire is applied locally only when the tapped bid was still bidding: it becomes
                // hired and every other bid becomes failed, with no new request.
                if (mBidBeans.get(bidPosition).getStatus() == bidding) {
                    setStateText("恭喜你，找到合适的候选人！");
                    mDeclineReqIv.setVisibility(View.GONE);
                    for (int i = 0; i < mBidBeans.size(); i++) {
                        if (i != bidPosition) {
                            mBidBeans.get(i).setStatus(fail);
                        } else {
                            mBidBeans.get(i).setStatus(hired);
                        }
                    }
                }
            }

            // The returned server details replace those of the tapped bid whatever its new status
            // is.
            mBidBeans.get(bidPosition).setServerBean(bidBean.getServerBean());
            if ((bidBean.getStatus() == hired) || (bidBean.getStatus() == done)) {
                bean.setReview(data.getExtras().getBoolean("isReview"));
                // The requirement status falls back to the in-service value when the result
                // carries no "requirementStatus".
                bean.setStatus(data.getExtras().getInt("requirementStatus", doing));
            } else if (bidBean.getStatus() == beIgnored) {// 被忽略
                // An ignored bid reloads the whole bid list, which then runs through
                // getSpsBaseInfo again and drops bids that are neither hired, failed nor bidding.
                getSpBids(bean);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void foldContent() {
        // Only group 0 exists in the content list; the arrow icon is kept in step with its
        // expanded state here and in the two methods below.
        mContentListView.collapseGroup(0);
        mExpandReqIv.setImageResource(R.drawable.textview_expand);
    }

    public void unFoldContent() {
        mContentListView.expandGroup(0);
        mExpandReqIv.setImageResource(R.drawable.textview_expanded);
    }

    public void foldOrUnfoldContent() {
        if (mContentListView.isGroupExpanded(0)) {
            mContentListView.collapseGroup(0);
            mExpandReqIv.setImageResource(R.drawable.textview_expand);
        } else {
            mContentListView.expandGroup(0);
            mExpandReqIv.setImageResource(R.drawable.textview_expanded);

        }
    }

    public void expandViewOrShowPhoto(String value, double type) {
        // Only a non-null value of type 6 or 15 opens the photo viewer, as a one-element "images"
        // array; anything else toggles the content instead.
        if ((value != null) && ((type == 6) || (type == 15))) {
            Intent intent = new Intent(this, ShowPhotosActivity.class);
            intent.putExtra("images", new String[] {
                value
            });
            startActivity(intent);
        } else {
            foldOrUnfoldContent();
        }
    }

    /**
     * Compares the first decimal digit of num with digit. For example, 404 with 4 gives true, and
     * 503 with 4 gives false.
     */
    private boolean checkTopDigit(int num, int digit) {
        boolean result = false;
        // A negative number starts with '-', so it never matches a digit; -404 with 4 gives false.
        String head = String.valueOf(num);
        if (head != null) {
            head = head.substring(0, 1);
            if (head != null) {
                result = head.equals(String.valueOf(digit));
            }
        }
        return result;
    }

    @Override
    public void showNetWorkError(VolleyError error) {
        if (error != null) {
            // Any HTTP reply other than 200 is sorted by its first digit: 401 logs out and returns
            // to login, other 4xx and 5xx show their own messages, and codes such as 304 show the
            // generic network error.
            if ((error.networkResponse != null) && (error.networkResponse.statusCode != 200)) {
                if (checkTopDigit(error.networkResponse.statusCode, 4)) {// 请求异常
                    if (error.networkResponse.statusCode == 401) {
                        LekuAccountManager.getInstace().logout();
                        gotoLoginActivity();
                        showTipsMsg(R.string.long_time_to_leave);
                    } else {
                        showTipsMsg(R.string.requst_error);
                    }
                } else if (checkTopDigit(error.networkResponse.statusCode, 5)) {// 服务异常
                    showTipsMsg(R.string.server_error);
                } else { // 其他异常
                    showTipsMsg(R.string.network_error);
                }
            } else {
                // With no HTTP status to go on, the error's cause decides the message; a failure
                // with no cause shows nothing.
                if (error.getCause() != null) {
                    if ((error.getCause() instanceof JSONException)
                            || (error.getCause() instanceof JsonSyntaxException)) {// json解析异常
                        showTipsMsg(R.string.json_error);
                    } else if (error.getCause() instanceof UnsupportedEncodingException) { // 字符编码异常
                        showTipsMsg(R.string.encoding_error);
                    } else if (error.getCause() instanceof ConnectException) {
                        showTipsMsg(R.string.cannot_connect);
                    } else {
                        showTipsMsg(R.string.network_error);
                    }
                }
            }
        }
    }
}
