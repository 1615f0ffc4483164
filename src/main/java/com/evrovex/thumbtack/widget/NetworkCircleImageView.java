package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.thumbtack.R;

/**
 * Volley NetworkImageView drawn as a circle. Callers only call setImageUrl, often with a fake url
 * for users without a picture, so the default head picture is shown while loading and on error.
 */
public class NetworkCircleImageView extends NetworkImageView {

	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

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
		setDefaultImageResId(R.drawable.head_reviewer);
		setErrorImageResId(R.drawable.head_reviewer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// A BitmapDrawable is read every time: ImageView reuses one instance for setImageBitmap.
		if (drawable instanceof BitmapDrawable) {
			cachedDrawable = null;
			cachedBitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable != cachedDrawable) {
			cachedDrawable = drawable;
			cachedBitmap = CircularImageView.toBitmap(drawable, getWidth(), getHeight());
		}
		CircularImageView.drawCircle(canvas, this, cachedBitmap, 0, null);
	}
}
