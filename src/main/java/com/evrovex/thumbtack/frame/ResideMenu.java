package com.evrovex.thumbtack.frame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.widget.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding side menu of MainActivity, built in code. attachToActivity moves the activity's
 * content into this view and puts this view into the window. Opening shows the menu column on the
 * left (head picture, name, the main ResideMenuItem rows, and the setting and contact rows at the
 * bottom) and moves the content right, scaled down; closing brings the content back. A horizontal
 * swipe opens or closes it; while open, a tap on the content closes it.
 */
public class ResideMenu extends FrameLayout {

	public interface OnMenuListener {
		/** Called when the menu opens. */
		public void openMenu();

		/** Called when the menu closes. */
		public void closeMenu();
	}

	/**
	 * Milliseconds, used for both opening and closing.
	 */
	private static final int ANIMATION_DURATION = 250;
	/** Share of the screen width taken by the menu column. */
	private static final float MENU_WIDTH_RATIO = 0.6f;

	/**
	 * No gesture in progress.
	 */
	private static final int TOUCH_NONE = 0;
	/** A gesture not yet recognised; the children get it. */
	private static final int TOUCH_DOWN = 1;
	/** A vertical or otherwise unrelated gesture; the children get it. */
	private static final int TOUCH_PASS = 2;
	/** A horizontal swipe that opens or closes the menu; the children get none of it. */
	private static final int TOUCH_SLIDE = 3;
	/** A press on the content while the menu is open; it closes the menu. */
	private static final int TOUCH_CONTENT = 4;

	private ImageView imageViewBackground;
	private LinearLayout menuLayout;
	private CircularImageView headImageView;
	private TextView nameTextView;
	private LinearLayout itemsLayout;
	private LinearLayout bottomLayout;
	private FrameLayout viewActivity;
	private int menuWidth;

	private List<ResideMenuItem> menuItems = new ArrayList<ResideMenuItem>();
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean opened;
	private boolean allowedSlide = true;
	private AnimatorSet animator;

	/**
	 * Set on ACTION_DOWN and reset to TOUCH_NONE on up or cancel. For each following event it
	 * decides whether the children get it.
	 */
	private int touchState = TOUCH_NONE;
	private float downX;
	private float downY;
	private int touchSlop;

	public ResideMenu(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Fixed at creation from the screen width. On a 1080 px wide screen the column is 648 px,
		// and the opened content moves right by the same 648 px.
		menuWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * MENU_WIDTH_RATIO);

