/*
 * Full-screen image viewer. Image addresses and a start index arrive in the intent, and each
 * address gets a zoomable PhotoView loaded through the shared Volley image loader. A pager then
 * shows those views. initData runs before setContentView, so every view exists and its load has
 * started before the pager asks for pages. With two or more images, a row of dots marks the
 * current page by disabling its dot, and tapping a photo closes the screen.
 */
package com.evrovex.thumbtack.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.cache.ImageCacheManager;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

public class ShowPhotosActivity extends Activity implements OnViewTapListener ,OnPageChangeListener{


	private ImageView[] dotViews;
	private int curIdx = 0;
	private HackyViewPager mViewPager;
	private LinearLayout dotContainer;
	private String[] images;
	private PhotoView[] photoViews;
	private int pageIdx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		initData();
		setContentView(R.layout.activity_photos_page);

		

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);

		mViewPager.setAdapter(new SamplePagerAdapter());
		
        mViewPager.setOnPageChangeListener(this);

        
		dotContainer = (LinearLayout)findViewById(R.id.dot_container);
		
		
		
		if (images != null && images.length > 0) {
			int len = images.length;
			
			// A single image gets no dots and dotViews stays null; changeCurDotBg checks the image
			// count before touching it.
			if (len > 1) {
				dotViews = new ImageView[len];
				for (int i = 0; i < len; i++) {
					ImageView img = new ImageView(this);
					img.setImageResource(R.drawable.dot);
					// Each dot is 15 by 15 pixels with a 15 pixel gap before every dot but the
					// first, so three images give a row 75 pixels wide.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
					if (i > 0) {
						params.leftMargin = 15;
					}
					dotContainer.addView(img, params);
					dotViews[i] = img;
				}
				// The disabled dot is the one marking the current page; curIdx starts at 0.
				dotViews[curIdx].setEnabled(false);
			}
		}

		
		mViewPager.setCurrentItem(pageIdx);
	}

	private void initData(){
		images = getIntent().getStringArrayExtra("images");
		// Start page, 0 when the extra is absent.
		pageIdx = getIntent().getExtras().getInt("position",0);
		
		if (images != null && images.length > 0) {
			
			int len = images.length;
			photoViews = new PhotoView[len];
			for (int i = 0; i < len; i++) {
           
				photoViews[i] = new PhotoView(this);
				photoViews[i].setBackgroundColor(Color.BLACK);
				photoViews[i].setOnViewTapListener(this);
				ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();
				// The black drawable is shown while loading and on error.
				ImageListener imageListener = ImageLoader.getImageListener(photoViews[i], R.drawable.black_drawable, R.drawable.black_drawable);

	

				// An empty address is swapped for a fixed placeholder address so the loader still
				// receives a request.
				if(TextUtils.isEmpty(images[i])){
					imageLoader.get("http://www.photo.example", imageListener);
				}else{
					imageLoader.get(images[i], imageListener);
				}
				
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Page count follows the prebuilt views and is zero when no images were passed.
			return photoViews==null ? 0:photoViews.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Pages reuse the prebuilt view for their position, so a page that was destroyed comes
			// back with its loaded image. destroyItem detaches the view, which lets it be added
			// again.
			PhotoView photoView = photoViews[position];
			container.addView(photoView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int pos) {
	changeCurDotBg(pos);
		
	}

	private void changeCurDotBg(int idx) {
		// Skips when there are no dots (fewer than two images) or the page did not change;
		// otherwise it re-enables the old dot and disables the new one.
		if (images != null && images.length>1 && curIdx!=idx) {
			dotViews[curIdx].setEnabled(true);
			dotViews[idx].setEnabled(false);
			curIdx = idx;
		}
	}
}
