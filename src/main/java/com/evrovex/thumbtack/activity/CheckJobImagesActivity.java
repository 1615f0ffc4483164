/*
 * Base activity that compares the image-set version stored on the device with the server's
 * version, and starts DownloadImageService when they differ. The stored version is read first,
 * defaulting to 1.0.0 when none is saved. Then a POST with an empty body is queued. The listener
 * compares against that cached value, so getImgVerInfo has to run before the request is sent.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.JobImagesResponse;
import com.evrovex.thumbtack.service.DownloadImageService;
import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

public abstract class CheckJobImagesActivity extends BaseActivity {
	
	private String imagesVer; 
	
	private String imgDownloadUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getImgVerInfo();
		
		checkJobImages();
	}
	
	private void getImgVerInfo() {
		imagesVer = PreferenceUtils.getStringVal("imgs_ver", "1.0.0");
	}
	
	private void checkJobImages() {
		String url = ProtocolConstant.PROTOCOL_JOB_IMAGES;
		
		CustomJsonRequest<JobImagesResponse> request = new CustomJsonRequest<JobImagesResponse>(Method.POST, url, "", JobImagesResponse.class, listener, errorListener);
		RequestManager.getRequestQueue().add(request);
	}
	
	private Response.Listener<JobImagesResponse> listener = new Response.Listener<JobImagesResponse>() {

		@Override
		public void onResponse(JobImagesResponse response) {
			if (response.isRespSuccessful()) {
				String imgVer = response.getResult().getVersion();
				imgDownloadUrl = response.getResult().getDownload();
				// Any difference starts a download, not only a newer version. With 1.0.0 stored, a
				// server value of 1.0.0 starts nothing, while 1.0.1 or 0.9.0 both start the
				// service with that version and its URL as extras.
				if (!imagesVer.equals(imgVer)) {
					Intent intent = new Intent(CheckJobImagesActivity.this, DownloadImageService.class);
					intent.putExtra("ver", imgVer);
					intent.putExtra("url", imgDownloadUrl);
					startService(intent);
				}
			} else {
				LogUtil.printOutInfo("CheckJobImagesActivity", "failure");
			}
		}
		
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.printOutInfo("CheckJobImagesActivity", error.getMessage());
		}
		
	};
}
