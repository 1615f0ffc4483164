/*
 * Shows a pull-to-refresh list of demands, fetched twenty per page, and lets the user open, bid on
 * or ignore each one. receiveRequirements posts the page request and either replaces or extends
 * the results field, which is then handed to DemandAdapter; onRefresh and onLoadMore drive it
 * through the shared index_page counter. The adapter's bid callback leads to back, which loads the
 * account's credit total into totalPoint and pricePoint, and initPoint then opens the bidding
 * dialog; its confirm button calls bidDemand. The adapter's cancel callback leads to a confirm
 * dialog and then unBidDemand. Both of these update the adapter's row in place when the server
 * reports success.
 */
package com.evrovex.thumbtack.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.activity.DemandDetailsActivity;
import com.evrovex.thumbtack.adapter.DemandAdapter;
import com.evrovex.thumbtack.bean.DemandBean;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.dialog.ThumbTaskDialog;
import com.evrovex.thumbtack.exception.NetWorkException;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.JsonObjectRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.response.CreditPointResponse;
import com.evrovex.thumbtack.response.DemandsResponse;
import com.evrovex.thumbtack.response.PriceCreditPointResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.widget.AutoLoadMoreListView;
import com.evrovex.thumbtack.widget.CircularImageView;
import com.evrovex.thumbtack.widget.RelevanceTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh and load-more callbacks and the adapter's per-row bid and cancel
 * callbacks, so all list events end up in this fragment.
 */
