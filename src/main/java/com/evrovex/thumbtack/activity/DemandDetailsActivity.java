/*
 * Shows one requirement to a service provider and runs the bidding workflow on it. The requirement
 * comes either as a serialized DemandBean extra or as an id, and in the id case it is fetched from
 * the server first. setData then picks the layout from the bean's status and bidStatus. Clicks go
 * through handleClickEvent to Volley POST requests (bid, ignore, ask a question, confirm
 * completion), whose listeners update the views. Credit points and the number of bidders are
 * loaded by separate requests and kept in fields, so the bid dialog and later responses can reuse
 * them.
 */
package com.evrovex.thumbtack.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.adapter.DemandDetailsAdapter;
import com.evrovex.thumbtack.bean.DemandBean;
import com.evrovex.thumbtack.bean.DemandKeyValuePair;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.constant.PushMsgType;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.dialog.ThumbTaskDialog;
import com.evrovex.thumbtack.exception.NetWorkException;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.JsonObjectRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.response.CreditPointResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.TimeUtil;
import com.evrovex.thumbtack.widget.CircularImageView;
import com.evrovex.thumbtack.widget.RatingView;
import com.evrovex.thumbtack.widget.RelevanceTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	@ViewInject(R.id.demand_list)
	private ListView demand_list;
	@ViewInject(R.id.user_layout)
	private View user_layout;
	//交易价格
	@ViewInject(R.id.transaction_price)
	private TextView transaction_price;
	@ViewInject(R.id.reply_layout)
	private View reply_layout;
	@ViewInject(R.id.button_layout)//取消竞标按钮、联系客户  布局
	private View button_layout;
	@ViewInject(R.id.shade_layout)
	private View shade_layout;
	@ViewInject(R.id.answer_et)
	private EditText answer_et;
	@ViewInject(R.id.quiz_txt)
	private TextView quiz_txt;
	@ViewInject(R.id.quiz)
	private View quiz;
	@ViewInject(R.id.coupon_content)
	private TextView coupon_content;
	@ViewInject(R.id.layout_coupon)
	private View layout_coupon;
	
	
	@ViewInject(R.id.demand_user_head)
	private CircularImageView demand_user_head;
	@ViewInject(R.id.demand_name_layout)
	private RelevanceTextView demand_name_layout;
	@ViewInject(R.id.demand_phone_layout)
	private TextView demand_phone_layout;
	@ViewInject(R.id.bid_succeed)
	private ImageView bid_succeed;
	@ViewInject(R.id.tips_info)
	private TextView tips_info;//提示用户标注的状态 如：报价成功
	@ViewInject(R.id.create_time)
	private TextView create_time;//其含义是提出需求的时间
	@ViewInject(R.id.industry_id)
	private TextView industry_id;
	@ViewInject(R.id.rating)
	private RatingView mRatingView;
	
	@ViewInject(R.id.bidding)
	private Button bidding;
	@ViewInject(R.id.ignore)
	private Button ignore;
	@ViewInject(R.id.call)
	private View call;//跳转到电话拨打界面
	
	@ViewInject(R.id.look_quiz)
	private View look_quiz;
	
	@ViewInject(R.id.red_flag)
	private View red_flag;
	
	@ViewInject(R.id.count_tips_info)
	private TextView count_tips_info;

	/**
	 * Never assigned or read in this class; all screen state is driven by bean.
	 */
	private DemandBean beanDeatils;
	/**
	 * The requirement being shown. It is null between onCreate and the fetch response when the
	 * activity is opened by id, and setData does nothing until it is set.
	 */
	private DemandBean bean;
	private DemandDetailsAdapter mAdapter;
	/**
	 * Read once when the activity is constructed. showUser and showBiddingDialog take the name and
	 * phone from this reference, but they read the head picture from the account manager again.
	 */
	private ServerBean account=LekuAccountManager.getInstace().getAccount();
	private long requirementId;
	private RelevanceTextView title_layout;
	/**
	 * The last price parsed in bidDemand. showUser displays it when the bean has no price and
	 * bidStatus is 10.
	 */
	private double price_num;
	/**
	 * The bid dialog built by the latest showBiddingDialog call. The bid response dismisses it if
	 * it is still showing.
	 */
	private Dialog mDialog;
	
	/**
	 * Position passed in by the caller together with the bean. It stays -1 when the screen is
	 * opened by id. unBidDemand hands it to the application object before finishing.
	 */
	private int index = -1;
	/**
	 * Number of bidders as last reported by getSpCount. A successful bid adds one locally, so the
	 * label updates without another request.
	 */
	private int count=0;
	
	//竞标窗口用到的对话框要用到的控件
	@ViewInject(R.id.pay)//此TextView未使用
	private TextView pay;
	@ViewInject(R.id.pay_layout)
	private View pay_layout;
	@ViewInject(R.id.pay_title)
	private TextView pay_title;
	/**
	 * Both stay -1 until loaded: pricePoint from the bean in setData, totalPoint from
	 * loadCreditPoint. The credit-point text is shown only once both are zero or more.
	 */
	private int totalPoint=-1;
	private int pricePoint=-1;
	
	/**
	 * Shared by the remark watcher. cursorPos is the cursor position before an edit, savedText is
	 * the text before it, and resetText is true while the watcher is restoring savedText.
	 */
	private int cursorPos;
	private boolean resetText;
	private String savedText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demanddetails);
		ViewUtils.inject(this);
		// Two entry paths. With a "bean" extra the data is already present. Without it, only an
		// "id" is read and receiveRequirements loads the bean asynchronously. In that case the
		// setData reached through initView sees a null bean and returns, and the fetch response
		// calls setData again.
		bean=(DemandBean) getIntent().getSerializableExtra("bean");
		if(bean!=null){
			index=getIntent().getIntExtra("index", -1);
			requirementId=bean.getId();
		}else{
			requirementId=getIntent().getIntExtra("id", -1);
			receiveRequirements();
		}
		initView();
	}

	@Override
	@OnClick({R.id.bidding,R.id.ignore,R.id.quiz,R.id.oper_txt,
		R.id.cancle_answer_btn,R.id.commit_answer_btn,
		R.id.call,R.id.quiz_txt})
	public void handleClickEvent(View v){
		switch(v.getId()){
		case R.id.commit_answer_btn://（提问）的“确定”按钮
			// The emptiness check trims the text, but the untrimmed text is what gets sent.
			if(answer_et.getText().toString().trim().length()>0){
				showProgressDialog("正在发出提问");
				addQuestion(requirementId,answer_et.getText().toString());
			}else{
				showTipsMsg("提问内容不能为空。");
			}
			break;
		case R.id.cancle_answer_btn://（提问）的“取消”按钮
			// The shade and reply panel are shown and hidden together. Checking the shade is
			// enough to know whether the panel is open.
			if(shade_layout.getVisibility()==View.VISIBLE){
				reply_layout.setVisibility(View.GONE);
				shade_layout.setVisibility(View.GONE);
			}
			hideSoftKeyboard(answer_et);
			answer_et.getEditableText().clear();
			break;
		case R.id.call://拨打需求方电话
			// ACTION_CALL places the call directly instead of opening the dialer; Android requires
			// the CALL_PHONE permission for this.
			Uri uri = Uri.parse("tel:"+bean.getPhone());  
		    Intent intent = new Intent(Intent.ACTION_CALL, uri);  
		    startActivity(intent);  
			break;
		case R.id.quiz_txt://查看提问的答复
			// Hides the unread marker and passes the answer message type and this requirement to
			// PushMsgTabUtil.updateMsg. setData shows the marker when getPushOnlyMsg returns any
			// message for the same pair.
			red_flag.setVisibility(View.GONE);
    	    PushMsgTabUtil.updateMsg(PushMsgType.TYEP_ANSWER_REQUIREMENT,requirementId);
			Intent answersIntent=new Intent();
			answersIntent.putExtra("id", requirementId);
			//0 为服务提出的问题1为点击服务人的答复查看
			answersIntent.putExtra("type",1);
			answersIntent.putExtra("spUser",true);
			answersIntent.setClass(this, AnswerQuestionActivity.class);
			startActivity(answersIntent);
			break;
		case R.id.quiz://（提问）按钮
			if(shade_layout.getVisibility()==View.GONE){
				reply_layout.setVisibility(View.VISIBLE);
				shade_layout.setVisibility(View.VISIBLE);
				answer_et.requestFocus();
				showSoftKeyboard(answer_et);
			}
			break;
		//当在“已签约”未开始的状态下做的确认完成服务操作
		case R.id.bidding://（竞标）按钮
			// Same condition as the hired branch in setData, which relabels this button. So the
			// one button either confirms completion or opens the bid dialog.
			if((bean.getStatus()==100||bean.getStatus()==200)&&bean.getBidStatus()==40){
				completeReq();
			}else{
				showBiddingDialog("竞价","服务人员基本信息","发送");
			}
			break;
		case R.id.ignore://（忽略）按钮
			showHideDialog(requirementId);
			break;
		case R.id.back_btn://“返回”按钮
			finish();
			break;
		case R.id.oper_txt:
			callCustomerService();
			break;
		}
	}
	
	
	/**
	 * 当在“已签约”未开始的状态下做的确认完成服务操作
	 */
	private void completeReq(){
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("session", getSession());
		map.put("requirementId", requirementId);
		showProgressDialog("正在确认中");
		// Sends only the session and requirement id. On success the action buttons disappear and
		// the status text changes in place, without reloading the bean.
		CustomJsonRequest<BaseResp> request=new CustomJsonRequest<BaseResp>(Request.Method.POST, ProtocolConstant.PROTOCOL_GET_SP_COMPLETE_REQ, 
				new JSONObject(map).toString(), BaseResp.class,new Response.Listener<BaseResp>(){

					@Override
					public void onResponse(BaseResp resp) {
						closeProgressDialog();
						if(resp.isRespSuccessful()){
							showTipsMsg("确认成功");
							button_layout.setVisibility(View.GONE);
							tips_info.setText("服务已完成");
						}else{
							showTipsMsg(resp.getErrorMessage());
						}
					}}, new Response.ErrorListener() {
		
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						showNetWorkError(error);
					}
				});
			
			RequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * 服务人的信用点显示
	 */
	public void loadCreditPoint(){
		// On success stores the provider's total credit points and calls initPoint. setData always
		// sets pricePoint before it starts this request, so when the response arrives both values
		// are usually known.
		String url=ProtocolConstant.PROTOCOL_CREDIT_POINT;
		JSONObject jsonObj = new JSONObject();
		// If put throws, the trace is printed and the request is still sent with whatever fields
		// were added.
		try {
			jsonObj.put("session", getSession());
			jsonObj.put("spUserId",LekuAccountManager.getInstace().getAccountId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		CustomJsonRequest<CreditPointResponse> request = new CustomJsonRequest<CreditPointResponse>(
				Request.Method.POST, url, requestBody,CreditPointResponse.class,
				new Response.Listener<CreditPointResponse>() {
					@Override
					public void onResponse(CreditPointResponse resp) {
						if(resp.isRespSuccessful()){
							totalPoint=resp.getResult();
							initPoint();
						}else{
							showTipsMsg(resp.getErrorMessage());
						}
					}
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}
	
	private void initPoint(){
		// Example: a bid costing 5 points with 20 available shows the message with 5 and 20. If
		// either value is still -1, the panel stays hidden.
		if(totalPoint>=0&&pricePoint>=0){
			pay_title.setText(String.format("此次竞价需要%d个信用点，目前您的信用点为%d", pricePoint,totalPoint));
			pay_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private void getSpCount(){
		// Fetches how many providers have bid on this requirement. Any result of zero or less
		// shows the "no bids yet" text and stores count as 0.
		String url=ProtocolConstant.PROTOCOL_P_GET_SP_COUNT;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("session", getSession());
			jsonObj.put("requirementId",requirementId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObj.toString();
		CustomJsonRequest<CreditPointResponse> request = new CustomJsonRequest<CreditPointResponse>(
				Request.Method.POST, url, requestBody,CreditPointResponse.class,
				new Response.Listener<CreditPointResponse>() {
					@Override
					public void onResponse(CreditPointResponse resp) {
						// Closes any progress dialog that is open, such as the one from
						// receiveRequirements when setData runs inside that response.
						closeProgressDialog();
						if(resp.isRespSuccessful()){
							count_tips_info.setVisibility(View.VISIBLE);
							if(resp.getResult()>0){
								count=resp.getResult();
								count_tips_info.setText(String.format("已有%d个人提供报价", resp.getResult()));
							}else{
								count=0;
								count_tips_info.setText("暂时无人提供报价");
							}
						}else{
							showTipsMsg(resp.getErrorMessage());
						}
					}
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * Returns true as soon as one char falls outside the ranges accepted by isEmojiCharacter. An
	 * emoji such as U+1F600 is stored in a Java String as a surrogate pair (0xD83D, 0xDE00), and
	 * both values lie between 0xD7FF and 0xE000, so it is reported. An empty string returns false.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { 
				//判断到了这里表明，确认有表情字符
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true for the chars that are accepted, and false for those that should be rejected.
	 * Tabs, newlines, ordinary text and CJK characters pass. Other control characters and lone
	 * surrogate halves fail.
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
	 * Builds a new dialog on every call, so the input fields start empty each time. The remark
	 * field rejects emoji and shows a live length counter. The price field is kept to at most 6
	 * integer digits and 2 decimals. Pressing the send button calls bidDemand.
	 */
	private void showBiddingDialog(String title,String content,String okBtnLabel){
		
		View contentView=LayoutInflater.from(this).inflate(R.layout.dialog_bidding, null,false);
		mDialog=ThumbTaskDialog.crateDialog(this,contentView,0,0);
		CircularImageView p_user_head = (CircularImageView)contentView.findViewById(R.id.p_user_head);
		p_user_head.setBorderWidth(0);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(p_user_head,
         R.drawable.head_reviewer, R.drawable.head_reviewer);
		ImageCacheManager.getInstance().getImageLoader().get(
				LekuAccountManager.getInstace().getAccount().getBaseInfo().getHeadPic(), listener);
		View line=mDialog.findViewById(R.id.title_line);
		line.setVisibility(View.VISIBLE);
		//获得对话框的各个组件
		final EditText bidding=(EditText)contentView.findViewById(R.id.bidding);
		final TextView input_index=(TextView)contentView.findViewById(R.id.input_index);
		final EditText priceRemark=(EditText)contentView.findViewById(R.id.guestbook);
		// Emoji check on the price remark, working together with beforeTextChanged. Example: with
		// "ab" and the cursor at 2, typing an emoji gives count 2 and s of length 4.
		// subSequence(2, 4) is the surrogate pair, containsEmoji returns true, and the text goes
		// back to "ab".
		priceRemark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					// Calling setText(savedText) below fires this watcher again. resetText makes that
					// second pass skip the check once and clear the flag, so restoring the text
					// does not loop or get tested itself.
					if(!resetText){
						// Only insertions of two or more chars are checked, so single-char typing
						// skips the scan. A pasted run of plain text passes the scan and is kept.
						if(count>=2){//表情符号的输入统计出来是2 
							//emoji表情判断
							if(cursorPos+count <= s.length()){
								CharSequence input=s.subSequence(cursorPos, cursorPos+count);
								if(containsEmoji(input.toString())){
									resetText=true;
									//是表情符号就将文本还原为输入表情符号之前的内容  
									priceRemark.setText(savedText);  
									 // savedText is null only if no edit has been saved yet. Moving the
									 // cursor to the end of the restored text keeps typing in the
									 // usual place.
									 if(savedText!=null){
										 priceRemark.setSelection(savedText.length());
									 }
									priceRemark.invalidate();
									Toast.makeText(DemandDetailsActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show(); 
								}  
							}
						}
					}else{
						  resetText = false;  
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// While a reset is in progress the saved copy is not overwritten, so savedText keeps the
				// text from before the emoji.
				if(!resetText){  
					// The cursor position before the change marks where the inserted text will
					// start.
					cursorPos = priceRemark.getSelectionEnd();  
	                // 这里用s.toString()而不直接用s是因为如果用s，  
	                // 那么，savedText和s在内存中指向的是同一个地址，
	                // 这没有备份的效果相当于没有  
	                savedText = s.toString();  
				} 
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				if(priceRemark.getText()!=null){
					// Shows the current remark length as a counter. Since afterTextChanged runs
					// after a restore too, the counter reflects the restored text.
					input_index.setText(""+priceRemark.getText().length());  
				}else{
					input_index.setText("0");
				}
				
			}
		});
		// Each setText below runs this watcher again on the corrected text. The recursion stops
		// because the corrected text passes every check.
		bidding.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(".")) {
					int index=s.toString().indexOf(".");//小数点的位置
					// Example: "12.345" has the dot at index 2. 6 - 1 - 2 = 3 decimals, so the
					// text is cut to index + 3 and becomes "12.34".
					if(s.length()-1-index>2){//当小数点后超过2位的时候
						s=s.toString().subSequence(0,index+3);//截取只包含小数点以及小数点之后2个位的字符串
						bidding.setText(s);
						bidding.setSelection(s.length());
					}
					// Example: "1234567.5" has the dot at index 7. The first 6 digits are joined
					// with the part from the dot on, giving "123456.5".
					if(index>6){//如果整数部分超过6位
						s = s.toString().subSequence(0,6).toString()+ s.toString().subSequence(index, s.length()).toString();
						bidding.setText(s);
						bidding.setSelection(s.length());
					}
				} else {
					// Without a dot, the text is capped at 6 digits. For example, "1234567"
					// becomes "123456".
					if (s.length() > 6) {
						s = s.toString().substring(0, 6);
						bidding.setText(s);
						bidding.setSelection(s.length());
					}
				}
				// A lone "." becomes "0.", and the cursor goes after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					bidding.setText(s);
					bidding.setSelection(2);
				}
				// Stops leading zeros. "05" is reset to "0", while "0.5" is kept because its
				// second char is the dot.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1
						&& !s.toString().substring(1, 2).equals(".")) {
					bidding.setText(s.subSequence(0, 1));
					bidding.setSelection(1);
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
        ViewGroup container = (ViewGroup) mDialog.findViewById(R.id.content);
		
        DisplayMetrics metrics = this.getResources().getDisplayMetrics() ;
        
		ViewGroup.LayoutParams params =container.getLayoutParams();
		// The dialog body takes 90% of the screen width. For example, 1080 pixels gives 972.
		params.width =(int)( metrics.widthPixels *0.9); 
	    container.setLayoutParams(params);
		
		RelevanceTextView name_layout=(RelevanceTextView)contentView.findViewById(R.id.name_layout);
		TextView phone_layout=(TextView)contentView.findViewById(R.id.phone_layout);
		
		TextView pay_dialog_title=(TextView)contentView.findViewById(R.id.pay_dialog_title);
		
		// The credit message appears in the dialog only if both point values have already loaded.
		// It is not refreshed if they arrive while the dialog is open.
		if(totalPoint>=0&&pricePoint>=0){
			pay_dialog_title.setText(String.format("此次竞价需要%d个信用点，目前您的信用点为%d", pricePoint,totalPoint));
			pay_dialog_title.setVisibility(View.VISIBLE);
		}
		
		// Shows the logged-in provider's own details, the ones the bid is sent under.
		name_layout.setTitleText(account.getBaseInfo().getName());
		name_layout.setContentText(" [ "+LekuAccountManager.getInstace().getPUserService()+" ]");
		//显示用户登录的手机号或者是电话
		phone_layout.setText(account.getBaseInfo().getPhone());
		
		TextView titleTxt=(TextView)mDialog.findViewById(R.id.empty_title);
		titleTxt.setText(title);
		
		mDialog.findViewById(R.id.title_tv).setVisibility(View.GONE);
		
		Button ok=(Button)mDialog.findViewById(R.id.ok);
		ok.setBackgroundResource(R.drawable.rect_shape_blue);
		ok.setText(okBtnLabel);
		ok.setOnClickListener(new View.OnClickListener() {
			
			//此处使用了匿名内部类 Button ok的 onClick 方法 
			@Override
			public void onClick(View v) {
				// Only checks that the price is not empty. bidDemand parses the number and rejects
				// bad formats. The remark is stored on the bean right away so that showUser can
				// display it after a successful bid.
				if(bidding.getText().length()>0){
					bidDemand(requirementId,bean.getSign(), (bidding.getText().toString()),priceRemark.getText().toString());
					bean.setPriceRemark(priceRemark.getText().toString());
					hideSoftKeyboard(bidding);
				}else{
					showTipsMsg("请输入价格");
				}
				
			}
		});
		ok.setTextColor(Color.WHITE);
		
		Button cancle=(Button)mDialog.findViewById(R.id.cancel);
		cancle.setVisibility(View.GONE);
		
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
	
	/**
	 * Shows the logged-in provider's card: head picture, name, bid remark, price and rating. Price
	 * order: the bean's price if it is not zero, otherwise the last entered bid when bidStatus is
	 * 10, otherwise the "negotiable" text.
	 */
	private void showUser(){
		user_layout.setVisibility(View.VISIBLE);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(demand_user_head,
               R.drawable.head_reviewer, R.drawable.head_reviewer);
		demand_user_head.setBorderWidth(0);
		ImageCacheManager.getInstance().getImageLoader().get(
				LekuAccountManager.getInstace().getAccount().getBaseInfo().getHeadPic(), listener);
		
		demand_name_layout.setTitleText(account.getBaseInfo().getName());
		if(TextUtils.isEmpty(bean.getPriceRemark())){
			demand_phone_layout.setVisibility(View.GONE);
		}else{
			demand_phone_layout.setVisibility(View.VISIBLE);
			demand_phone_layout.setText(bean.getPriceRemark());
		}
		
		if(bean.getPrice()!=0){
			transaction_price.setText("￥"+bean.getPrice());
		}else if(bean.getBidStatus()==10){
			transaction_price.setText("￥"+price_num);
		}else{
			transaction_price.setText("面议");
		}
		
		//服务人评级
		ServerBean accountInfo=LekuAccountManager.getInstace().getAccount();
		// Assumes the account has at least one service, since get(0) throws on an empty list.
		ServiceBean service= accountInfo.getServices().get(0);
		String[] grade=null;
		if(!TextUtils.isEmpty(service.getGrade())){
			// The grade is read as "level-stars". Example: "2-4" splits into "2" and "4", which
			// gives the level_2 background with rating 4. The part after the dash must parse as an
			// integer. A non-empty grade with no dash leaves the rating view unchanged.
			grade=service.getGrade().split("-");
			if(grade.length>1){
				if(grade[0].startsWith("1")){
					mRatingView.setChildBg(R.drawable.level_1);
					mRatingView.setRating(Integer.valueOf(grade[1]));
				}else if(grade[0].startsWith("2")){
					mRatingView.setChildBg(R.drawable.level_2);
					mRatingView.setRating(Integer.valueOf(grade[1]));
				}else if(grade[0].startsWith("3")){
					mRatingView.setChildBg(R.drawable.level_3);
					mRatingView.setRating(Integer.valueOf(grade[1]));
				}else{
					mRatingView.setChildBg(R.drawable.icon_masonry_n);
					mRatingView.setRating(5);
				}
			}
		}else{
			mRatingView.setChildBg(R.drawable.icon_masonry_n);
			mRatingView.setRating(5);
		}
		
		// Once the provider's card is shown, the credit-cost panel is no longer relevant and is
		// hidden.
		pay_layout.setVisibility(View.GONE);
	}
	
	@Override
	public void initView() {
		// The adapter must exist before initData, because setData fills it through setMap.
		initTitleBar();
		mAdapter=new DemandDetailsAdapter(this);
		demand_list.setAdapter(mAdapter);
		demand_list.setOnItemClickListener(this);
		initData();
	}
	
	@Override
	public void initData() {
		
		titleTxt.setText("需求详情");
		operTxt.setVisibility(View.VISIBLE);
		operTxt.setText("联系客服");
		setData();
		
	}
	
	
	
	/**
	 * Does nothing while bean is null. Otherwise it fills the list and coupon line, then picks one
	 * status branch. The hired and completed branches show the caller button and the provider
	 * card. bidStatus 20 shows the bid flag, the card and the bid count. bidStatus 15 and 30 hide
	 * the action buttons and load the count. Every other state loads both the count and the credit
	 * points so the provider can bid.
	 */
	private void setData(){
		if(bean!=null){
			pricePoint=bean.getBidPoint();
			mAdapter.setMap(bean);
			// questionCount is a nullable Integer. The ask button is disabled once three questions
			// exist, and addQuestion applies the same limit.
			if(bean.getQuestionCount()!=null&&bean.getQuestionCount()>=3){
				quiz.setEnabled(false);
			}
			
			if(bean.getCouponAmount()>0){
				layout_coupon.setVisibility(View.VISIBLE);
				coupon_content.setText("使用"+bean.getCouponName()+"("+bean.getCouponAmount()+"元)");
			}else{
				layout_coupon.setVisibility(View.GONE);
			}
			
			
			if((bean.getStatus()==100||bean.getStatus()==200)&&bean.getBidStatus()==40){//雇佣成功还没有开始服务
				bid_succeed.setVisibility(View.GONE);
				button_layout.setVisibility(View.VISIBLE);
				ignore.setVisibility(View.GONE);
				bidding.setText("确认完成服务");
				quiz.setVisibility(View.GONE);
				tips_info.setText("您已经被雇用");
				call.setVisibility(View.VISIBLE);
				demand_user_head.setBorderWidth(0);
				showUser();
			}else if((bean.getStatus()==100||bean.getStatus()==200)&&bean.getBidStatus()==200){//服务已完成
				bid_succeed.setVisibility(View.GONE);
				button_layout.setVisibility(View.GONE);
				quiz.setVisibility(View.GONE);
				tips_info.setText("服务已完成");
				call.setVisibility(View.VISIBLE);
				demand_user_head.setBorderWidth(0);
				showUser();
			}else if(bean.getBidStatus()==20){
				bid_succeed.setVisibility(View.VISIBLE);
				bid_succeed.setBackgroundResource(R.drawable.icon_bidding_flag);
				button_layout.setVisibility(View.GONE);
				tips_info.setText("您已向["+bean.getTitle()+"]"+"提供报价");
				showUser();
				getSpCount();
			}else if(bean.getBidStatus()==15){
				button_layout.setVisibility(View.GONE);
				quiz.setVisibility(View.GONE);
				getSpCount();
			}else if(bean.getBidStatus()==30){//未中标
				button_layout.setVisibility(View.GONE);
				tips_info.setText("您未中标");
				getSpCount();
			}else{
				getSpCount();
				loadCreditPoint();
				tips_info.setText("您还没有向["+bean.getTitle()+"]"+"提供报价");
			}
			create_time.setText(TimeUtil.getDateType(System.currentTimeMillis()-3400000L).getLabel());
			industry_id.setText(bean.getTitle());
			create_time.setText(TimeUtil.getDateType(bean.getCreateTime()));
			// The "view answers" entry appears only when questions exist. The red marker shows if
			// any push messages for this requirement are stored.
			if(bean.getQuestionCount()!=null&&bean.getQuestionCount()>0){
				look_quiz.setVisibility(View.VISIBLE);
				List<PushMsgBean> pbs=PushMsgTabUtil.getPushOnlyMsg(PushMsgType.TYEP_ANSWER_REQUIREMENT,bean.getId());
      	        if(pbs!=null&&pbs.size()>0){
      	              red_flag.setVisibility(View.VISIBLE);
      	        }  
			}
		}
	}
	
	/**
	 * On success it hides the question panel and raises the local question count. Example: 2
	 * becomes 3, which disables the ask button. A null count becomes 1.
	 */
	private void addQuestion(long requirementId,String question){
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("requirementId", requirementId);
		map.put("question", question);
		map.put("session", getSession());
		CustomJsonRequest<BaseResp> request=new CustomJsonRequest<BaseResp>(Request.Method.POST, ProtocolConstant.PROTOCOL_P_ADD_QUESTION, 
				new JSONObject(map).toString(), BaseResp.class,new Response.Listener<BaseResp>(){

					@Override
					public void onResponse(BaseResp resp) {
						closeProgressDialog();
						if(resp.isRespSuccessful()){
							showTipsMsg("提问已经发送");
							if(shade_layout.getVisibility()==View.VISIBLE){
								reply_layout.setVisibility(View.GONE);
								shade_layout.setVisibility(View.GONE);
							}
							if(bean.getQuestionCount()!=null){
								bean.setQuestionCount(bean.getQuestionCount()+1);
								if(bean.getQuestionCount()>=3){
									quiz.setEnabled(false);
								}
							}else{
								bean.setQuestionCount(1);
							}
							hideSoftKeyboard(answer_et);
							answer_et.getEditableText().clear();
						}else{
							showTipsMsg(resp.getErrorMessage());
						}
					}}, new Response.ErrorListener() {
		
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						System.out.println("network error...");
						showNetWorkError(error);
					}
				});
			
			RequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * Loads the bean by id. The response replaces bean and runs setData. A NetWorkException shows
	 * its own tips, and other errors go to the generic handler.
	 */
	private void receiveRequirements(){
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("requirementId", requirementId);
		map.put("session", getSession());
		showProgressDialog("正在加载");
		JsonObjectRequest<DemandBean> request=new JsonObjectRequest<DemandBean>(Request.Method.POST, ProtocolConstant.PROTOCOL_GET_SP_REQ, 
				new JSONObject(map).toString(), DemandBean.class,new Response.Listener<DemandBean>(){

					@Override
					public void onResponse(DemandBean resp) {
						closeProgressDialog();
						bean=resp;
						setData();
					}}, new Response.ErrorListener() {
		
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						if(error!=null&&error instanceof NetWorkException){
							((NetWorkException)error).showTips(DemandDetailsActivity.this);
						}else{
							showNetWorkError(error);
						}
						
					}
				});
			
			// When addRequst returns false, the progress dialog opened above is closed here.
			if(!addRequst(request)){
				closeProgressDialog();
			}
	}
	
	
	/**
	 * 取消一个需求
	 * @param requirementId 需要取消的需求Id
	 */
	public void unBidDemand(long requirementId) {
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("session", getSession());
		map.put("requirementId", requirementId);
		showProgressDialog("正在取消竞标");
		// Served by the ignore button after confirmation. On success it stores this screen's index
		// in the application object and closes the activity.
		CustomJsonRequest<BaseResp> request=new CustomJsonRequest<BaseResp>(Request.Method.POST, ProtocolConstant.PROTOCOL_P_UNBIND, 
				new JSONObject(map).toString(), BaseResp.class,new Response.Listener<BaseResp>(){

					@Override
					public void onResponse(BaseResp resp) {
						closeProgressDialog();
						if(resp.isRespSuccessful()){
							showTipsMsg("已取消需求");
							TTApplication.getApplicationInstance().setIndex(index);
							finish();
						}else{
							showTipsMsg(resp.getErrorMessage());
						}
					}}, new Response.ErrorListener() {
		
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						showNetWorkError(error);
					}
				});
			
			RequestManager.getRequestQueue().add(request);
	}
	
	public void showHideDialog(final long requirementId){
		// Only the confirm button calls unBidDemand. The cancel entry has no listener.
		AlertDialog.showAlertDialog(this, "忽略需求", "亲，忽略该需求，你将失去对该需求进行竞价了，您确定要执行该操作？", "确定",new AlertDialog.OnAlertViewClickListener() {
			
			@Override
			public void OnAlertViewClick(String input) {
				unBidDemand(requirementId);
			}
		}, new String[]{"取消"}, null).show();
	}
	
	/**
	 * The price is parsed before anything is sent. Example: "12.5" becomes 12.5, while "abc" shows
	 * the format error and sends nothing. The parsed value is kept in price_num for showUser.
	 */
	public void bidDemand(long requirementId,String requirementSign,String price,String priceRemark){
		try{
			
			 price_num=Double.valueOf(price);
			
		}catch(Exception e){
			showTipsMsg("输入报价格式错误");
			return;
		}
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("session", getSession());
		map.put("requirementId", requirementId);
		map.put("requirementSign", requirementSign);
		map.put("price", price_num);
		map.put("priceRemark", priceRemark);
		showProgressDialog("正在竞标中");
		CustomJsonRequest<BaseResp> request=new CustomJsonRequest<BaseResp>(Request.Method.POST, ProtocolConstant.PROTOCOL_P_BID, 
				new JSONObject(map).toString(), BaseResp.class,new Response.Listener<BaseResp>(){

					@Override
					public void onResponse(BaseResp resp) {
						closeProgressDialog();
						// The bid dialog is closed on any server reply, success or not. On a
						// network error it stays open so the bid can be resent.
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
						if(resp.isRespSuccessful()){
							showTipsMsg("已成功竞标");
							tips_info.setText("您已向["+bean.getTitle()+"]"+"提供报价");
							// Builds on the count from getSpCount. Example: 3 earlier bidders
							// become 4 after this bid.
							count=count+1;
							if(count>0){
								count_tips_info.setText(String.format("已有%d个人提供报价", count));
							}else{
								count_tips_info.setText("暂时无人提供报价");
							}
							button_layout.setVisibility(View.GONE);
							bid_succeed.setVisibility(View.VISIBLE);
							bid_succeed.setBackgroundResource(R.drawable.icon_bidding_flag);
							showUser();
							
						}else{
							showTipsMsg(resp.getErrorMessage());
						}
					}}, new Response.ErrorListener() {
				
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						showNetWorkError(error);
					}
				});
			
			RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DemandKeyValuePair content=(DemandKeyValuePair) parent.getItemAtPosition(position);
		// Only list items of type 6 or 15 react to taps. Their value is passed as a one-element
		// image array to the photo viewer.
		if(content.getType()==6||content.getType()==15){
			Intent intent=new Intent(this,ShowPhotosActivity.class);
			intent.putExtra("images",new String[]{content.getValue()});
			startActivity(intent);
		}
	}
	
}
