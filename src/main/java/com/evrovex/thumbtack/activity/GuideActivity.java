/*
 * Shows four intro pages in a ViewPager with a row of dots marking the current page, and moves on
 * to LoginActivity when the user taps the button on the last page or keeps dragging past it.
 * initView builds the pages once and hands them to MyPagerAdapter, which adds and removes the same
 * views as the pager asks. Page changes update the dots and hide them on the last page.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovex.thumbtack.R;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Index of the page whose dot is disabled; a disabled dot marks the current page.
	 */
	private int curIdx = 0;
	private ImageView[] dotViews;
	private LinearLayout dotContainer;
	private ViewPager viewPager;
	private View[] pageView = new View[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_guide);

		dotContainer = (LinearLayout) findViewById(R.id.dot_container);
		// The dots come from the layout's children, and changeCurDotBg indexes them by page
		// position, so the container needs at least one child per page.
		int size = dotContainer.getChildCount();
		dotViews = new ImageView[size];
		for (int i = 0; i < size; i++) {
			dotViews[i] = (ImageView) dotContainer.getChildAt(i);
		}
		dotViews[curIdx].setEnabled(false);

		// 第一张引导页
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.page_01);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pageView[0] = imageView;

		// 第二张引导页
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.page_02);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pageView[1] = imageView;

		// 第三张引导页
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.page_03);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pageView[2] = imageView;

		// 第四张引导页
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_guide_page4, null);
		// Inflated with no parent; the adapter adds it to the pager when the page is shown.
		pageView[3] = view;
		// The button uses this activity as its click listener; expr_img is handled in
		// handleClickEvent.
		view.findViewById(R.id.expr_img).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		MyPagerAdapter adapter = new MyPagerAdapter(pageView);
		// 3 for four pages; onPageScrolled compares the position with it to detect dragging past
		// the end.
		maxIdx = adapter.getCount() - 1;
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void initData() {
	}

	/**
	 * Re-enables the old dot and disables the new one; nothing changes when the page is already
	 * current.
	 */
	private void changeCurDotBg(int idx) {
		if (curIdx != idx) {
			dotViews[curIdx].setEnabled(true);
			dotViews[idx].setEnabled(false);
			curIdx = idx;
		}
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.expr_img: // 点击直接体验
			// 跳转到登录页面
			Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
			startActivity(intent);
			// finish removes the guide from the back stack, so going back from login does not
			// return here.
			finish();
			break;

		default:
			break;
		}
	}

	private int scrollState;

	@Override
	public void onPageScrollStateChanged(int state) {
		// Kept so onPageScrolled can tell a user drag from other scroll states.
		scrollState = state;
	}

	private int maxIdx;
	private boolean loginStarted = false;
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// State 1 is dragging; an offset of 0 pixels on the last page while dragging means the
		// user keeps swiping past the end, which opens the login screen. loginStarted stops this
		// from starting it more than once, since the callback keeps firing until the activity is
		// gone.
		if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && maxIdx == position && positionOffsetPixels == 0 && !loginStarted) {
			loginStarted = true;
			// 跳转到登录页面
			Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 3 is the last of four pages, so the dots are hidden there.
		if (position == pageView.length - 1) {
			dotContainer.setVisibility(View.GONE);
		} else {
			dotContainer.setVisibility(View.VISIBLE);
		}
		changeCurDotBg(position);
	}

	/**
	 * Keeps the prebuilt views and gives each to the pager as its own key object, which is why
	 * isViewFromObject compares by identity. The no-argument constructor leaves the array null and
	 * reports zero pages.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private View[] pageView;

		public MyPagerAdapter() {
		}

		public MyPagerAdapter(View[] pageView) {
			this.pageView = pageView;
		}

		@Override
		public int getCount() {
			return pageView == null ? 0 : pageView.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The same view instance is added again whenever a page is re-created, since
			// destroyItem only detaches it from the container.
			container.addView(pageView[position], ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return pageView[position];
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
}
