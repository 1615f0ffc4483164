package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that shows only the first trimLength characters of a long text, followed by "...", and
 * toggles between the cut and the full text when clicked. Short texts are shown as they are.
 */
public class ExpandableTextView extends TextView {

	private static final int DEFAULT_TRIM_LENGTH = 100;
	private static final String ELLIPSIS = "...";

	// originalText, bufferType and expanded have no initialisers: TextView's constructor calls
	// setText before initialisers run, which would then wipe what it stored.
	private CharSequence originalText;
	private BufferType bufferType;
	private boolean expanded;
	private int trimLength = DEFAULT_TRIM_LENGTH;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				showText();
			}
		});
		// trimLength was still 0 while TextView's constructor set the text, so the full text was
		// shown; this applies the cut.
		showText();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The full text is kept so that it can be cut again after a toggle or a new trim length.
		originalText = text;
		bufferType = type;
		super.setText(getDisplayableText(), type);
	}

	/**
	 * The expanded or cut state is kept; only the cut point changes.
	 */
	public void setTrimLength(int trimLength) {
		this.trimLength = trimLength;
		showText();
	}

	private void showText() {
		// NORMAL when setText has not run yet.
		super.setText(getDisplayableText(), bufferType == null ? BufferType.NORMAL : bufferType);
	}

	private CharSequence getDisplayableText() {
		// A trimLength of 0 or less turns cutting off. A text of exactly trimLength characters is
		// not cut.
		if (expanded || originalText == null || trimLength <= 0 || originalText.length() <= trimLength) {
			return originalText;
		}
		// Joining with a String gives a plain String, so spans in the kept part are lost. E.g. 150
		// characters with trimLength 100 show 103.
		return originalText.subSequence(0, trimLength) + ELLIPSIS;
	}
}
