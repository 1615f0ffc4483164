package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws whatever drawable it holds (a bitmap, a resource or an ImageLoader
 * placeholder) cropped to a circle, with a white border around it. It is a plain ImageView, so
 * images set with setImageBitmap or through an ImageListener stay as they are.
 */
public class CircularImageView extends ImageView {

	/** Border width in dp until setBorderWidth is called. */
	private static final int DEFAULT_BORDER_DP = 2;

	private int borderWidth;
	private Paint borderPaint;
	private final Circle circle = new Circle();

	public CircularImageView(Context context) {
		super(context);
		init(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Rounds dp to pixels, e.g. 2 dp at density 1.5 gives 3.0 + 0.5 = 3.5, cut to 3 px.
		borderWidth = (int) (DEFAULT_BORDER_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Width of the ring around the picture in pixels; 0 draws no ring.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so the scale type and ImageView's own drawing are replaced
		// by the circle.
		circle.draw(canvas, this, borderWidth, borderPaint);
	}

	/**
	 * Draws an ImageView's drawable cropped to a circle, keeping the bitmap made from a
	 * non-bitmap drawable until the drawable changes. Shared with NetworkCircleImageView.
	 */
	static class Circle {
		private Drawable cachedDrawable;
		private Bitmap cachedBitmap;

		void draw(Canvas canvas, ImageView view, int borderWidth, Paint borderPaint) {
			Drawable drawable = view.getDrawable();
			// Before layout or without a drawable nothing is drawn, and the cache is left as it
			// was.
			if (drawable == null || view.getWidth() == 0 || view.getHeight() == 0) {
				return;
			}
			// A BitmapDrawable is read every time: ImageView reuses one instance for setImageBitmap.
			if (drawable instanceof BitmapDrawable) {
				// Clearing the cache means a later non-bitmap drawable is always drawn anew, even
				// the same instance as before.
				cachedDrawable = null;
				cachedBitmap = ((BitmapDrawable) drawable).getBitmap();
			} else if (drawable != cachedDrawable) {
				cachedDrawable = drawable;
				// Built once per drawable instance, so a later change of view size does not
				// rebuild it. It may be null, which drawCircle skips.
				cachedBitmap = toBitmap(drawable, view.getWidth(), view.getHeight());
			}
			drawCircle(canvas, view, cachedBitmap, borderWidth, borderPaint);
		}
	}

	/**
	 * Draws the bitmap centre-cropped into the largest circle that fits the view's content area,
	 * leaving room for a ring of borderWidth pixels drawn with borderPaint.
	 */
	private static void drawCircle(Canvas canvas, ImageView view, Bitmap bitmap, int borderWidth, Paint borderPaint) {
		if (bitmap == null) {
			return;
		}
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int width = view.getWidth() - left - view.getPaddingRight();
		int height = view.getHeight() - top - view.getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		// E.g. a 100x80 content area with a 3 px border gives outer 40 and radius 37.
		float outer = Math.min(width, height) / 2f;
		float radius = outer - borderWidth;
		// A border of half the shorter side or more leaves no picture, and no ring is drawn
		// either.
		if (radius <= 0) {
			return;
		}

		// Centre-crop the bitmap onto the circle's square.
		float size = radius * 2;
		// The larger scale makes the shorter bitmap side fill the diameter. An 800x600 bitmap in a
		// 74 px circle gets scale 74/600, about 0.123, so its width of about 99 px overflows and
		// is cropped.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap on the circle's centre.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);

		if (borderWidth > 0 && borderPaint != null) {
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so outer - width/2 puts the ring exactly between
			// radius and outer. With outer 40 and width 3 the stroke at 38.5 covers 37 to 40.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * The drawable drawn into a new bitmap of its own size (the view's size when it has none).
	 */
	private static Bitmap toBitmap(Drawable drawable, int viewWidth, int viewHeight) {
		// Drawables without a size report -1, and those fall back to the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : viewWidth;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : viewHeight;
		// Returns null if the view also has no size.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
