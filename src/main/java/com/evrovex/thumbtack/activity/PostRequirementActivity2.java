/*
 * Runs the screen where a user fills in a job's survey and posts it as a requirement. On start it
 * requests the survey questions and the user's valid coupons in parallel. parseSurveyData orders
 * the questions, has WidgetGenerator build the form, and listens to the form's progress. The
 * action button either asks about coupons first or goes straight to submit, which checks the form
 * fields, posts them and returns to the main screen on success. Photos picked from the form are
 * uploaded as multipart requests, and the resulting download URL is kept for the form to read
 * through getUploadUrl.
 */
package com.evrovex.thumbtack.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.CouponsAdapter;
import com.evrovex.thumbtack.bean.CouponBean;
import com.evrovex.thumbtack.bean.SurveyBean;
import com.evrovex.thumbtack.bean.SurveyResultBean;
import com.evrovex.thumbtack.constant.CityConstant;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.dialog.ListDialog;
import com.evrovex.thumbtack.fragment.MainFragmentManager;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.MultipartRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.AddRequirementResponse;
import com.evrovex.thumbtack.response.CouponResponse;
import com.evrovex.thumbtack.response.PhotoResponse;
import com.evrovex.thumbtack.response.SurveyResponse;
import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.MyInputStreamBody;
import com.evrovex.thumbtack.utils.WidgetGenerator;
import com.evrovex.thumbtack.widget.CustomLinearLayout;
import com.evrovex.thumbtack.widget.CustomNotifyLinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRequirementActivity2 extends BaseTakingPhotoActivity implements BaseTakingPhotoActivity.OnOperateInterface, CustomNotifyLinearLayout.OnProgressListener {
	/**
	 * Starts true and is set false on the first failed coupon load, so loadMyCoupon is retried at
	 * most once; a second failure leaves couponList as it was.
	 */
	private boolean loadCouponSucc = true;
	private List<CouponBean> couponList = new ArrayList<CouponBean>();
	private Response.Listener<CouponResponse> couponListener = new Response.Listener<CouponResponse>() {

		@Override
		public void onResponse(CouponResponse resp) {
			// A successful response with a null or empty list keeps the old couponList, so the
			// coupon dialog is offered only when at least one coupon has arrived.
			if (resp.isRespSuccessful()) {
                List<CouponBean> list = resp.getResult();
                if (list != null && !list.isEmpty()) {
					couponList.clear();
                	couponList.addAll(list);
                }
			} else {
				if (loadCouponSucc) {
					loadCouponSucc = false;
					loadMyCoupon();
				}
			}
		}
	};
	private Response.ErrorListener couponErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadCouponSucc) {
				loadCouponSucc = false;
				loadMyCoupon();
			}
		}
	};
	private FrameLayout mainContainer;
	private CustomNotifyLinearLayout container;
	
	private long jobId;
	private String jobName;
	
	private ImageView cbImage;
	private ProgressBar progressBar;
	private Button optBtn;
	private ProgressBar stepProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_requirement2);
		initData();
		initView();
	}
	
	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.requirement_post);
		
		mainContainer = (FrameLayout) findViewById(R.id.fragment_container);
		
		optBtn = (Button) findViewById(R.id.opt_btn);
		optBtn.setOnClickListener(this);
		stepProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	public void initData() {
		// Without a "jobId" extra the survey, coupons and requirement are all requested for job 1.
		jobId = getIntent().getLongExtra("jobId", 1);
		jobName = getIntent().getStringExtra("jobName");
		loadRequirement();
		loadMyCoupon();
	}
	
	/**
	 * 加载问卷数据
	 */
	private void loadRequirement() {
		// The dialog is closed in the success listener; the error path goes through
		// defErrorListener.
		showProgressDialog("");
		String url = ProtocolConstant.PROTOCOL_C_SURVEY;
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("session", getSession());
			jsonObj.put("jobId", jobId);
			jsonObj.put("page", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String reqJson = jsonObj.toString();
		CustomJsonRequest<SurveyResponse> request = new CustomJsonRequest<SurveyResponse>(Method.POST, url, reqJson, SurveyResponse.class,
				new Response.Listener<SurveyResponse>() {
					@Override
					public void onResponse(SurveyResponse resp) {
						closeProgressDialog();
						if (resp.isRespSuccessful()) {
							parseSurveyData(resp.getOpts());
						} else {
							showTipsMsg(resp.getErrorMessage());
						}
					}
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	private void loadMyCoupon() {
		String url = ProtocolConstant.PROTOCOL_GET_COUPONS;
		LinkedHashMap<String, Object> linkMaps = new LinkedHashMap<String, Object>();
		linkMaps.put("session", getSession());
		linkMaps.put("isValid", true);
		linkMaps.put("jobId", jobId);
		// fromType 1 is also sent with the requirement in submit; page 1 and pageSize 30 mean at
		// most 30 coupons are loaded.
		linkMaps.put("fromType", 1);
		linkMaps.put("page", 1);
		linkMaps.put("pageSize", 30);
		String reqJson = new Gson().toJson(linkMaps);
		CustomJsonRequest<CouponResponse> request = new CustomJsonRequest<CouponResponse>(Method.POST, url, reqJson, CouponResponse.class, couponListener, couponErrorListener);
		RequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * 分析问卷数据，完成UI生成与绑定
	 * @param list
	 */
	public void parseSurveyData(List<SurveyBean> list) {
		
		if (list != null && !list.isEmpty()) {
			// 按默认顺序排序
			Collections.sort(list);
			// 根据ParentIndex进行分组排序
			Collections.sort(list, new Comparator<SurveyBean>() {

				@Override
				public int compare(SurveyBean lhs, SurveyBean rhs) {
					// Collections.sort is stable, so after this second sort the items are grouped
					// by ascending parentIndex and keep the natural order from the first sort
					// within each group.
					return (lhs.getParentIndex() > rhs.getParentIndex() ? 1
							: (lhs.getParentIndex() < rhs.getParentIndex() ? -1
									: 0));
				}
			});
			
			ArrayList<SurveyBean> beans = new ArrayList<SurveyBean>();
			
			int size = list.size();
			// Each top-level item (parentIndex -1) is followed by its children, matched by parent
			// index to child parentIndex. Example: A(index 1,-1), B(index 2,-1), C(parentIndex 1),
			// D(parentIndex 2) sorts to A,B,C,D and yields A,C,B,D. Items whose parentIndex
			// matches no top-level index are dropped.
			for (int i = 0; i < size; i++) {
				SurveyBean parentItem = list.get(i);
				if (parentItem.getParentIndex() == -1) {
					beans.add(parentItem);
					// Only items after the parent are scanned; the grouping sort places the -1
					// items before those with higher parentIndex values.
					for (int j = i + 1; j < size; j++) {
						SurveyBean childItem = list.get(j);
						if (childItem.getParentIndex() == -1) {
							continue;
						}
						
						if (parentItem.getIndex() == childItem.getParentIndex()) {
							beans.add(childItem);
						}
					}
				}
			}
			
			// Empties the caller's list as well, since the same list object is sorted and cleared
			// in place.
			list.clear();
			
			View view = WidgetGenerator.viewGenerator(this, beans);
			// submit reads the answers from this container, so it does nothing until the survey
			// has loaded.
			container = (CustomNotifyLinearLayout) view.findViewById(R.id.container);
			container.setOnProgressListener(this);
			mainContainer.addView(view);
			
		} else {
			showTipsMsg("返回的数据错误");
		}
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.opt_btn:
			// With no coupons loaded the requirement is posted at once and couponId stays at its
			// current value.
			if (couponList.size() > 0) {
				showUseCouponDialog();
			} else {
				submit();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Used only for the coupon list dialog: backing out of it still submits, with whatever
	 * couponId is set.
	 */
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			System.out.println("Dialog is cancel>>>>>>>>");
			submit();
		}
	};
	
	public void showUseCouponDialog() {
		AlertDialog.showAlertDialog(this, "优惠券", "您有优惠券, 是否使用?", "不使用", new AlertDialog.OnAlertViewClickListener() {
			
			@Override
			public void OnAlertViewClick(String input) {
				// Choosing not to use a coupon clears any earlier selection before posting.
				couponId = -1;
				submit();
			}
		}, new String[] {"使用"}, new AlertDialog.OnAlertViewClickListener[] {new AlertDialog.OnAlertViewClickListener() {
			
			@Override
			public void OnAlertViewClick(String input) {
				showCouponListDialog();
			}
		}});
	}

	private void showCouponListDialog() {
		String title = getString(R.string.coupon_available, couponList.size());
		CouponsAdapter adapter = new CouponsAdapter(this, couponList);
		listDialog = ListDialog.showListDialog(this, true, title, adapter, onItemClickListener);
		// On Android, dismiss does not call the cancel listener, so a picked item submits once,
		// through onItemClickListener only.
		listDialog.setOnCancelListener(onCancelListener);
	}

	private Dialog listDialog;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes couponList directly because CouponsAdapter is built on the same
			// list.
			couponId = couponList.get(position).getId();
			listDialog.dismiss();
			submit();
		}
	};

	/**
	 * -1 means no coupon; submit then leaves the couponId key out of the request.
	 */
	private long couponId = -1;
	public void submit() {
		if (container != null) {
			
			SurveyResultBean surveyResult = new SurveyResultBean();
			
			// 收集提交的数据
			int size = container.getChildCount();
	    	// Only CustomLinearLayout children are answers; any other child view in the container
	    	// is skipped.
	    	for (int i = 0; i < size; i++) {
				View child = container.getChildAt(i);
				if (child instanceof CustomLinearLayout) {
					CustomLinearLayout cview = (CustomLinearLayout) child;
					String key = cview.getKey();
					String value = cview.getValue();
					int type = cview.getType();
					
					// Validation stops at the first required field with an empty value: it shows a
					// tip, animates that field and returns before any request is sent.
					if (cview.isRequired()) {
						if (isStringEmpty(value)) {
							showTipsMsg(key + "处不能为空");
							// 调用动画
							cview.showWarningAnim();
							return;
						}
					}
					// Optional fields left empty, or fields without a key, are not sent.
					if (!isStringEmpty(key) && !isStringEmpty(value)) {
						surveyResult.addKeyValuePair(key, value, type);
					}
				}
			}
			
			showProgressDialog(R.string.loading_tips);
	    	String url = ProtocolConstant.PROTOCOL_ADD_REQUIREMENT;
	    	
	    	LinkedHashMap<String, Object> linkMaps = new LinkedHashMap<String, Object>();
	    	linkMaps.put("customOptions", surveyResult.getCustomOptions());
	    	linkMaps.put("cityId", CityConstant.getCurCityId());
	    	linkMaps.put("session", getSession());
	    	linkMaps.put("jobId", jobId);
	    	linkMaps.put("title", jobName);
	    	linkMaps.put("jobName", jobName);
	    	linkMaps.put("cityId", CityConstant.getCurCityId());
	    	linkMaps.put("fromType", 1);
	    	linkMaps.put("phone", getUserPhone());
	    	linkMaps.put("userName", getUserName());
	    	// Adds the key only for a chosen coupon, so a post without a coupon has no couponId
	    	// field at all.
	    	if (couponId != -1) {
				linkMaps.put("couponId", couponId);
			}
	    	
	    	String reqJson = new Gson().toJson(linkMaps);
			CustomJsonRequest<AddRequirementResponse> request = new CustomJsonRequest<AddRequirementResponse>(Method.POST, url, reqJson, 
					AddRequirementResponse.class, new Response.Listener<AddRequirementResponse>() {

						@Override
						public void onResponse(AddRequirementResponse resp) {
							closeProgressDialog();
							// On success the user is sent to the main screen; on failure the form
							// stays filled so the user can try again.
							if (resp.isRespSuccessful()) {
								showTipsMsg("成功发布需求");
								goMainAct();
                            }else{
                                showTipsMsg(resp.getErrorMessage());
                            }
						}
					}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
		}
	}

	public void goMainAct() {
		Intent intent = new Intent(this, MainActivity.class);
		// Opens the main screen on the second entry of MainFragmentManager.TAG.TAGS.
		intent.putExtra("tag", MainFragmentManager.TAG.TAGS[1]);
		// CLEAR_TOP finishes the activities above an existing MainActivity, this one included,
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onObtain(String photoPath) {
		// cbImage and progressBar come from setCallbackImage; if it was never called the photo is
		// still uploaded, only without a preview.
		if (!TextUtils.isEmpty(photoPath)) {
			if (cbImage != null) {
				setImageBmp(cbImage, 130, 130);
			}
			postPhoto(photoPath);
		}
	}

	@Override
	public void cropImgResult(Bitmap bitmap, String path) {
	}

	@Override
	public void onError(Exception ex) {
		showTipsMsg("获取图片过程中发生错误了");
	}

	/**
	 * An unreadable path logs a message, sends nothing, hides the progress bar again and tells the
	 * user the upload failed.
	 */
	public void postPhoto(String picPath) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		String url = ProtocolConstant.serverAddress("http://203.0.113.10") + "/form.cgi";

		InputStream is = null;
		if (!TextUtils.isEmpty(picPath)) {
			try {
				is = new FileInputStream(picPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				is = null;
			}
		}
		
		// A null stream covers both an empty path and a file that could not be opened.
		if (is != null) {
			MultipartEntity entity = new MultipartEntity();

			if (is != null) {
				MyInputStreamBody body = new MyInputStreamBody(is, "myphoto");
				try {
					// The part length is taken from available() on the fresh stream; if that
					// throws, the part is still added without it.
					body.setLength(is.available());
				} catch (IOException e) {
					e.printStackTrace();
				}
				entity.addPart("file", body);
			}

			try {
				// The extension is always sent as png, whatever the picked file's format.
				entity.addPart("fileext", new StringBody("png", Charset.forName("UTF-8")));
				entity.addPart("operation", new StringBody("upload_image", Charset.forName("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			MultipartRequest<PhotoResponse> request = new MultipartRequest<PhotoResponse>(Method.POST, url, PhotoResponse.class, photoErrorListener, photoListener, entity);
			RequestManager.getRequestQueue().add(request);
		} else {
			LogUtil.printOutInfo("读取图片效果失败....");
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			showTipsMsg("上传图片失败...");
		}
	}
	
	/**
	 * Stays empty until an upload returns a file name, which keeps isUploadFinished false until
	 * then.
	 */
	private String uploadImgUrl = "";
	private Response.Listener<PhotoResponse> photoListener = new Response.Listener<PhotoResponse>() {

		@Override
		public void onResponse(PhotoResponse resp) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			
			String name = resp.getFilename();
			LogUtil.printOutInfo("Response success...." + name);
			// A response without a file name counts as a failure, and uploadImgUrl keeps its
			// previous value.
			if (TextUtils.isEmpty(name)) {
				showTipsMsg("上传图片失败...");
			} else {
				// The URL is built by appending the returned file name as the query string of the
				// download endpoint.
				uploadImgUrl = ProtocolConstant.serverAddress("http://203.0.113.10") + "/download-image.cgi?" + resp.getFilename();
				LogUtil.printOutInfo("UploadImgUrl >>> " + uploadImgUrl);
			}
		}
		};
		private Response.ErrorListener photoErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				showTipsMsg("上传图片失败...");
			}
		};
		
	public void goTakePhoto() {
		doTakingPicture();
	}

	public void goSelectPhoto() {
		doGettingPhoto();
	}

	public void showOperDialog() {
		// Builds a bottom action sheet with take-photo, pick-photo and cancel buttons; each button
		// closes the sheet first.
		final Dialog dlg = new Dialog(this, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_head_oper, null);

		layout.findViewById(R.id.photograph_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				goTakePhoto();
			}
		});
		layout.findViewById(R.id.select_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				goSelectPhoto();
			}
		});

		Button cancel = (Button) layout.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Gravity BOTTOM together with the MATCH_PARENT width set below docks the sheet full width
		// along the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Touches outside do not close the sheet, so only its buttons or the back key dismiss it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dlg.show();
	}

	@Override
	public void showOperateDialog() {
		showOperDialog();
	}

	@Override
	public boolean isUploadFinished() {
		// True once any upload has set uploadImgUrl; a later failed upload does not reset it.
		return !isStringEmpty(uploadImgUrl);
	}

	@Override
	public String getUploadUrl() {
		return uploadImgUrl;
	}

	@Override
	public void setCallbackImage(ImageView image, ProgressBar progressBar) {
		// Later upload callbacks update the preview and spinner of whichever form field registered
		// last.
		cbImage = image;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgress(int progress) {
		// Mirrors the form's progress value on the step bar under the title.
		stepProgressBar.setProgress(progress);
	}
}
