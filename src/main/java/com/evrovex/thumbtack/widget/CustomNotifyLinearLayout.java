package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Container of the survey form's CustomLinearLayout rows. Whenever a row's answer changes it
 * reports the share of rows that are answered, 0 to 100, to its OnProgressListener.
 */
public class CustomNotifyLinearLayout extends LinearLayout {

	public interface OnProgressListener {
		void onProgress(int progress);
	}

	private OnProgressListener onProgressListener;

	public CustomNotifyLinearLayout(Context context) {
		super(context);
	}

	public CustomNotifyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNotifyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Also reports the current progress at once.
	 */
	public void setOnProgressListener(OnProgressListener listener) {
		onProgressListener = listener;
		notifyProgress();
	}

	/**
	 * Percentage of the direct CustomLinearLayout children with a non-empty answer (0 when there
	 * are none), passed to the listener.
	 */
	public void notifyProgress() {
		// Without a listener nothing is counted.
		if (onProgressListener == null) {
			return;
		}
		int rows = 0;
		int answered = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children that are not question rows, such as headers, are neither counted nor
			// answered.
			if (child instanceof CustomLinearLayout) {
				rows++;
				// Only an empty string counts as unanswered; an answer of spaces counts as
				// answered.
				if (!TextUtils.isEmpty(((CustomLinearLayout) child).getValue())) {
					answered++;
				}
			}
		}
		// Integer division rounds down: 2 of 3 rows give 66, and only all rows give 100. The
		// required flag plays no part.
		onProgressListener.onProgress(rows == 0 ? 0 : answered * 100 / rows);
	}
}