public class UnderwayFragment extends BaseFragment implements AutoLoadMoreListView.IXListViewListener,
        DemandAdapter.BackListener {

    /**
     * Filled by ViewUtils.inject in onCreateView, so it is null until the view has been created.
     */
    @ViewInject(R.id.underway_list)
    private AutoLoadMoreListView listView;

    private DemandAdapter mAdapter;
    /**
     * The page last requested, starting at 1; load-more raises it before sending, and a failed
     * later page lowers it again.
     */
    private int index_page = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Status filters sent with every list request; Gson writes these int arrays as JSON arrays,
     * e.g. [10] and [10,20].
     */
    private int[] statuses = new int[]{10};
    private int[] bidStatuses = new int[]{10, 20};
    /**
     * Read once when the fragment object is built, and used later for the name and phone shown in
     * the bidding dialog.
     */
    private ServerBean bean = LekuAccountManager.getInstace().getAccount();
    /**
     * The rows currently shown; page 1 replaces this list and later pages append to it.
     */
    private ArrayList<DemandBean> results;
    /**
     * Set just before the message box text is restored, so the watcher skips the change that its
     * own setText causes.
     */
    private boolean resetText;
    /**
     * Selection end and full text of the message box, captured before each user edit so an edit
     * containing emoji can be undone.
     */
    private int cursorPos;
    private String tmp;

    private Gson gson = new Gson();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new DemandAdapter(getActivity(), 0);
        mAdapter.setListener(this);
        listView.setAdapter(mAdapter);
        // Load-more stays off until a response returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        showProgressDialog("正在获取最新需求");
        // The first page is fetched as soon as the list is ready, with empty start and end times,
        // so no time range is applied by this code.
        receiveRequirements("", "", index_page, PAGE_SIZE);
    }

    @OnItemClick(R.id.underway_list)
    public void onItemDemand(AdapterView<?> parent, View view, int position,
            long id) {
        DemandBean bean = (DemandBean) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("bean", bean);
        // The detail screen receives the index one below the list position, as well as the row's
        // bean.
        intent.putExtra("index", position - 1);
        intent.setClass(getActivity(), DemandDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Removes whatever row index the application object holds, then clears it to -1 so the
            // same row is not removed again on a later resume.
            mAdapter.removeId(TTApplication.getApplicationInstance().getIndex());
        }
        TTApplication.getApplicationInstance().setIndex(-1);
    }

    @Override
    public void refreshPage(Object object) {
        super.refreshPage(object);
        // Only a ProgressBar argument triggers a reload; it is kept in the inherited progressbar
        // field so the response handlers can hide it.
        if (object != null && object instanceof ProgressBar) {
            progressbar = (ProgressBar) object;
            progressbar.setVisibility(View.VISIBLE);
            // A reload always starts again from the first page.
            index_page = 1;
            receiveRequirements("", "", index_page, PAGE_SIZE);
        }
    }

    /**
     * 拉取需求
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param page 页码
     * @param pageSize 分页大小
     */
    public void receiveRequirements(String startTime, String endTime, final int page,
            int pageSize) {
        // The body is this map turned into JSON by Gson, with the page number and size taken from
        // the arguments, not from index_page.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("statuses", statuses);
        map.put("bidStatuses", bidStatuses);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        // This list request sends getToken as the session, while bidDemand and unBidDemand send
        // getSession.
        map.put("session", LekuAccountManager.getInstace().getToken());
        map.put("page", page);
        map.put("pageSize", pageSize);

        JsonObjectRequest<DemandsResponse> request = new JsonObjectRequest<DemandsResponse>(
                Request.Method.POST, ProtocolConstant.PROTOCOL_GET_SP_REQ_LIST,
                gson.toJson(map), DemandsResponse.class,
                new Listener<DemandsResponse>() {

                    @Override
                    public void onResponse(DemandsResponse resp) {
                        closeProgressDialog();
                        // Both indicators are stopped first, whatever the response holds, so the
                        // list never stays in its loading state.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (progressbar != null) {
                            progressbar.setVisibility(View.GONE);
                        }
                        if (resp != null && resp.getResults() != null) {
                            // This checks the page the response answers, not the field
                            // index_page, which a later refresh or load-more may have changed.
                            if (page == 1) {
                                listView.stopRefresh();
                                results = resp.getResults();
                            } else {
                                listView.stopLoadMore();
                                results.addAll(resp.getResults());
                            }
                            // A full page suggests more may follow: 20 results turn load-more on,
                            // while 7 results turn it off because the end has been reached.
                            if (resp.getResults().size() >= PAGE_SIZE) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            // The adapter gets the whole accumulated list each time, not just the
                            // new page.
                            mAdapter.setData(results);
                        } else {
                            // With no results, load-more is turned off and the current rows are
                            // left as they are.
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            listView.setPullLoadEnable(false);
                        }

                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // A failed later page is asked for again by the next load-more.
                        if (index_page > 1) {
                            index_page--;
                        }
                        closeProgressDialog();
                        if (progressbar != null) {
                            progressbar.setVisibility(View.GONE);
                        }
                        // A NetWorkException shows its own tips; any other error goes to the
                        // shared network error display.
                        if (error != null && error instanceof NetWorkException) {
                            ((NetWorkException) error).showTips(getActivity());
                        } else {
                            showNetWorkError(error);

                        }

                    }
                });
        // If the request is not queued, no listener will run. The indicators are stopped here so
        // the list does not spin forever, and a later page is asked for again by the next
        // load-more.
        if (!addRequst(request)) {
            if (index_page > 1) {
                index_page--;
            }
            closeProgressDialog();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * Asks for confirmation before ignoring a demand; only the confirm button sends unBidDemand,
     * and the cancel button has no listener.
     */
    public void showHideDialog(final long requirementId, final int index) {

        AlertDialog.showAlertDialog(getActivity(), "忽略需求",
                "亲，忽略该需求，你将失去对该需求进行竞价了，您确定要执行该操作？",
                "确定", new AlertDialog.OnAlertViewClickListener() {

                    @Override
                    public void OnAlertViewClick(String input) {
                        unBidDemand(requirementId, index);
                    }
                }, new String[]{"取消"}, null).show();
    }

    /**
     * Returns true for characters in the allowed ranges listed here; containsEmoji treats anything
     * outside them as emoji. A char holds at most 0xFFFF, so each surrogate half of a character
     * above that, such as most emoji, falls outside every range.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Scans one char at a time and stops at the first one isEmojiCharacter rejects. For
        // example, "ab" returns false, while a two-char emoji returns true at its first surrogate.
        // Tab, newline and carriage return pass, but other control chars below 0x20 count as
        // emoji.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) {
                //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 竞价弹窗
     *
     * @param requirementId 需求ID
     * @param requirementSign 需求sign
     * @param index 列表index
     */
    public void showBiddingDialog(final long requirementId, final String requirementSign,
            final int index) {
        // Builds the bidding dialog with a price box, a message box with a live character count,
        // and the account's head picture, name and phone.
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_bidding, null, false);
        // The inflated layout is placed inside the ThumbTaskDialog, and its own title, line, ok
        // and cancel views are looked up on mDialog, not on contentView.
        final Dialog mDialog = ThumbTaskDialog.crateDialog(getActivity(), contentView, 0, 0);

        CircularImageView p_user_head = (CircularImageView)contentView.findViewById(R.id.p_user_head);
        p_user_head.setBorderWidth(0);
        // The same drawable is used while loading and on error, so a missing head picture still
        // shows the default image.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(p_user_head, R.drawable.head_reviewer,
                R.drawable.head_reviewer);
        ImageCacheManager.getInstance().getImageLoader().get(
                LekuAccountManager.getInstace().getAccount().getBaseInfo().getHeadPic(), listener);

        final TextView input_index = (TextView)contentView.findViewById(R.id.input_index);
        final EditText bidding = (EditText)contentView.findViewById(R.id.bidding);
        final EditText guestbook = (EditText)contentView.findViewById(R.id.guestbook);
        // Rejects emoji in the message box by restoring the text captured before the edit whenever
        // an edit inserts emoji.
        guestbook.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the state before the edit unless the change comes from the restore
                // below.
                if (!resetText) {
                    cursorPos = guestbook.getSelectionEnd();
                    tmp = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    // Only edits that add two or more chars are checked, which covers a
                    // surrogate-pair emoji and a paste; a single typed char is not checked.
                    if (count >= 2) {
                        // The inserted slice is taken from the cursor position saved before the
                        // edit, and is checked only when it lies within the new text.
                        if (cursorPos + count <= s.length()) {
                            CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                            if (containsEmoji(input.toString())) {
                                // The flag must be set before setText, because setText calls this
                                // watcher again at once, and that nested onTextChanged call clears
                                // the flag.
                                resetText = true;
                                guestbook.setText(tmp);
                                if (tmp != null) {
                                    guestbook.setSelection(tmp.length());
                                }
                                guestbook.invalidate();
                                Toast.makeText(getActivity(), "不支持表情输入", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                } else {
                    // Reached during the nested call from the restore above; clearing the flag
                    // here lets the next user edit be checked again.
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter after every change, including restores, so it always shows
                // the current length.
                if (guestbook.getText() != null) {
                    input_index.setText("" + guestbook.getText().length());
                } else {
                    input_index.setText("0");
                }
            }
        });

        // Keeps the price to at most six digits before the point and two after it. Each setText
        // here calls this watcher again with the shortened text, and the checks below then see the
        // new value of s.
        bidding.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    int index = s.toString().indexOf(".");
                    // Trims the fraction to two digits: for "12.345" the point is at 2 and three
                    // digits follow, so the text becomes "12.34".
                    if (s.length() - 1 - index > 2) {
                        s = s.toString().subSequence(0, index + 3);
                        bidding.setText(s);
                        bidding.setSelection(s.length());
                    }
                    // Keeps the first six integer digits and the fraction: "12345678.5" has its
                    // point at 8 and becomes "123456" + ".5" = "123456.5".
                    if (index > 6) {
                        s = s.toString().subSequence(0, 6).toString() + s.toString()
                                .subSequence(index, s.length()).toString();
                        bidding.setText(s);
                        bidding.setSelection(s.length());
                    }
                } else {
                    // Without a point, "1234567" is cut to "123456".
                    if (s.length() > 6) {
                        s = s.toString().substring(0, 6);
                        bidding.setText(s);
                        bidding.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    bidding.setText(s);
                    bidding.setSelection(2);
                }

                // A leading zero not followed by a point leaves only "0": for "05" the second char
                // is "5", so the text becomes "0".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s
                        .toString().substring(1, 2).equals(".")) {
                    bidding.setText(s.subSequence(0, 1));
                    bidding.setSelection(1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ViewGroup container = (ViewGroup)mDialog.findViewById(R.id.content);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The dialog content is set to 90 percent of the screen width; on a 1080 px screen that
        // gives 972 px.
        params.width = (int)(metrics.widthPixels * 0.90);
        container.setLayoutParams(params);

        RelevanceTextView name_layout = (RelevanceTextView)contentView.findViewById(R.id.name_layout);

        TextView phone_layout = (TextView)contentView.findViewById(R.id.phone_layout);
        // Name and phone come from the account read when the fragment was built, and the bracketed
        // text comes from the account manager's service value.
        name_layout.setTitleText(bean.getBaseInfo().getName());
        name_layout.setContentText(" [ " + LekuAccountManager.getInstace().getPUserService() + " ]");
        phone_layout.setText(bean.getBaseInfo().getPhone());

        TextView titleTxt = (TextView)mDialog.findViewById(R.id.empty_title);
        titleTxt.setText("竞价");
        mDialog.findViewById(R.id.title_line).setVisibility(View.VISIBLE);
        mDialog.findViewById(R.id.title_tv).setVisibility(View.GONE);
        TextView pay_dialog_title = (TextView)contentView
                .findViewById(R.id.pay_dialog_title);

        // The cost line is shown only when both values are known; they are then reset to -1, so
        // the next bid needs fresh values from loadCreditPoint.
        if (totalPoint >= 0 && pricePoint >= 0) {
            pay_dialog_title
                    .setText(String.format("此次竞价需要%d个信用点，目前您的竞拍卡为%d",
                            pricePoint, totalPoint));
            pay_dialog_title.setVisibility(View.VISIBLE);
            totalPoint = -1;
            pricePoint = -1;
        }
        Button ok = (Button)mDialog.findViewById(R.id.ok);
        ok.setBackgroundResource(R.drawable.rect_shape_blue);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty price keeps the dialog open with a tip; any other text is passed on,
                // and bidDemand parses it.
                if (bidding.getText().length() > 0) {
                    bidDemand(requirementId, requirementSign,
                            bidding.getText().toString(), index, guestbook.getText().toString());
                    hideSoftKeyboard(bidding);
                    mDialog.dismiss();
                } else {
                    showTipsMsg("请输入价格");
                }
            }
        });
        ok.setTextColor(Color.WHITE);

        Button cancle = (Button)mDialog.findViewById(R.id.cancel);
        // Cancel is hidden, so the dialog is closed by the ok button or by touching outside it.
        cancle.setVisibility(View.GONE);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * 竞价需求
     *
     * @param requirementId 需求ID
     * @param requirementSign 需求sign
     * @param price 价格
     * @param index listUi中的index
     */
    public void bidDemand(final long requirementId, final String requirementSign, final String price,
            final int index, final String priceRemark) {
        // A price that Double.valueOf cannot parse shows a format tip, and no request is sent.
        double price_d = 0;
        try {
            price_d = Double.valueOf(price);
        } catch (Exception e) {
            showTipsMsg("输入报价格式错误");
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        // The parsed double is sent as the price, along with the message text as priceRemark.
        map.put("session", LekuAccountManager.getInstace().getSession());
        map.put("requirementId", requirementId);
        map.put("requirementSign", requirementSign);
        map.put("price", price_d);
        map.put("priceRemark", priceRemark);
        showProgressDialog("正在竞标中");
        CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST,
                ProtocolConstant.PROTOCOL_P_BID, gson.toJson(map),
                BaseResp.class, new Listener < BaseResp > () {

            @Override
            public void onResponse(BaseResp resp) {
                closeProgressDialog();
                // On success the row is marked with status 20, one of the bidStatuses values, and
                // shows the new price and remark, all without reloading the list.
                if (resp.isRespSuccessful()) {
                    showTipsMsg("已成功竞标");
                    mAdapter.setStatus(index, 20, priceRemark);
                    // The displayed price is parsed again from the same string, this time as a
                    // Float.
                    mAdapter.setPrice(index, Float.valueOf(price));
                } else {
                    showTipsMsg(resp.getErrorMessage());
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showNetWorkError(error);
            }
        });
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 忽略需求
     *
     * @param requirementId 需求ID
     * @param index 忽略的是第几条，也就是去除ListUi中的哪条数据
     */
    public void unBidDemand(final long requirementId, final int index) {
        // Only the session and the demand id are sent; the list index stays on the client and is
        // used to remove the row afterwards.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("session", LekuAccountManager.getInstace().getSession());
        map.put("requirementId", requirementId);
        showProgressDialog("正在取消竞标");
        CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST,
                ProtocolConstant.PROTOCOL_P_UNBIND, gson.toJson(map),
                BaseResp.class, new Listener < BaseResp > () {

            @Override
            public void onResponse(BaseResp resp) {
                closeProgressDialog();
                if (resp.isRespSuccessful()) {
                    showTipsMsg("已取消需求");
                    // The row is removed by its list index, so the index must still point at the
                    // same row when the response arrives.
                    mAdapter.removeId(index);
                } else {
                    showTipsMsg(resp.getErrorMessage());
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showNetWorkError(error);
            }
        });
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    public void handleClickEvent(View v) {
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated without being attached, so the fragment system adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_underway, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        // Fills the @ViewInject fields and binds the @OnItemClick handler; this has to run before
        // onActivityCreated uses listView.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always goes back to the first page, so the response replaces the
        // results.
        index_page = 1;
        receiveRequirements("", "", index_page, PAGE_SIZE);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, and the response handler relies on it to
        // append rather than replace. A failed request lowers it again.
        index_page++;
        receiveRequirements("", "", index_page, PAGE_SIZE);
    }

    @Override
    public void back(DemandBean bean, int index) {
        // This progress dialog is closed in initPoint, after the bidding dialog is shown, or when
        // the credit request fails.
        showProgressDialog("正在加载您的信用点");
        // The bean and its list index are passed along, so the bidding dialog can later send the
        // demand's id and sign.
        loadCreditPoint(bean, index);
    }

    /**
     * The adapter's ignore callback; it only asks for confirmation, and unBidDemand runs after the
     * user confirms.
     */
    @Override
    public void cancel(long id, int index) {
        showHideDialog(id, index);
    }

    /**
     * -1 means not yet known; initPoint opens the bidding dialog only once both values are zero or
     * more.
     */
    private int totalPoint = -1;
    private int pricePoint = -1;

    /**
     * Asks the server for the account's credit total, using the token and account id; the bid cost
     * comes from the bean's own bidPoint.
     */
    public void loadCreditPoint(final DemandBean bean, final int index) {

        String url = ProtocolConstant.PROTOCOL_CREDIT_POINT;
        // The body is built with org.json here; a JSONException is only printed, and the request
        // is still sent with whatever fields were set.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("session", LekuAccountManager.getInstace().getToken());
            jsonObj.put("spUserId", LekuAccountManager.getInstace().getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = jsonObj.toString();
        CustomJsonRequest<CreditPointResponse> request = new CustomJsonRequest<CreditPointResponse>(
                Request.Method.POST, url,
                requestBody, CreditPointResponse.class,
                new Listener<CreditPointResponse>() {
                    @Override
                    public void onResponse(CreditPointResponse resp) {

                        // On success, the account's credit total and the bid cost from the bean
                        // are both set before initPoint. On failure, the progress dialog is closed
                        // and a message is shown.
                        if (resp.isRespSuccessful()) {
                            totalPoint = resp.getResult();
                            pricePoint = bean.getBidPoint();
                            initPoint(bean, index);
                        } else {
                            closeProgressDialog();
                            showTipsMsg(resp.getErrorMessage());
                        }
                    }
                }, defErrorListener);
        RequestManager.getRequestQueue().add(request);
    }

    private void initPoint(DemandBean bean, int index) {
        // With either value still -1, nothing opens. For example, a total of 5 and a cost of 2
        // opens the dialog, and the cost line shows both numbers.
        if (totalPoint >= 0 && pricePoint >= 0) {
            showBiddingDialog(bean.getId(), bean.getSign(), index);
            // On success the progress dialog is closed here, after the bidding dialog is shown.
            closeProgressDialog();
        }
    }

    /**
     * Fetches the bid cost for the bean's job id and then tries initPoint; the dialog opens only
     * if totalPoint is already known.
     */
    public void loadPriceCredit(final DemandBean bean, final int index) {

        String url = ProtocolConstant.PROTOCOL_PRICE_CREDIT;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("session", LekuAccountManager.getInstace().getToken());
            jsonObj.put("jobId", bean.getJobId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = jsonObj.toString();
        CustomJsonRequest<PriceCreditPointResponse> request = new CustomJsonRequest<PriceCreditPointResponse>(
                Request.Method.POST, url,
                requestBody, PriceCreditPointResponse.class,
                new Listener<PriceCreditPointResponse>() {
                    @Override
                    public void onResponse(PriceCreditPointResponse resp) {
                        if (resp.isRespSuccessful()) {
                            // A missing credits value leaves pricePoint unchanged, and no dialog
                            // is opened.
                            if (resp.getResult().getCredits() != null) {
                                pricePoint = resp.getResult().getCredits().intValue();
                                initPoint(bean, index);
                            }
                        } else {
                            showTipsMsg(resp.getErrorMessage());
                        }
                    }
                }, defErrorListener);
        RequestManager.getRequestQueue().add(request);
    }
}
