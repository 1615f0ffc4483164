/*
 * Edits one text field of the profile, with the current value, screen title and change type passed
 * as intent extras. The confirm button submits only when the change type is "location": it posts
 * the new location, and on success it writes it into the stored account, returns result code 102
 * with the text as "change_content", and closes. Any other change type leaves the confirm button
 * with no action. initData must run before initTitle and initView, which read the fields it fills.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述	     资料修改界面
 */
public class ModifyInfoActivity extends BaseActivity {

    /**
     * Result code sent back to the caller with the edited text on a successful save.
     */
    private static int RESULT_CODE = 102;
    private EditText mContentEt;
    private String content = "";
    private String title = "";

    /**
     * Account as held when the activity was created; only its id is used here for the request.
     */
    private ServerBean server =  LekuAccountManager.getInstace().getAccount();

    private String change_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);

        initData();
        initTitle();
        initView();
    }

    @Override
    public void handleClickEvent(View v) {
        switch (v.getId()) {
            case R.id.back_btn: // 返回
                finish();
                break;
            case R.id.oper_txt: // 提交地址变更
                if("location".equals(change_type)){
                    changeLocation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        mContentEt = (EditText) findViewById(R.id.content_et);

        // "未填写" ("not filled in") is the placeholder for an empty value, so the field starts empty
        // with a hint and the keyboard is forced open; any other value is shown with the cursor at
        // its end.
        if ("未填写".equals(content)) {
            mContentEt.setHint("请填写");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            mContentEt.setText(content);
            mContentEt.setSelection(content.length());
        }
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() != null) {
            content = getIntent().getExtras().getString("content");
            // A missing value becomes a single space, so initView can call length() and
            // setSelection on it without a null.
            if (content == null) {
                content = " ";
            }
            title = getIntent().getExtras().getString("title");
            change_type = getIntent().getExtras().getString("change_type");
        }
    }

    public void initTitle() {
        initTitleBar();
        setTitle(title);
        setOperTxtVisible(View.VISIBLE);
        setOperTxt("确定");
    }
    /**
     * 描述: 提交地址变更<br>
     * void
     *
     */
    public void changeLocation(){
        // The location sent is read from the field when confirm is pressed; the success handler
        // reads the field again to store the same text.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", server.getBaseInfo().getId());
            obj.put("session", LekuAccountManager.getInstace().getToken());
            obj.put("location",mContentEt.getText().toString());
            CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST
                    , ProtocolConstant.PROTOCOL_RESET_LOCATION, obj.toString(), BaseResp.class, new Response.Listener<BaseResp>() {
                @Override
                public void onResponse(BaseResp resp) {
                    if (resp.isRespSuccessful()) {
                        showTipsMsg("修改成功");
                        // Fresh account from the manager rather than the field, so changes saved
                        // since creation are kept; it is removed and added again to store it.
                        ServerBean server = LekuAccountManager.getInstace().getAccount();
                        server.getBaseInfo().setLocation(mContentEt.getText().toString());
                        LekuAccountManager.getInstace().delAccount();
                        LekuAccountManager.getInstace().addAccount(server);
                        setResult();
                        finish();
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
     * Overload with no arguments that packs the edited text and calls Activity.setResult with
     * RESULT_CODE; it must run before finish to reach the caller.
     */
    public void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("change_content",mContentEt.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_CODE, intent);
    }
}
