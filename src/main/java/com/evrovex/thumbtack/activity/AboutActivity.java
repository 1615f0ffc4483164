/*
 * Shows the app's version name and checks on request whether a newer version exists. The check
 * button posts to the update endpoint, and onResponse compares the installed and server version
 * strings. It opens an update dialog only when they differ and AppVerInfoiUtil.compareVersion
 * returns true. The dialog stores the server's VersionBean in a field, and its two buttons read it
 * later through update and cancelUpdate. With a forced update, either button closes this screen.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.VersionBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.ChkUpdateResponse;
import com.evrovex.thumbtack.utils.AppVerInfoiUtil;

public class AboutActivity extends BaseActivity implements Response.Listener<ChkUpdateResponse>{
	private Button chkUpdateBtn;
	private TextView version_name;
	/**
	 * Written by showUpdateDialog and read by the dialog callbacks, which run after onResponse has
	 * returned.
	 */
	private VersionBean verBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        initView();
	}
	
	@Override
	public void initView() {
		initTitleBar();
		setTitle(R.string.about_us);
		chkUpdateBtn = (Button) findViewById(R.id.chk_btn);
		
		version_name = (TextView) findViewById(R.id.version_name);
		version_name.setText(String.format(getString(R.string.version_name), AppVerInfoiUtil.getVersionName()));
		
		chkUpdateBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.chk_btn:
			checkUpdate();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
	private void checkUpdate() {
		// The progress dialog is closed in onResponse; failed requests go to defErrorListener
		// instead.
		showProgressDialog("检测中...");
		String url = ProtocolConstant.PROTOCOL_CHECK_UPDATE;
		
		// The request has an empty string body. The parsed ChkUpdateResponse is delivered to this
		// activity's onResponse.
		CustomJsonRequest<ChkUpdateResponse> request = new CustomJsonRequest<ChkUpdateResponse>(com.android.volley.Request.Method.POST,
				url, "", ChkUpdateResponse.class, this,
				defErrorListener);

		RequestManager.getRequestQueue().add(request);
	}
	
	@Override
	public void onResponse(ChkUpdateResponse resp) {
		closeProgressDialog();
		if(resp.isRespSuccessful()) {
			VersionBean verBean = resp.getResult();
			String serVer = verBean.getVersion().trim();
			String appVer = AppVerInfoiUtil.getVersionName().trim();
			// If either trimmed version string is empty, no comparison is made and a generic error
			// tip is shown.
			if(!TextUtils.isEmpty(appVer) && !TextUtils.isEmpty(serVer)) {
				// Identical strings skip compareVersion entirely. Otherwise,
				// compareVersion(appVer, serVer) returning true is the only path to the update
				// dialog.
				if(appVer.equals(serVer)) {
					showTipsMsg("当前已是最新版本");
				} else {
					boolean needUpdate = AppVerInfoiUtil.compareVersion(appVer, serVer);
					if(needUpdate) {
						showUpdateDialog(verBean);
					} else {
						showTipsMsg("当前已是最新版本");
					}
				}
				
			} else {
				showTipsMsg("出错了,再试试呗");
			}
		} else {
			// When the server reports failure, the tip text comes from the response's own error
			// code.
			showTipsMsg(resp.parseErrorCode());
		}
		
	}

	/**
	 * 更新提示对话框
	 */
	public void showUpdateDialog(final VersionBean bean) {
		verBean = bean;
		AlertDialog.showAlertDialog(this, "版本更新", bean.getText(), "更新", new AlertDialog.OnAlertViewClickListener() {
			
			@Override
			public void OnAlertViewClick(String input) {
				update();
			}
		}, new String[] {"取消"}, new AlertDialog.OnAlertViewClickListener[] {
				new AlertDialog.OnAlertViewClickListener() {
		
					@Override
					public void OnAlertViewClick(String input) {
						cancelUpdate();
					}
				}
					
				}).show();
	}
	
	public void update() {
		boolean forceUpdate = verBean.isForce();
		String url = verBean.getDownload();

		// ACTION_VIEW with the download URI hands the download to whatever app handles that link.
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
		// For a forced update, this screen closes right after the download link is opened.
		if (forceUpdate) {
			showTipsMsg("亲, 下载完新版本安装后才能继续使用哦");
			finish();
		}
	}

	/**
	 * With a non-forced update, cancelling does nothing beyond the dialog closing.
	 */
	public void cancelUpdate() {
		boolean forceUpdate = verBean.isForce();
		if (forceUpdate) {
			showTipsMsg("亲, 请进行应用更新操作; 此版本不再支持");
			finish();
		}
	}
}
