/*
 * Lets the logged-in provider browse the photos of their first service. getPhotos posts session,
 * userId and serviceId through the shared Volley queue, and the success listener refills the
 * photos list in place. showPhotos then refreshes the grid and shows or hides the empty view.
 * PhotoAdapter reads photos directly, so every change must be followed by notifyDataSetChanged.
 * Tapping a cell sends the whole list as a String array, with the tapped position, to
 * ShowPhotosActivity.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.GetPhotosResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品展示：服务者自己的服务照片，以网格显示；点击一张照片在 ShowPhotosActivity 中从该张开始浏览
 */
public class UserShowPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private View emptyView;
	/**
	 * Shared by the adapter and the click handler; it is only cleared and refilled, never
	 * reassigned, so the adapter always sees the current contents.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_show_photo);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle("作品展示");
		gridView = (GridView) findViewById(R.id.photo_grid);
		emptyView = findViewById(R.id.empty_view);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		getPhotos();
	}

	@Override
	public void handleClickEvent(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * 获取自己的服务照片，请求与 ServerProfileActivity.getPhotos 相同，用户和服务取自当前账号
	 */
	private void getPhotos() {
		ServerBean account = LekuAccountManager.getInstace().getAccount();
		// Without a service there is nothing to ask for; the empty state stays.
		if (account == null || account.getServices() == null
				|| account.getServices().isEmpty()) {
			showPhotos();
			return;
		}
		// The progress dialog opened here is closed in onResponse; closing it on the error path is
		// left to defErrorListener.
		showProgressDialog(R.string.loading_tips);
		JSONObject json = new JSONObject();
		try {
			// A JSONException is only logged, so the request still goes out with whatever keys
			// were put before the failure.
			json.put("session", getSession());
			json.put("userId", LekuAccountManager.getInstace().getAccountId());
			// Only the first service is used; the photos of any further services are never
			// requested.
			json.put("serviceId", account.getServices().get(0).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CustomJsonRequest<GetPhotosResponse> request = new CustomJsonRequest<GetPhotosResponse>(
				Request.Method.POST,
				ProtocolConstant.PROTOCOL_C_GET_SERVICE_PHOTOS,
				json.toString(), GetPhotosResponse.class,
				new Response.Listener<GetPhotosResponse>() {
					@Override
					public void onResponse(GetPhotosResponse resp) {
						closeProgressDialog();
						// When the server reports a failure, the list and grid keep their previous
						// contents and only the error message is shown.
						if (resp.isRespSuccessful()) {
							photos.clear();
							// A null result still leaves the list cleared, so showPhotos makes the
							// empty view visible.
							if (resp.getResult() != null) {
								photos.addAll(resp.getResult());
							}
							showPhotos();
						} else {
							showTipsMsg(resp.getErrorMessage());
						}
					}
				}, defErrorListener);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Call this after every change to photos; the empty view is toggled by hand here because it is
	 * never registered with the grid through setEmptyView.
	 */
	private void showPhotos() {
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowPhotosActivity.class);
		intent.putExtra("position", position);
		// Example: with three photos and the second one tapped, ShowPhotosActivity receives
		// position 1 and an array of the three URLs.
		intent.putExtra("images", photos.toArray(new String[photos.size()]));
		startActivity(intent);
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public String getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView is one of the NetworkImageViews this method created, because
			// getView returns no other view type.
			NetworkImageView imageView = (NetworkImageView) convertView;
			if (imageView == null) {
				imageView = new NetworkImageView(UserShowPhotoActivity.this);
				// A cell is configured only once, when it is created: centre-cropped, 300 px high,
				// with the launcher icon as both placeholder and error image.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setDefaultImageResId(R.drawable.ic_launcher);
				imageView.setErrorImageResId(R.drawable.ic_launcher);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 300));
			}
			// The URL is set on every bind, so a recycled cell switches to its new photo; the
			// loader comes from the shared ImageCacheManager.
			imageView.setImageUrl(photos.get(position),
					ImageCacheManager.getInstance().getImageLoader());
			return imageView;
		}
	}
}
