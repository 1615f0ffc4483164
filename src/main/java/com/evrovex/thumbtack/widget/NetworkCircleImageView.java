package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.thumbtack.R;

/**
 * Volley NetworkImageView drawn as a circle. Callers only call setImageUrl, often with a fake url
 * for users without a picture, so the default head picture is shown while loading and on error.
 */
public class NetworkCircleImageView extends NetworkImageView {

	/**
	 * Holds this view's own bitmap cache.
	 */
	private final CircularImageView.Circle circle = new CircularImageView.Circle();

	public NetworkCircleImageView(Context context) {
		super(context);
		init();
	}

	public NetworkCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NetworkCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The same head picture is used while loading and after an error, so a fake url still
		// shows it.
		setDefaultImageResId(R.drawable.head_reviewer);
		setErrorImageResId(R.drawable.head_reviewer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Border 0 with a null paint: the picture fills the whole circle and no ring is drawn.
		circle.draw(canvas, this, 0, null);
	}
}
