package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer, both built in code.
 * <ul>
 * <li>The header row always takes adapter position 0 (also with pull-refresh disabled), so data
 * rows start at 1 and getItemAtPosition(0) is null.</li>
 * <li>Pull-refresh is on by default: pulling the header past its height and releasing shows
 * "正在刷新..." and calls onRefresh once, until stopRefresh.</li>
 * <li>Load-more is off by default. When on, the footer shows; scrolling to the last row or tapping
 * the footer calls onLoadMore once, until stopLoadMore or setPullLoadEnable.</li>
 * </ul>
 */
public class AutoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onRefresh is called once until stopRefresh; onLoadMore once until stopLoadMore or
	 * setPullLoadEnable.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** A pull grows the header by the finger's distance divided by this. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int FOOTER_HEIGHT_DP = 48;

	private IXListViewListener listener;
	private float lastY = -1;

	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing;

	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad;
	private boolean pullLoading;

	public AutoLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public AutoLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: 60 dp at density 2.0 gives 120 px, and a pull must go past this to refresh.
		headerHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);

		// Header: the outer row wraps its content, whose height is the visible part of the header
		// (0 until pulled).
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerHint = createHint(context, density);
		headerContent.addView(headerProgress);
		headerContent.addView(headerHint);
		// Height 0 keeps the header row in the list while showing nothing until it is pulled.
		header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so the header never counts as a clickable item.
		addHeaderView(header, null, false);
		setHeaderState(STATE_NORMAL);

		// Footer: hidden (content GONE) while load-more is off.
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerHint = createHint(context, density);
		footerContent.addView(footerProgress);
		footerContent.addView(footerHint);
		footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (FOOTER_HEIGHT_DP * density + 0.5f)));
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer row stays in the list and only its content is hidden, so header and footer
		// counts never change.
		addFooterView(footer, null, false);
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(View.GONE);

		// The list listens to itself; a later setOnScrollListener would replace this and stop the
		// automatic load-more.
		setOnScrollListener(this);
	}

	private static TextView createHint(Context context, float density) {
		TextView hint = new TextView(context);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hint.setTextColor(Color.GRAY);
		hint.setPadding((int) (8 * density), 0, 0, 0);
		return hint;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns pull-to-refresh on or off; the header row stays in place either way.
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// While a refresh runs, the header stays open until stopRefresh.
		if (!enable && !pullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Shows or hides the load-more footer. Either way a pending load is over, so the next load
	 * can start.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Clears a pending load without any listener call.
		pullLoading = false;
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ends a refresh and hides the header; does nothing when no refresh is running.
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Ends a load-more; does nothing when none is running.
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// The end of a scroll and a footer tap can both arrive; this guard lets only one load run.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void startRefresh() {
		// Not guarded here; its only caller checks enablePullRefresh and pullRefreshing first.
		pullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderVisibleHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Clamped so that an upward drag never gives a negative height.
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			headerHint.setText("正在刷新...");
		} else if (state == STATE_READY) {
			headerHint.setText("松开刷新数据");
		} else {
			headerHint.setText("下拉刷新");
		}
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerHint.setText(state == STATE_LOADING ? "正在加载..." : "查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no gesture is tracked, for example when ACTION_DOWN was not seen here; seeding
		// it makes the first delta 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Example: a 90 px finger move adds 50 px of header.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				// keep the growing header at the top instead of scrolling the list
				setSelection(0);
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			lastY = -1;
			if (enablePullRefresh && !pullRefreshing) {
				// Released at or below the full header height, the header closes without a
				// refresh.
				if (getHeaderVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		// Always passed on, so normal scrolling and item clicks still work during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that came to rest on the last row loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			// The count check needs at least one data row besides header and footer; startLoadMore
			// ignores the call when load-more is off or already running.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
