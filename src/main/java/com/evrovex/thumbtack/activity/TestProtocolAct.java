/*
 * Test screen with two buttons, each posting a fixed JSON body to a hard-coded server endpoint
 * through the shared Volley request queue. Button one sends a bid, and button two asks for a page
 * of questions for the same requirement id. Requests run asynchronously. On success the listener
 * prints the parsed response, re-serialised with Gson, to standard output; on failure it prints
 * only a marker line.
 */
package com.evrovex.thumbtack.activity;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.AnsAndQueListResponse;
import com.evrovex.thumbtack.response.BaseResp;

public class TestProtocolAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_protocol);
		initView();
	}
	@Override
	public void initView() {
		// The activity itself is the click listener for both buttons; handleClickEvent picks the
		// request by view id.
		findViewById(R.id.btn_1).setOnClickListener(this);
		findViewById(R.id.btn_2).setOnClickListener(this);

	}
	@Override
	public void initData() {
	}
	@Override
	public void handleClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_1:
			bid();
			break;
		case R.id.btn_2:
			getAnswerList();
			break;
		default:
			break;
		}
	}
	
    public void bid() {
        String url = "http://10.10.121.88:12040/p/v1_0/requirement/bid_requirement";
        // Gson writes the Integer as 2 and the Double as 168.0, so the body is one JSON object
        // holding requirementId, spUserId 2 and price 168.0.
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("requirementId", "8a8af9d84a700120014a704166650002");
        jsonObj.addProperty("spUserId", new Integer(2));
        jsonObj.addProperty("price", new Double(168));

        String requestBody = jsonObj.toString();
        System.out.println("投标 >>> " + requestBody);
        // Sent as POST with the JSON text as its body; the success listener receives a BaseResp.
        CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST, url, requestBody, BaseResp.class,
                new Response.Listener<BaseResp>() {

                    @Override
                    public void onResponse(BaseResp resp) {
                        // A new Gson turns the response object back into JSON so its fields can be
                        // read in the log.
                        System.out.println("投标 response >>>" + new Gson().toJson(resp));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("投标 error >>>");
                    }
                });

        // Adding the request to the queue is what sends it; the callbacks run later.
        RequestManager.getRequestQueue().add(request);
    }
    
    public void getAnswerList() {
        String url = "http://10.10.121.88:12040/p/v1_0/requirement/get_questions";
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("requirementId", "8a8af9d84a700120014a704166650002");
        // Asks for page 1, with 20 entries per page, for the same requirement id that bid uses.
        jsonObj.addProperty("page", new Integer(1));
        jsonObj.addProperty("pageSize", new Integer(20));

        String requestBody = jsonObj.toString();
        System.out.println("获取需求回答列表 >>> " + requestBody);
        // Same request pattern as bid, but the success listener receives an AnsAndQueListResponse.
        CustomJsonRequest<AnsAndQueListResponse> request = new CustomJsonRequest<AnsAndQueListResponse>(Request.Method.POST, url, requestBody,
                AnsAndQueListResponse.class,
                new Response.Listener<AnsAndQueListResponse>() {

                    @Override
                    public void onResponse(AnsAndQueListResponse resp) {
                        System.out.println("获取需求回答列表  response >>>" + new Gson().toJson(resp));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("获取需求回答列表  error >>>");
                    }
                });

        RequestManager.getRequestQueue().add(request);
    }

}
