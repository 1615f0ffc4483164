/*
 * Shows the user's credit point balance and one month of point records, with popup menus to pick
 * one of the last six months and to filter the list by record type. On start it posts two
 * requests: the balance reply comes back to this activity's onResponse, the record reply to the
 * listener field. The month menu writes timeStart and timeEnd, which loadCreditPointLog sends. The
 * type menu only filters the loaded list through the adapter. dataList is shared with the adapter
 * and refilled in place on each record reply.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.CreditPointAdapter;
import com.evrovex.thumbtack.bean.CreditPointBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.CreditPointLogResponse;
import com.evrovex.thumbtack.response.CreditPointResponse;
import com.evrovex.thumbtack.utils.DateTimeUtil;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.PopupMenuUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditPointActivity extends BaseActivity implements Response.Listener<CreditPointResponse> {

    private ListView listview;
    private TextView sortTxt;
    private TextView monthTxt;
    private TextView creditTxt;
    private TextView noRecordTxt;
    private TextView earnBtn;
    private CreditPointAdapter adapter;

    /**
     * The adapter is built on this same list in initView, so replies must clear and refill it
     * rather than assign a new list, or the adapter would keep showing the old contents.
     */
    private List<CreditPointBean> dataList = new ArrayList<CreditPointBean>();

    /**
     * Six year-month keys such as Y-03, newest first, filled by showSortMonthMenu; index i matches
     * the label in menuTxt[i] and the month menu item whose id is i.
     */
    private String[] sortDate = new String[6];
    private String[] menuTxt = new String[6];

    /**
     * Query window sent with the record request, as Y-MM-dd HH:mm text. initQueryTime sets it to
     * the current month on the first load, the month menu sets it to a chosen month, and it is
     * kept between loads otherwise.
     */
    private String timeStart;
    private String timeEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_credit_point);
        // initView must run first: the first record load calls initQueryTime, which writes to
        // monthTxt, and the replies use the adapter built in initView.
        initView();
        initData();
    }

    @Override
    public void initView() {
        initTitleBar();
        setTitle(R.string.my_credit_point);

        earnBtn = (TextView) findViewById(R.id.earn_btn);
        earnBtn.setOnClickListener(this);

        creditTxt = (TextView) findViewById(R.id.credit_txt);

        sortTxt = (TextView) findViewById(R.id.sort_txt);
        sortTxt.setOnClickListener(this);

        monthTxt = (TextView) findViewById(R.id.month_txt);
        monthTxt.setOnClickListener(this);

        noRecordTxt = (TextView) findViewById(R.id.no_record_txt);

        listview = (ListView) findViewById(R.id.listview);
        adapter = new CreditPointAdapter(this, dataList);
        listview.setAdapter(adapter);
    }

    @Override
    public void initData() {
        loadCreditPoint();
        // true makes this first request use the current month's window.
        loadCreditPointLog(true);
    }

    @Override
    public void handleClickEvent(View v) {
        switch (v.getId()) {
            case R.id.earn_btn: // 赚积分
                earnCreditPoint();
                break;
            case R.id.sort_txt: // 分类
                showSortMenu(v);
                break;
            case R.id.month_txt: // 月份
                showSortMonthMenu(v);
                break;

            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * Uses the clicked item's id as an index into sortDate and menuTxt, so the menu built from
     * menuTxt must give its items ids 0 to 5 in array order.
     */
    private PopupMenu.OnMenuItemClickListener monthMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            changeMonthTxt(id);
            // Example: sortDate Y-02 with a month length of 28 from getMaxDayOfMonth gives
            // timeStart Y-02-01 00:00 and timeEnd Y-02-28 23:59.
            timeStart = sortDate[id] + "-01 00:00";
            int endDay = DateTimeUtil.getMaxDayOfMonth(sortDate[id]);
            timeEnd = sortDate[id] + "-" + endDay + " " + "23:59";

            // 重置分类
            adapter.initSortType();
            // Keeps the type label in step with the adapter's reset sort type.
            sortTxt.setText(R.string.all);

            // false keeps the window just set here instead of resetting it to the current month.
            loadCreditPointLog(false);
            return true;
        }
    };

    /**
     * Rebuilds the six labels and keys each time the menu opens, counting back from the current
     * month, so they follow the clock even if the screen stays open across a month change.
     * curMonth is handled as 1 to 12.
     */
    public void showSortMonthMenu(View v) {
        int curMonth = DateTimeUtil.getCurrentMonth();
        int curYear = DateTimeUtil.getCurrentYear();

        // With fewer than six months in this year the list wraps into last year. Example: curMonth
        // 3 fills indexes 0 to 2 with months 3, 2, 1 of curYear, then dif 3 fills indexes 3 to 5
        // with months 12, 11, 10 of curYear - 1.
        if (curMonth < 6) {
            int dif = 6 - curMonth;

            int i;
            for (i = 0; i < curMonth; i++) {
                // Months below 10 get a leading zero in both label and key, so the key always has
                // a two-digit month for the query times.
                if (curMonth - i < 10) {
                    menuTxt[i] = curYear + "\u5e740" + (curMonth - i) + "\u6708";
                    sortDate[i] = curYear + "-0" + (curMonth - i);
                } else {
                    menuTxt[i] = curYear + "\u5e74" + (curMonth - i) + "\u6708";
                    sortDate[i] = curYear + "-" + (curMonth - i);
                }
            }

            for (i = 0; i < dif; i++) {
                if (12 - i < 10) {
                    menuTxt[curMonth + i] = (curYear - 1) + "\u5e740" + (12 - i) + "\u6708";
                    sortDate[curMonth + i] = (curYear - 1) + "-0" + (12 - i);
                } else {
                    menuTxt[curMonth + i] = (curYear - 1) + "\u5e74" + (12 - i) + "\u6708";
                    sortDate[curMonth + i] = (curYear - 1) + "-" + (12 - i);
                }
            }

        } else {
            // From month 6 on all six entries are in the current year; curMonth 6 gives months 6
            // down to 1.
            for (int i = 0; i < 6; i++) {
                if (curMonth - i < 10) {
                    menuTxt[i] = curYear + "\u5e740" + (curMonth - i) + "\u6708";
                    sortDate[i] = curYear + "-0" + (curMonth - i);
                } else {
                    menuTxt[i] = curYear + "\u5e74" + (curMonth - i) + "\u6708";
                    sortDate[i] = curYear + "-" + (curMonth - i);
                }
            }
        }

        PopupMenuUtil.showPopupMenu(this, v, monthMenuListener, menuTxt);
    }

    private void initQueryTime() {
        String monthStr;
        int curMonth = DateTimeUtil.getCurrentMonth();
        int curYear = DateTimeUtil.getCurrentYear();
        if (curMonth < 10) {
            timeStart = curYear + "-0" + curMonth + "-01 00:00";
            monthStr = "0" + curMonth + "\u6708";
        } else {
            timeStart = curYear + "-" + curMonth + "-01 00:00";
            monthStr = curMonth + "\u6708";
        }

        int endDay = DateTimeUtil.getMaxDayOfMonth(curYear, curMonth);
        timeEnd = curYear + "-" + (curMonth < 10 ? "0" : "") + curMonth + "-" + endDay + " " + "23:59";
        monthTxt.setText(monthStr);
    }

    public void changeMonthTxt(int idx) {
        String month = menuTxt[idx];
        month = month.substring(month.indexOf("\u5e74") + 1, month.length());
        monthTxt.setText(month);
    }

    public void showSortMenu(View v) {
        PopupMenuUtil.showPopupMenu(this, v, R.menu.point_menu, menuListener);
    }

    // 各分类的标识
    private PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Maps the item to a type code: 1, 2 or 3 for the three named items, and 0, meaning
            // all, for any other item.
            switch (item.getItemId()) {
                case R.id.recharge: // 充值分类
                    changeSort(1);
                    break;
                case R.id.pay: // 支付分类
                    changeSort(2);
                    break;
                case R.id.withdraw: // 提现分类
                    changeSort(3);
                    break;
                default:
                    changeSort(0);
                    break;
            }
            return true;
        }
    };

    /**
     * Filters the records already loaded; no request is sent, so the chosen month stays as it is.
     * Any type other than 1 to 3 shows the all label.
     */
    private void changeSort(int type) {
        switch (type) {
            case 1:
                sortTxt.setText(R.string.credit_point_recharge);
                break;
            case 2:
                sortTxt.setText(R.string.credit_point_pay);
                break;
            case 3:
                sortTxt.setText(R.string.credit_point_withdraw);
                break;
            default:
                sortTxt.setText(R.string.all);
                break;
        }

        // Skips filtering if initView has not built the adapter yet.
        if (adapter != null) {
            adapter.sortData(type);
        }
    }

    public void earnCreditPoint() {
    }

    /**
     * Posts the session and account id; the reply goes to this activity's onResponse, a network
     * failure to defErrorListener.
     */
    public void loadCreditPoint() {
        String url = ProtocolConstant.PROTOCOL_CREDIT_POINT;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("session", getSession());
            jsonObj.put("spUserId", LekuAccountManager.getInstace().getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestBody = jsonObj.toString();
        CustomJsonRequest<CreditPointResponse> request = new CustomJsonRequest<CreditPointResponse>(Request.Method.POST, url, requestBody, CreditPointResponse.class, this, defErrorListener);
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    public void onResponse(CreditPointResponse resp) {
        if (resp.isRespSuccessful()) {
            // The empty-string join turns the result into text for setText.
            creditTxt.setText(resp.getResult() + "");
        } else {
            showTipsMsg(resp.getErrorMessage());
        }
    }

    /**
     * Fetches all records of the window in one page of up to 1000; the progress dialog opened here
     * is closed by listener when a reply arrives.
     */
    public void loadCreditPointLog(boolean firstLoad) {
        showProgressDialog(R.string.loading_tips);
        String url = ProtocolConstant.PROTOCOL_CREDIT_LOGS;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("session", getSession());
            jsonObj.put("spUserId", LekuAccountManager.getInstace().getAccountId());
            jsonObj.put("page", 1);
            jsonObj.put("pageSize", 1000);
            // Only the first load resets the window; later loads send the window left by the month
            // menu.
            if (firstLoad) {
                initQueryTime();
            }
            jsonObj.put("timeStart", timeStart);
            jsonObj.put("timeEnd", timeEnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestBody = jsonObj.toString();
        CustomJsonRequest<CreditPointLogResponse> request = new CustomJsonRequest<CreditPointLogResponse>(Request.Method.POST, url, requestBody, CreditPointLogResponse.class, listener, defErrorListener);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Every reply empties dataList first, so records of an earlier month never mix with new ones.
     * An empty or failed reply shows the no-record text; a non-empty one hides it.
     */
    private Response.Listener<CreditPointLogResponse> listener = new Response.Listener<CreditPointLogResponse>() {

        @Override
        public void onResponse(CreditPointLogResponse resp) {
            closeProgressDialog();
            if (resp.isRespSuccessful()) {
                List<CreditPointBean> list = resp.getResult();
                if (list == null || list.isEmpty()) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    noRecordTxt.setVisibility(View.VISIBLE);
                } else {
                    // 处理流水记录
                    noRecordTxt.setVisibility(View.GONE);
                    dataList.clear();
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                dataList.clear();
                adapter.notifyDataSetChanged();
                noRecordTxt.setVisibility(View.VISIBLE);
                showTipsMsg(resp.getErrorMessage());
            }
        }
    };
}
