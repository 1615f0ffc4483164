package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of rating icons: setRating(n) shows n icons (at most 5), each drawn with the drawable given
 * to setChildBg (the level icon of the grade). Both calls refresh every icon, so the view can be
 * rebound in a recycled list row.
 */
public class RatingView extends LinearLayout {

	private static final int MAX_RATING = 5;
	private static final int ICON_SIZE_DP = 15;
	private static final int ICON_MARGIN_DP = 2;

	/**
	 * 0 until setChildBg is called; icons made before then stay blank.
	 */
	private int childBg;

	public RatingView(Context context) {
		super(context);
		init();
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Drawable resource of every icon.
	 */
	public void setChildBg(int childBg) {
		this.childBg = childBg;
		// Every child is cast to ImageView, so nothing else may be added to this view.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(childBg);
		}
	}

	/**
	 * Shows rating icons, clamped to 0..5.
	 */
	public void setRating(int rating) {
		// E.g. 7 shows 5 and -1 shows none.
		rating = Math.max(0, Math.min(MAX_RATING, rating));
		// Removes from the end so that the remaining icons keep their place.
		while (getChildCount() > rating) {
			removeViewAt(getChildCount() - 1);
		}
		float density = getResources().getDisplayMetrics().density;
		// 15 dp at density 3 gives 45 px, and the 2 dp margin gives 6 px.
		int size = (int) (ICON_SIZE_DP * density + 0.5f);
		int margin = (int) (ICON_MARGIN_DP * density + 0.5f);
		while (getChildCount() < rating) {
			ImageView icon = new ImageView(getContext());
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (childBg != 0) {
				icon.setImageResource(childBg);
			}
			LayoutParams params = new LayoutParams(size, size);
			// Each icon, the last included, gets the margin on its right.
			params.rightMargin = margin;
			addView(icon, params);
		}
	}
}
