/*
 * Lets the user edit a service's name, description and up to three type buttons, posts the
 * changes, and hands the updated bean back to the caller. onCreate reads the ServiceBean from the
 * intent first, because initView fills the fields and button states from it. Saving checks the
 * inputs and builds both a type array and a bit mask from the buttons. Only on a successful reply
 * does it update the bean, set the result and finish. A layout listener scrolls to the description
 * field when the layout changes and that field was the last one focused.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyServiceActivity extends BaseActivity implements View.OnFocusChangeListener {

	private ServiceBean bean;
	private EditText service_name;
	private EditText service_desc;
	private Button service_type_1;
	private Button service_type_2;
	private Button service_type_3;
	
	/**
	 * Sent to the caller with the updated bean in setResult; its value is 102, not
	 * Activity.RESULT_OK.
	 */
	private static int RESULT_CODE = 102;
	private ScrollView scroll_view;
	/**
	 * Last child of the scroll view, assigned at the end of initView; its bottom edge marks the
	 * end of the scrollable content.
	 */
	private View childView;
	/**
	 * Field that most recently gained focus, read by the layout listener in initView.
	 */
	private View focusedView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_service);
		// initData must run before initView, which reads bean to fill the fields and buttons.
		initData();
		initTitle();
		initView();
	}
	
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.service_type_1:
			// Each type button toggles on its own, so any combination of the three can be chosen.
			changeViewSate(service_type_1);
			break;
		case R.id.service_type_2:
			changeViewSate(service_type_2);
			break;
		case R.id.service_type_3:
			changeViewSate(service_type_3);
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.oper_txt:
			// Saving is refused unless both text fields are non-empty once trimmed, as they are
			// sent, and at least one type button is selected.
			if(service_desc.getText().toString().trim().length() ==0 || service_name.getText().toString().trim().length() == 0 ||
			  (!service_type_1.isSelected() && !service_type_2.isSelected() && !service_type_3.isSelected())) {
				showTipsMsg("不能有内容为空喔");
				return;
			}
			changeService();
			break;
		}
	}

	@Override
	public void initView() {
		service_name = (EditText)findViewById(R.id.service_name_edit);
		service_name.setOnFocusChangeListener(this);
		service_desc = (EditText)findViewById(R.id.service_desc_edit);
		service_desc.setOnFocusChangeListener(this);
		setContent(bean.getServiceName(), service_name);
		setContent(bean.getDescription(), service_desc);
		service_type_1 = (Button)findViewById(R.id.service_type_1);
		service_type_2 = (Button)findViewById(R.id.service_type_2);
		service_type_3 = (Button)findViewById(R.id.service_type_3);
		service_type_1.setOnClickListener(this);
		service_type_2.setOnClickListener(this);
		service_type_3.setOnClickListener(this);
		service_type_1.setSelected(false);
		service_type_2.setSelected(false);
		service_type_3.setSelected(false);
		// The service type is a bit mask: 1 is button 1, 2 is button 2 and 4 is button 3, so 5
		// selects buttons 1 and 3. A value outside 1 to 7 leaves every button unselected.
		switch(bean.getServiceType()) {
		case 1:
			service_type_1.setSelected(true);
			break;
		case 2:
			service_type_2.setSelected(true);
			break;
		case 3:
			service_type_1.setSelected(true);
			service_type_2.setSelected(true);
			break;
		case 4:
			service_type_3.setSelected(true);
			break;
		case 5:
			service_type_1.setSelected(true);
			service_type_3.setSelected(true);
			break;
		case 6:
			service_type_2.setSelected(true);
			service_type_3.setSelected(true);
			break;
		case 7:
			service_type_1.setSelected(true);
			service_type_2.setSelected(true);
			service_type_3.setSelected(true);
			break;
		}
		scroll_view = (ScrollView)findViewById(R.id.scroll_view);
		scroll_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The difference is non-zero when the scroll view is not at the bottom of its
				// content. If the description was the last field focused, it is refocused and the
				// view scrolled to the end. childView is assigned just after this registration,
				// before a layout pass can call back.
				if(childView.getBottom() - scroll_view.getScrollY() - scroll_view.getHeight() != 0) {
					if(focusedView == service_desc) {
						service_desc.requestFocus();
						scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}
			}
		});
		childView = scroll_view.getChildAt(scroll_view.getChildCount() - 1);
	}

	@Override
	public void initData() {
		// The starting intent must carry a ServiceBean under "service_bean"; an intent with no
		// extras makes getExtras() return null and this line throw.
		bean = (ServiceBean) this.getIntent().getExtras().getSerializable("service_bean");
	}

	public void initTitle() {
		initTitleBar();
		setTitle("修改服务");
		setOperTxtVisible(View.VISIBLE);
		setOperTxt("确定");
	}
	
	public void changeService() {
		JSONObject obj = new JSONObject();
		// typeMask rebuilds the same bit mask that initView decodes. For example, buttons 2 and 3
		// give 2 + 4 = 6, while the array sent is [2, 4].
		int typeMask = 0;
		JSONArray array = new JSONArray();
		try {
			if(service_type_1.isSelected()) {
				array.put(1);
				typeMask = typeMask + 1;
			}
			if(service_type_2.isSelected()) {
				array.put(2);
				typeMask = typeMask + 2;
			}
			if(service_type_3.isSelected()) {
				array.put(4);
				typeMask = typeMask + 4;
			}
			// Copied into a final local so the anonymous listener can read the mask.
			final int type = typeMask;
			obj.put("serviceId", bean.getId());
			obj.put("session", LekuAccountManager.getInstace().getToken());
			obj.put("description", service_desc.getText().toString().trim());
			obj.put("serviceTypes", array);
			obj.put("serviceName", service_name.getText().toString().trim());
			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Method.POST, ProtocolConstant.PROTOCOL_RESET_SERVICE_INFO, obj.toString()
					, BaseResp.class
					, new Response.Listener<BaseResp>() {
						@Override
						public void onResponse(BaseResp resp) {
							// The bean and result change only after the server reports success; on
							// failure the screen stays open and shows the server's message.
							if(resp.isRespSuccessful()) {
								showTipsMsg("修改成功");
								if(type != 0) {
									bean.setServiceType(type);
								}
								// The text is read again when the response arrives, so any edit
								// made while the request was pending is what gets stored.
								bean.setDescription(service_desc.getText().toString().trim());
								bean.setServiceName(service_name.getText().toString().trim());
								setResult();
								finish();
							} else {
								showTipsMsg(resp.getErrorMessage());
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			// A JSON error only prints the trace: no request is sent and no message is shown.
			e.printStackTrace();
		}
	}
	
	public void setResult() {
		Intent intent = new Intent();
		// The caller gets the updated bean back under the same key it used to send it.
		intent.putExtra("service_bean", bean);
		setResult(RESULT_CODE, intent);
	}
	
	public void setContent(String content, EditText edit) {
		// A bean holding this placeholder gets an empty field with a hint. Any other text is shown
		// with the cursor placed after its last character.
		if("未填写".equals(content)) {
			edit.setHint("请填写");
		} else {
			edit.setText(content);
			edit.setSelection(content.length());
		}
	}
	
	/**
	 * Flips the selected state, which is what the save check and changeService read.
	 */
	public void changeViewSate(View view) {
		if(view.isSelected()) {
			view.setSelected(false);
		} else {
			view.setSelected(true);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			// Only the gain of focus is recorded, so focusedView keeps the last field that was
			// focused.
			focusedView = v;
		}
	}
}
