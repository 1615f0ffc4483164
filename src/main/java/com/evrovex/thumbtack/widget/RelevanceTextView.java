/*
 * Each setter stores its part, turning null into an empty string, and rebuilds the whole line from
 * both parts, so title and content can be set in either order and a later call replaces only its
 * own part.
 */
package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of a title (a user name) directly followed by related content (e.g. " [ service ]")
 * shown in grey. With no content set only the title shows.
 */
public class RelevanceTextView extends TextView {

	private static final int CONTENT_COLOR = 0xff999999;

	private CharSequence titleText = "";
	private CharSequence contentText = "";

	public RelevanceTextView(Context context) {
		super(context);
	}

	public RelevanceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelevanceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTitleText(CharSequence title) {
		titleText = title == null ? "" : title;
		updateText();
	}

	public void setContentText(CharSequence content) {
		contentText = content == null ? "" : content;
		updateText();
	}

	private void updateText() {
		SpannableStringBuilder builder = new SpannableStringBuilder(titleText);
		if (!TextUtils.isEmpty(contentText)) {
			// The span covers only the appended content: for a 4-character title and 6-character
			// content it runs from 4 to 10, leaving the title in the default colour.
			int start = builder.length();
			builder.append(contentText);
			builder.setSpan(new ForegroundColorSpan(CONTENT_COLOR), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(builder);
	}
}