		imageViewBackground = new ImageView(context);
		imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageViewBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setPadding((int) (16 * density), (int) (40 * density), 0, (int) (24 * density));
		// Stays GONE while closed, so it takes no touches and is not drawn behind the content.
		menuLayout.setVisibility(View.GONE);
		addView(menuLayout, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));

		headImageView = new CircularImageView(context);
		headImageView.setImageResource(R.drawable.head_reviewer);
		int headSize = (int) (70 * density);
		menuLayout.addView(headImageView, new LinearLayout.LayoutParams(headSize, headSize));

		nameTextView = new TextView(context);
		nameTextView.setTextColor(Color.WHITE);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameParams.topMargin = (int) (10 * density);
		nameParams.bottomMargin = (int) (20 * density);
		menuLayout.addView(nameTextView, nameParams);

		// The main items scroll when the screen is too short for them.
		ScrollView itemsScroll = new ScrollView(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsScroll.addView(itemsLayout, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 gives the scroll view the space the head, name and bottom area
		// leave free.
		menuLayout.addView(itemsScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.addView(bottomLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Moves the activity's content (set by setContentView) into this menu and puts the menu into
	 * the activity's window in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		// Child 0 of the decor view is the window's content. It must be removed before it is added
		// to viewActivity, since a view with a parent cannot be added elsewhere.
		View content = decorView.getChildAt(0);
		decorView.removeViewAt(0);

		// The content gets the window background, so it stays opaque over the menu when scaled.
		viewActivity = new FrameLayout(activity);
		TypedArray attributes = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		viewActivity.setBackground(attributes.getDrawable(0));
		attributes.recycle();
		viewActivity.addView(content);
		// Added last, so the content draws above the menu column and is offered touches first.
		addView(viewActivity, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Index 0 puts the menu where the content was, below anything else the decor view holds.
		decorView.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Image shown behind the menu and the scaled content.
	 */
	public void setBackground(int imageResource) {
		imageViewBackground.setImageResource(imageResource);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Scale of the content while the menu is open, e.g. 0.6f.
	 */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	/**
	 * Appends a main item to the menu column. Only the left side exists, so direction is unused.
	 */
	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		menuItems.add(menuItem);
		itemsLayout.addView(menuItem, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Puts the setting item in the bottom area of the menu.
	 */
	public void addSettingItem(ResideMenuItem menuItem) {
		bottomLayout.addView(menuItem, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Puts the contact item in the bottom area of the menu, below the setting item.
	 */
	public void addContactItem(ResideMenuItem menuItem) {
		bottomLayout.addView(menuItem, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The main items added by addMenuItem, in order (not the setting and contact items).
	 */
	public List<ResideMenuItem> getMenuItems() {
		return menuItems;
	}

	public void setHeadImg(Bitmap bitmap) {
		headImageView.setImageBitmap(bitmap);
	}

	/**
	 * Loads the head picture from url; an empty url shows the default head picture.
	 */
	public void setHeadImg(String url) {
		if (TextUtils.isEmpty(url)) {
			headImageView.setImageResource(R.drawable.head_reviewer);
			return;
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImageView,
				R.drawable.head_reviewer, R.drawable.head_reviewer);
		ImageCacheManager.getInstance().getImageLoader().get(url, listener);
	}

	public void setNameText(String name) {
		nameTextView.setText(name);
	}

	/**
	 * Turns the swipe gesture on or off; openMenu and closeMenu still work.
	 */
	public void setAllowedSlide(boolean allowedSlide) {
		this.allowedSlide = allowedSlide;
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Shows the menu and moves the content right, scaled by the scale value. Only the left menu
	 * exists, so direction is unused.
	 */
	public void openMenu(int direction) {
		// Set before the animation starts, so its end listener sees the new state.
		opened = true;
		menuLayout.setVisibility(View.VISIBLE);
		animateContent(scaleValue, menuWidth);
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	/**
	 * Brings the content back to full size; the menu is hidden once it is covered again.
	 */
	public void closeMenu() {
		opened = false;
		animateContent(1f, 0f);
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	private void animateContent(float scale, float translationX) {
		if (animator != null) {
			// A new move starts from wherever the running one stopped, so the old set is cancelled
			// rather than left to finish.
			animator.cancel();
		}
		// The pivot is the left edge at half height, so the content shrinks toward its left middle
		// and then slides right. E.g. scale 0.5 on a 1080 px screen with a 648 px column spans the
		// content from 648 to 1188 px.
		viewActivity.setPivotX(0);
		viewActivity.setPivotY(viewActivity.getHeight() / 2f);
		animator = new AnimatorSet();
		animator.playTogether(
				ObjectAnimator.ofFloat(viewActivity, "scaleX", scale),
				ObjectAnimator.ofFloat(viewActivity, "scaleY", scale),
				ObjectAnimator.ofFloat(viewActivity, "translationX", translationX));
		animator.setDuration(ANIMATION_DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Checks the flag when the animation ends, so a menu reopened before then stays
				// visible.
				if (!opened) {
					menuLayout.setVisibility(View.GONE);
				}
			}
		});
		animator.start();
	}

	private boolean isOnContent(MotionEvent ev) {
		Rect rect = new Rect();
		viewActivity.getHitRect(rect);
		// getHitRect includes scale and translation, so this tests the content where it is drawn,
		// not at its unscaled place.
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}

	/**
	 * Watches every touch of the activity for the swipe that opens or closes the menu; all other
	 * touches go on to the content and the menu items. While the menu is open, a tap on the
	 * content closes it and does not reach the content.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before attachToActivity there is no content to test against, so touches go straight to
		// the children.
		if (viewActivity == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// A press on the open content is kept from the children entirely, since not even the
			// down reaches them.
			if (opened && isOnContent(ev)) {
				touchState = TOUCH_CONTENT;
				return true;
			}
			touchState = TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			// TOUCH_CONTENT can still become a slide, as a leftward swipe closes; otherwise it
			// stays and closes the menu on release.
			if (touchState == TOUCH_DOWN || touchState == TOUCH_CONTENT) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// Decides only once the finger passes the touch slop in either direction; smaller
				// moves stay undecided.
				if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					// A slide must be allowed, mostly horizontal and toward the other state:
					// rightward while closed, leftward while open.
					boolean slide = allowedSlide && Math.abs(dx) > Math.abs(dy)
							&& (opened ? dx < 0 : dx > 0);
					if (slide) {
						if (touchState == TOUCH_DOWN) {
							// the children saw the press, so tell them it is over
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.dispatchTouchEvent(cancel);
							cancel.recycle();
						}
						touchState = TOUCH_SLIDE;
					} else if (touchState == TOUCH_DOWN) {
						touchState = TOUCH_PASS;
					}
				}
			}
			if (touchState == TOUCH_SLIDE || touchState == TOUCH_CONTENT) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read and reset first. Only an UP can open or close; a CANCEL just ends the gesture.
			int state = touchState;
			touchState = TOUCH_NONE;
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (state == TOUCH_SLIDE) {
				// The swipe must cover more than a tenth of the view width, 108 px on a 1080 px
				// view. A shorter swipe leaves the menu as it was.
				if (up && Math.abs(ev.getX() - downX) > getWidth() / 10) {
					if (opened) {
						closeMenu();
					} else {
						openMenu(0);
					}
				}
				return true;
			}
			if (state == TOUCH_CONTENT) {
				if (up && opened) {
					closeMenu();
				}
				return true;
			}
			break;
		default:
			// Events of further fingers during a slide or content press are also kept from the
			// children.
			if (touchState == TOUCH_SLIDE || touchState == TOUCH_CONTENT) {
				return true;
			}
			break;
		}
		// Undecided and passed gestures reach the content and menu items unchanged.
		return super.dispatchTouchEvent(ev);
	}
}
