/*
 * Shows one service provider's bid on a customer's requirement and lets the customer act on it.
 * The requirement and bid come from the launching intent. initBaseInfo sets the price text and
 * button layout from their status codes. The provider record is then taken from the bid or
 * fetched, and it drives setView, the evaluation count and the photo strip. Hire, ignore and
 * complete-service each post to the server after a confirmation dialog, and on success they switch
 * the button layout and update the status fields. finishActivity then returns the updated bid bean
 * and statuses to the caller.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonObject;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.AccountInfo;
import com.evrovex.thumbtack.bean.CollectionBean;
import com.evrovex.thumbtack.bean.LocationBean;
import com.evrovex.thumbtack.bean.RequirementBean;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.bean.ServerBidBean;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.db.LekuDataBase;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.response.GetPhotosResponse;
import com.evrovex.thumbtack.response.ServerInfoResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.widget.CircularImageView;
import com.evrovex.thumbtack.widget.ExpandableTextView;
import com.evrovex.thumbtack.widget.RatingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerProfileActivity extends BaseActivity {

	/**
	 * Result code that finishActivity returns to the caller, but only once provider data is known.
	 */
	private static int RESULT_CODE = 203;
	/**
	 * Bid status codes compared with bidBean.getStatus(). ignoreSp stores beIgnored and hireSp
	 * stores beHired after a successful request.
	 */
	private static int beIgnored = 50;
	private static int beHired = 40;
	/**
	 * Starts from the bid bean and changes after hire, ignore or completion. finishActivity writes
	 * it back into the bid bean.
	 */
	private int bidStatus;
	private long requirementId;
	/**
	 * initBaseInfo checks this for 1, 100 and 200. hireSp sets it to 100 and completeService sets
	 * it to 200.
	 */
	private int requirementStatus;
	/**
	 * Provider base info. It stays null until a provider record exists, so setView skips name,
	 * phone and avatar until then.
	 */
	private AccountInfo user;

	private TextView mNameTv;
	private TextView mAddressTv;
	private TextView mTelephoneTv;
	private TextView mQualificationTv;
	private TextView mEvalCountTv;
	private TextView mServiceNameTv;
	private ExpandableTextView mServiceDescTv;
	private Button mHireBtn;
	private Button mIgnoreBtn;
	private Button mConfirmServiceBtn;
	private Button mEvluationBtn;
	private LinearLayout mLayout;
	private LinearLayout mEvaluationLayout;
	private LinearLayout mCallLayout;
	private LinearLayout mProfessionalLayout;
	private LinearLayout mPhotosContainerLayout;
	private LinearLayout mPhotosLayout;
	private TextView mPriceNameTv;
	private TextView mBidPriceTv;
	private TextView mRemarkTv;
	private TextView mPriceDetailTv;
	private View line1;
	private View line2;
	private CircularImageView mHeadIv;
	private RatingView mRatingView;
	private ServerBean server;
	private ServiceBean service;
	private LocationBean locations;
	private RequirementBean reqBean;
	private ServerBidBean bidBean;
	private ArrayList<String> photos;
	private boolean isReview = false;
	/**
	 * Read only in initBaseInfo: fail leads to the ignore layout, and bidding only changes the
	 * price label.
	 */
	private static int fail = 30;
	private static int bidding = 20;
	/**
	 * Set by getSpEvalCount and raised by one locally after a successful evaluation, so the label
	 * updates without a refetch.
	 */
	private int eval_count;
	/**
	 * startActivityForResult sends EVAL_REQUEST_CODE, and onActivityResult accepts only the
	 * EVAL_RESULT_CODE reply.
	 */
	private static int EVAL_REQUEST_CODE = 51;
	private static int EVAL_RESULT_CODE = 52;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_profile);
		initView();
		initData();
	}

	@Override
	public void handleClickEvent(View view) {
		// For hire, ignore and complete-service, the action runs only from the dialog's "确定"
		// button. The "取消" button has a null listener, so it does nothing else.
		switch (view.getId()) {
		case R.id.call:
			// The phone is known only once the provider info has loaded; before that the tap does nothing.
			if (server != null) {
				callPhone(server.getBaseInfo().getPhone());
			}
			break;

		case R.id.server_rating:
			// The comment screen needs both the provider's user id and the job id, so it opens
			// only after both beans are present.
			if (bidBean != null && service != null) {
				Intent intent = new Intent();
				intent.putExtra("spUserId", bidBean.getSpUserId());
				intent.putExtra("jobId", service.getJobId());
				intent.setClass(this, CommentActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.hire_btn:
			AlertDialog.showAlertDialog(ServerProfileActivity.this, "提示",
					"确定雇用该服务商?", "确定",
					new AlertDialog.OnAlertViewClickListener() {
						@Override
						public void OnAlertViewClick(String input) {
							hireSp();
						}
					}, new String[] { "取消" }, null).show();
			break;

		case R.id.ignore_btn:
			AlertDialog.showAlertDialog(ServerProfileActivity.this, "提示",
					"确定忽略该服务商?忽略后该服务商将无法为你提供服务。", "确定",
					new AlertDialog.OnAlertViewClickListener() {
						@Override
						public void OnAlertViewClick(String input) {
							ignoreSp();
						}
					}, new String[] { "取消" }, null).show();
			break;

		case R.id.confirm_service_btn:
			AlertDialog.showAlertDialog(ServerProfileActivity.this, "提示",
					"确定完成服务?", "确定",
					new AlertDialog.OnAlertViewClickListener() {
						@Override
						public void OnAlertViewClick(String input) {
							completeService();
						}
					}, new String[] { "取消" }, null).show();
			break;
			
		case R.id.evaluate_btn:
			// Only service is checked here, but server is non-null too, because service is only
			// ever taken from server's service list.
			if (service != null) {
				Intent intent_eval = new Intent(this, EvaluateActivity.class);
				intent_eval.putExtra("requirementId", requirementId);
				intent_eval.putExtra("spUserId", server.getBaseInfo().getId());
				intent_eval.putExtra("jobId", service.getJobId());
				startActivityForResult(intent_eval, EVAL_REQUEST_CODE);
			}
			break;

		case R.id.back_btn:
			finishActivity();
			break;

		case R.id.oper_btn:
			// Collecting needs the service id, so taps before a service is known are ignored.
			if (service != null) {
				collect();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		// initTitle runs first so the title bar exists before its background and text are set.
		initTitle();
		mLayout = (LinearLayout) findViewById(R.id.buttons);

		mNameTv = (TextView) findViewById(R.id.server_name);
		mEvaluationLayout = (LinearLayout) findViewById(R.id.server_rating);
		mCallLayout = (LinearLayout) findViewById(R.id.call);
		mCallLayout.setOnClickListener(this);
		mProfessionalLayout = (LinearLayout) findViewById(R.id.professional_layout);
		mPhotosLayout = (LinearLayout) findViewById(R.id.photos_layout);
		// The photo strip, price detail and second divider stay hidden until getPhotos or
		// hirePrice finds something to show.
		mPhotosLayout.setVisibility(View.GONE);

		mBidPriceTv = (TextView) findViewById(R.id.server_bid);
		mPriceDetailTv = (TextView) findViewById(R.id.server_bid_price_detail);
		mPriceDetailTv.setVisibility(View.GONE);
		mRemarkTv = (TextView) findViewById(R.id.bid_remark);
		mQualificationTv = (TextView) findViewById(R.id.qualification);
		mAddressTv = (TextView) findViewById(R.id.address);
		mTelephoneTv = (TextView) findViewById(R.id.telephone);
		mEvalCountTv = (TextView) findViewById(R.id.eval_count);
		mServiceNameTv = (TextView) findViewById(R.id.service_name);
		mPriceNameTv = (TextView) findViewById(R.id.server_bid_name);
		mServiceDescTv = (ExpandableTextView) findViewById(R.id.service_description);
		// The description shows only its first 40 characters until it is expanded.
		mServiceDescTv.setTrimLength(40);
		mPhotosContainerLayout = (LinearLayout) findViewById(R.id.photos_album);

		mHireBtn = (Button) findViewById(R.id.hire_btn);
		mIgnoreBtn = (Button) findViewById(R.id.ignore_btn);
		mEvluationBtn = (Button) findViewById(R.id.evaluate_btn);
		mConfirmServiceBtn = (Button) findViewById(R.id.confirm_service_btn);

		mEvaluationLayout.setOnClickListener(this);
		mHireBtn.setOnClickListener(this);
		mIgnoreBtn.setOnClickListener(this);
		mEvluationBtn.setOnClickListener(this);
		mConfirmServiceBtn.setOnClickListener(this);

		mHeadIv = (CircularImageView) findViewById(R.id.server_head_iv);
		mHeadIv.setBorderWidth(0);
		mRatingView = (RatingView) findViewById(R.id.rating);

		line1 = findViewById(R.id.line_1);
		line2 = findViewById(R.id.line_2);
		line2.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// Both "bean" and "bid_bean" extras must be present. Neither is null-checked, so a caller
		// that omits them makes this throw.
		reqBean = (RequirementBean) getIntent().getExtras().getSerializable(
				"bean");
		bidBean = (ServerBidBean) getIntent().getExtras().getSerializable(
				"bid_bean");
		// bidStatus and requirementStatus must be read before initBaseInfo, because it branches on
		// them.
		bidStatus = bidBean.getStatus();

		server = bidBean.getServerBean();
		isReview = reqBean.isReview();
		requirementId = reqBean.getId();
		requirementStatus = reqBean.getStatus();

		// initBaseInfo needs only the bid and the requirement, so it runs before any provider data
		// exists.
		initBaseInfo();

		// With no provider inside the bid, the record is fetched by the bid's provider id, and
		// setView runs from that callback instead.
		if (server == null) {
			getSpInfo(bidBean.getSpUserId());
		} else {
			user = server.getBaseInfo();
			// Only the first service, and its first location, is shown. With no services the view
			// stays unfilled, as in getSpInfo.
			if (server.getServices() != null && !server.getServices().isEmpty()) {
				service = server.getServices().get(0);
				// Only the first service and its first location are shown.
				locations = service.getLocations().get(0);
				setView();
				getSpEvalCount();
			}
		}
	}

	public void initTitle() {
		initTitleBar();
		setTitleBackgroundColor(Color.TRANSPARENT);
		setTitle("详情");
	}

	/**
	 * 雇用服务商
	 */
	public void hireSp() {
		JsonObject json = new JsonObject();
		// The request carries the session token, requirement id and provider id. Failed responses
		// are ignored silently, and network errors go to defErrorListener.
		json.addProperty("session", LekuAccountManager.getInstace().getToken());
		json.addProperty("requirementId", requirementId);
		json.addProperty("spUserId", bidBean.getSpUserId());
		String reqJson = json.toString();
		CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(
				Request.Method.POST, ProtocolConstant.PROTOCOL_C_HIRE_SP,
				reqJson, BaseResp.class,
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp resp) {
						if (resp.isRespSuccessful()) {
							Log.e("serverbean", resp.toString());
							// On success the layout switches to the hired state and the price
							// becomes "实际支付". The statuses become 100 and beHired, so
							// finishActivity also returns isReview and requirementStatus.
							hire();
							hirePrice();
							requirementStatus = 100;
							bidStatus = beHired;
							bidBean.setStatus(bidStatus);
							showTipsMsg("您已成功雇用该服务商");
						}
					}
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 忽略服务商
	 */
	public void ignoreSp() {
		JsonObject json = new JsonObject();
		json.addProperty("session", LekuAccountManager.getInstace().getToken());
		json.addProperty("requirementId", requirementId);
		json.addProperty("spUserId", bidBean.getSpUserId());
		String reqJson = json.toString();
		CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(
				Request.Method.POST, ProtocolConstant.PROTOCOL_C_IGNORE_SP,
				reqJson, BaseResp.class,
				new Response.Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp resp) {
						if (resp.isRespSuccessful()) {
							// Only the bid status changes here, so requirementStatus keeps
							// whatever it had on entry.
							ignore();
							bidStatus = beIgnored;
							bidBean.setStatus(bidStatus);
							showTipsMsg("您已成功忽略该服务商");
						}
					}
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 获取服务商信息
	 */
	public void getSpInfo(long id) {
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("userId", id);
			CustomJsonRequest<ServerInfoResponse> request = new CustomJsonRequest<ServerInfoResponse>(
					Request.Method.POST, ProtocolConstant.PROTOCOL_C_GET_SP_INFO,
					json.toString(), ServerInfoResponse.class,
					new Response.Listener<ServerInfoResponse>() {
						@Override
						public void onResponse(ServerInfoResponse resp) {
							if (resp.isRespSuccessful()) {
								// getSpEvalCount and setView both read service, so they run only
								// after service is assigned from the first listed service.
								server = resp.getResult();
								user = server.getBaseInfo();
								if (server.getServices() != null && !server.getServices().isEmpty()) {
									service = server.getServices().get(0);
									getSpEvalCount();
									locations = service.getLocations().get(0);
									setView();
								}
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取此服务商对该工作的评价数
	 */
	public void getSpEvalCount() {
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("spUserId", bidBean.getSpUserId());
			// jobId is sent only when it is positive; otherwise only the provider id goes out.
			if (service.getJobId() > 0) {
				json.put("jobId", service.getJobId());
			}
			// This plain JsonObjectRequest reads the raw reply. A "code" of 0 counts as success,
			// and a missing "result" reads as 0, which shows as "评价 (0)".
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ProtocolConstant.PROTOCOL_C_GET_EVAL_COUNT, json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject obj) {
							if(obj.optInt("code") == 0){
								eval_count = obj.optInt("result");
								mEvalCountTv.setText(String.format("评价 (%s)", eval_count));
							}else{
								showTipsMsg("网络错误...");
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取服务商照片
	 */
	public void getPhotos() {
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("userId", bidBean.getSpUserId());
			json.put("serviceId", service.getId());
			CustomJsonRequest<GetPhotosResponse> request = new CustomJsonRequest<GetPhotosResponse>(
					Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_GET_SERVICE_PHOTOS,
					json.toString(), GetPhotosResponse.class,
					new Response.Listener<GetPhotosResponse>() {
						@Override
						public void onResponse(GetPhotosResponse resp) {
							Log.e("serverbean", resp.toString());
							if (resp.isRespSuccessful()) {
								photos = resp.getResult();
								// A non-empty list reveals the strip and its divider and adds the
								// images. An empty list keeps both hidden.
								if (photos.size() > 0) {
									line2.setVisibility(View.VISIBLE);
									mPhotosLayout.setVisibility(View.VISIBLE);
									setPhotos(photos);
								}else{
									line2.setVisibility(View.GONE);
									mPhotosLayout.setVisibility(View.GONE);
								}
							}
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收藏
	 */
	public void collect() {
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("userId", bidBean.getSpUserId());
			json.put("serviceId", service.getId());
			// On success the collection is also recorded locally; otherwise the server's error
			// message is shown.
			CustomJsonRequest<GetPhotosResponse> request = new CustomJsonRequest<GetPhotosResponse>(
					Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_GET_SERVICE_PHOTOS,
					json.toString(), GetPhotosResponse.class,
					new Response.Listener<GetPhotosResponse>() {
						@Override
						public void onResponse(GetPhotosResponse resp) {
							Log.e("serverbean", resp.toString());
							if (resp.isRespSuccessful()) {
								keepCollection();
								showTipsMsg("收藏成功");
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
	 * 把收藏的服务商存入当前账号的收藏表，同一服务商的同一服务只存一次
	 */
	private void keepCollection() {
		String accountId = LekuAccountManager.getInstace().getAccountIdString();
		SQLiteUtils db = SQLiteUtils.getInstance(this);
		// A row is inserted only when none exists for this account, provider and service. For
		// example, collecting the same service twice leaves one row.
		if (db.query(LekuDataBase.COLLECTION_TAB, CollectionBean.class, "accountId=? and spUserId=? and serviceId=?",
				new String[] { accountId, String.valueOf(bidBean.getSpUserId()), String.valueOf(service.getId()) },
				null).isEmpty()) {
			CollectionBean bean = new CollectionBean();
			bean.setSpUserId(bidBean.getSpUserId());
			bean.setServiceId(service.getId());
			// user is non-null here, because service and user are assigned together from the same
			// provider record.
			bean.setSpName(user.getName());
			bean.setServiceName(service.getServiceName());
			db.insertOnlyClassData(bean, LekuDataBase.COLLECTION_TAB, accountId);
		}
	}

	public void initBaseInfo() {
		// Hired (40) or completed (200) bids pick their layout from the requirement status. For
		// example, bid 40 with requirement 100 shows the confirm-service button and the paid
		// price.
		if (bidStatus == beHired || bidStatus == 200) {
			if (requirementStatus == 1) {
				ignore();
			} else if (requirementStatus == 100) {
				hire();
			} else if (requirementStatus == 200) {
				confirmService();
				// A completed requirement that is already reviewed disables the evaluate button
				// straight away.
				if (isReview) {
					mEvluationBtn.setText("已评价");
					mEvluationBtn.setEnabled(false);
				}
			}
			hirePrice();
		} else if (bidStatus == fail) {
			ignore();
			notHirePrice();
		}else if (bidStatus == bidding) {
			notHirePrice();
		}

		// A requirement status of 1 forces the ignore layout whatever the bid status, even after
		// the hired branch above.
		if(reqBean.getStatus() == 1){
			ignore();
		}
		
		if (TextUtils.isEmpty(bidBean.getPriceRemark())) {
			mRemarkTv.setText("无特殊竞价说明");
		} else {
			mRemarkTv.setText(bidBean.getPriceRemark());
		}
	}

	/**
	 * 设置服务商信息
	 */
	public void setView() {
		// Each section is guarded separately, because location, user and service can be missing
		// independently.
		if (locations != null) {
			mAddressTv.setText(locations.getLocation());
		}
		if (user != null) {
			mNameTv.setText(user.getName());
			mTelephoneTv.setText(user.getPhone());
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(mHeadIv,
					R.drawable.head_reviewer, R.drawable.head_reviewer);
			ImageCacheManager.getInstance().getImageLoader()
					.get(user.getHeadPic(), listener);
		}
		if (service != null) {
			mServiceNameTv.setText(service.getServiceName());
			// A cert type of 0 hides the qualification row and its divider. Any other value is
			// shown as its number.
			if (service.getCertType() == 0) {
				line1.setVisibility(View.GONE);
				mProfessionalLayout.setVisibility(View.GONE);
			} else {
				mProfessionalLayout.setVisibility(View.VISIBLE);
				mQualificationTv.setText(String.valueOf(service.getCertType()));
			}
			mTelephoneTv.setText(server.getBaseInfo().getPhone());
			mServiceDescTv.setText(service.getDescription());
			// Photos are requested only here, so they load once a service is known.
			getPhotos();
			if (!TextUtils.isEmpty(service.getGrade())) {
				// grade has the form "level-rating". For example, "2-4" gives the level_2 drawable
				// with rating 4. Any other level gives the default drawable with rating 5, and a
				// grade without "-" leaves the rating view as it was.
				String[] grade = service.getGrade().split("-");
				if (grade.length > 1) {
					if (grade[0].equals("1")) {
						mRatingView.setChildBg(R.drawable.level_1);
						mRatingView.setRating(Integer.valueOf(grade[1]));
					} else if (grade[0].equals("2")) {
						mRatingView.setChildBg(R.drawable.level_2);
						mRatingView.setRating(Integer.valueOf(grade[1]));
					} else if (grade[0].equals("3")) {
						mRatingView.setChildBg(R.drawable.level_3);
						mRatingView.setRating(Integer.valueOf(grade[1]));
					} else {
						mRatingView.setChildBg(R.drawable.icon_masonry_n);
						mRatingView.setRating(5);
					}
				}
			} else {
				mRatingView.setChildBg(R.drawable.icon_masonry_n);
				mRatingView.setRating(5);
			}
		}
	}

	public void setPhotos(final ArrayList<String> photos) {
		// Each URL becomes a 300x300 image view with 20px left padding. The view loads through the
		// shared image loader, with the launcher icon as placeholder and error image.
		for (int i = 0; i < photos.size(); i++) {
			ImageView imageView = new ImageView(this);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
					R.drawable.ic_launcher, R.drawable.ic_launcher);
			ImageCacheManager.getInstance().getImageLoader()
					.get(photos.get(i), listener);
			imageView.setPadding(20, 0, 0, 0);
			imageView.setTag(photos.get(i));
			// The loop index is captured so the viewer opens at the tapped photo. The whole list
			// is passed as an array so the viewer can page through it.
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ServerProfileActivity.this,
							ShowPhotosActivity.class);
					intent.putExtra("position", index);
					intent.putExtra("images",
							photos.toArray(new String[photos.size()]));
					startActivity(intent);
				}
			});
			mPhotosContainerLayout.addView(imageView,
					new LinearLayout.LayoutParams(300, 300));
		}
	}

	/**
	 * 确认服务已完成
	 */
	public void completeService() {
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("requirementId", requirementId);
			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(
					Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_COMPLETE_SERVICE,
					json.toString(), BaseResp.class,
					new Response.Listener<BaseResp>() {
						@Override
						public void onResponse(BaseResp resp) {
							Log.e("serverbean", resp.toString());
							if (resp.isRespSuccessful()) {
								// Both statuses become 200. initBaseInfo and finishActivity treat
								// that like a hire, so the evaluate button is offered and the
								// result carries requirementStatus.
								confirmService();
								requirementStatus = 200;
								bidStatus = 200;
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

	private void callPhone(String phone) {
		// ACTION_CALL dials at once rather than opening the dialer, so it needs the CALL_PHONE
		// permission.
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}

	/**
	 * 当点击返回键，将数据反馈给上个界面
	 */
	@Override
	public void onBackPressed() {
		// finishActivity sets the result and finishes before the default back handling runs.
		finishActivity();
		super.onBackPressed();
	}

	/**
	 * hire, ignore and confirmService all hide the button row and differ only in which of the
	 * confirm and evaluate buttons shows. ignore also disables hire and ignore.
	 */
	public void hire() {
		mLayout.setVisibility(View.GONE);
		mConfirmServiceBtn.setVisibility(View.VISIBLE);
		mEvluationBtn.setVisibility(View.GONE);
	}

	public void ignore() {
		mLayout.setVisibility(View.GONE);
		mConfirmServiceBtn.setVisibility(View.GONE);
		mEvluationBtn.setVisibility(View.GONE);
		mHireBtn.setEnabled(false);
		mIgnoreBtn.setEnabled(false);
	}

	public void confirmService() {
		mLayout.setVisibility(View.GONE);
		mConfirmServiceBtn.setVisibility(View.GONE);
		mEvluationBtn.setVisibility(View.VISIBLE);
	}

	public void finishActivity() {
		// The result is set only when a provider record exists. The bid bean gets the loaded
		// provider and the current status before being returned under "serverbidbean".
		if (server != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bidBean.setServerBean(server);
			bidBean.setStatus(bidStatus);
			bundle.putSerializable("serverbidbean", bidBean);
			intent.putExtras(bundle);
			// isReview and requirementStatus are added only for hired or completed bids.
			if (bidStatus == beHired || bidStatus == 200) {
				intent.putExtra("isReview", isReview);
				intent.putExtra("requirementStatus", requirementStatus);
			}
			setResult(RESULT_CODE, intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read only for the matching request and result codes. A true "result" marks the
		// bid evaluated and raises the displayed count by one.
		if(requestCode == EVAL_REQUEST_CODE && resultCode == EVAL_RESULT_CODE){
			boolean result = data.getExtras().getBoolean("result");
			if(result){
				mEvluationBtn.setText("已评价");
				mEvluationBtn.setEnabled(false);
				isReview = true;
				eval_count++;
				mEvalCountTv.setText(String.format("评价 (%s)", eval_count));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void notHirePrice() {
		mPriceNameTv.setText("报价:");
		// A price of exactly 0 is shown as "面议" instead of an amount.
		if (0.00 == bidBean.getPrice()) {
			mBidPriceTv.setText("面议");
		} else {
			mBidPriceTv.setText(String.format("￥ %s", bidBean.getPrice()));
		}
	}

	public void hirePrice() {
		mPriceNameTv.setText("实际支付:");
		if (0.00 == bidBean.getPrice()) {
			mBidPriceTv.setText("面议");
		} else {
			// With no coupon, the full price is shown. Otherwise the discount is the coupon capped
			// at the price. For example, price 150 and coupon 20 show 130.0, while price 80 and
			// coupon 100 cap the discount at 80 and show 0.0.
			if (reqBean.getCouponAmount() == 0.0) {
				mBidPriceTv.setText(String.format("￥ %s", bidBean.getPrice()));
			} else {
				mPriceDetailTv.setVisibility(View.VISIBLE);
				double cutDown = reqBean.getCouponAmount();
				if (bidBean.getPrice() < reqBean.getCouponAmount()) {
					cutDown = bidBean.getPrice();
				}
				mPriceDetailTv.setText(String.format("报价: ￥%s  优惠: ￥%s",
						bidBean.getPrice(), cutDown));
				mBidPriceTv.setText(String.format("￥ %s", bidBean.getPrice()
						- cutDown));
			}
		}
	}
}
