package com.evrovex.thumbtack.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

/**
 * A row of the reside menu built from the residemenu_item layout: icon, title, arrow, a "new" tip
 * and a bottom line. Every setter relies on initViews having run first, which every constructor
 * does.
 */
public class ResideMenuItem extends LinearLayout {

	/** menu item  icon */
	private  ImageView iv_icon;
	/** menu item  title */
	private  TextView tv_title;
	/** menu item  arrow */
	private  ImageView iv_arrow;
	/** menu item  new icon */
	private  ImageView iv_new_tip;
	/** menu item  bottom line */
	private View view_line;

	public ResideMenuItem(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * @param context
	 * @param icon
	 * @param title
	 * @param isNew
	 */
	public ResideMenuItem(Context context, int icon, int title, boolean isNew) {
		super(context);
		// Must come before the setters below, since the view fields stay null until the layout is
		// inflated.
		initViews(context);
		iv_icon.setImageResource(icon);
		tv_title.setText(title);
		iv_arrow.setImageResource(R.drawable.icon_arrow);
		iv_new_tip.setImageResource(R.drawable.new_tip);
		// The tip image is always set, but it stays hidden unless isNew is true.
		setShowNewTip(isNew);
	}


	/**
	 * @param context
	 * @param icon
	 * @param title
	 * @param isNew
	 */
	public ResideMenuItem(Context context, int icon, String title, boolean isNew) {
		super(context);
		initViews(context);
		iv_icon.setImageResource(icon);
		tv_title.setText(title);
		iv_arrow.setImageResource(R.drawable.icon_arrow);
		iv_new_tip.setImageResource(R.drawable.new_tip);
		setShowNewTip(isNew);
	}

	private void initViews(Context context){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this as the root, so the layout's children are attached here and
		// findViewById on this view finds them.
		inflater.inflate(R.layout.residemenu_item, this);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		iv_new_tip = (ImageView) findViewById(R.id.iv_new_tip);
		view_line = findViewById(R.id.reside_item_line);
	}

	/**
	 * set the icon;
	 *
	 * @param icon
	 */
	public void setIcon(int icon) {
		iv_icon.setImageResource(icon);
	}

	/**
	 * set the arrow icon
	 *
	 * @param icon
	 */
	public void setArrow(int icon) {
		iv_arrow.setImageResource(icon);
	}

	/**
	 * set the arrow visible or invisible
	 *
	 * @param visible
	 */
	public void setArrowVisible(int visible) {
		iv_arrow.setVisibility(visible);
	}

	/**
	 * set the title with resource
	 * ;
	 * @param title
	 */
	public void setTitle(int title) {
		tv_title.setText(title);
	}

	/**
	 * set the title with string;
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}


	/**
	 * set the title size;
	 *
	 * @param size
	 */
	public void setTitleSize(int size) {
		tv_title.setTextSize(size);
	}

	/**
	 * set the title color;
	 *
	 * @param color
	 */
	public void setTitleColor(int color) {
		tv_title.setTextColor(color);
	}
	
	/**
	 * set under line visible or Gone;
	 * 
	 * @param visible
	 */
	public void setUnderLineVisibility(int visible) {
		view_line.setVisibility(visible);
	}
	/**
	 * set new tip visible or Gone;
	 * 
	 * @param visible
	 */
	public void setNewTipVisibility(int visible) {
		iv_new_tip.setVisibility(visible);
	}
	
	/**
	 * set new tip visible or Gone;
	 * 
	 * @param isNew
     */
	public void setShowNewTip(boolean isNew) {
		int visible = isNew ? View.VISIBLE : View.GONE;
		setNewTipVisibility(visible);
	}

	/**
	 * set the item sizes; all args use dip , not px.
	 * 
	 * @param iconSize
	 *            icon size dip
	 * @param leftMargin
	 *            left margin dip
	 * @param textSize
	 *            title text size
	 * @param arrowSize
	 *            arrow size dip
	 */
	public void setItemSize(int iconSize, int leftMargin, int textSize, int arrowSize) {
		// The casts assume the icon, title and arrow are direct children of a LinearLayout in the
		// layout file, or they throw ClassCastException.
		LayoutParams linearParams = (LayoutParams) iv_icon.getLayoutParams();
		linearParams.width = dip2px(getContext(), iconSize);
		linearParams.height = dip2px(getContext(), iconSize);
		iv_icon.setLayoutParams(linearParams);

		linearParams = (LayoutParams) tv_title.getLayoutParams();
		linearParams.leftMargin = dip2px(getContext(), leftMargin);
		tv_title.setLayoutParams(linearParams);
		// textSize goes through setTextSize, so it is in sp and not converted to pixels like the
		// other arguments.
		tv_title.setTextSize(textSize);

		linearParams = (LayoutParams) iv_arrow.getLayoutParams();
		linearParams.width = dip2px(getContext(), arrowSize);
		linearParams.height = dip2px(getContext(), arrowSize);
		iv_arrow.setLayoutParams(linearParams);
		
	}
	
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 10
		// dp at density 1.5 gives 15.5, which becomes 15. Negative values round toward zero
		// instead.
		return (int) (dpValue * scale + 0.5f);
	}
}
