/*
 * Lists coupons in one of two modes that are fixed at construction. Type 0 shows the user's own
 * coupons, supplied by setData; any other type shows received coupons, supplied by setRData.
 * getCount and getView both branch on type, so only the list for the current mode is read, and the
 * other list can stay null. Own coupons show a countdown to their end time, or a mask when they
 * are no longer valid. Received coupons show when they were received, plus a status icon and a
 * colored border.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.CouponBean;
import com.evrovex.thumbtack.bean.ReceiptCoupon;
import com.evrovex.thumbtack.widget.CountdownTextView;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CouponBean> dataList;
	private ArrayList<ReceiptCoupon> lists;
	/**
	 * 0 selects CouponBean rows; any other value selects ReceiptCoupon rows.
	 */
	private int type;

	public CouponAdapter(Context context,int type) {
		this.context = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the caller's list reference as it is and redraws. Only mode 0 reads this list.
	 */
	public void setData(ArrayList<CouponBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Stores the caller's list reference and redraws. Only modes other than 0 read this list.
	 */
	public void setRData(ArrayList<ReceiptCoupon> lists){
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 until the list for the current mode has been set, so the view shows empty
		// instead of failing on null.
		if (type == 0) {
			return dataList != null ? dataList.size() : 0; 
		}else {
			return lists != null ? lists.size() : 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_coupon, null);
			viewHolder.periodTxt = (CountdownTextView) convertView
					.findViewById(R.id.period_txt);
			viewHolder.period_prefix = (TextView) convertView
					.findViewById(R.id.period_prefix);
			viewHolder.period_suffix = (TextView) convertView
					.findViewById(R.id.period_suffix);
			viewHolder.coupon_name = (TextView) convertView
					.findViewById(R.id.coupon_name);
			viewHolder.coupon_price = (TextView) convertView
					.findViewById(R.id.coupon_price);
			viewHolder.maskImg = (ImageView) convertView
					.findViewById(R.id.coupon_img_mask);
			viewHolder.status_flag = (ImageView) convertView
					.findViewById(R.id.status_flag);
			viewHolder.coupon_layout = (RelativeLayout) convertView
					.findViewById(R.id.coupon_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (type == 0) {
			CouponBean bean = dataList.get(position);
			viewHolder.coupon_name.setText(bean.getName());
			viewHolder.status_flag.setVisibility(View.GONE);
			// The price is built as the currency symbol, then the amount, then the unit. For
			// example, an amount of 20 gives "￥20元".
			viewHolder.coupon_price
					.setText("￥" + bean.getAmount() + "元");
			// Both branches set the visibility of maskImg and periodTxt, so a recycled row does
			// not keep the previous coupon's state. A valid coupon clears the countdown prefix and
			// restarts the countdown from its end time.
			if (bean.isValid()) {
				viewHolder.maskImg.setVisibility(View.GONE);
				viewHolder.periodTxt.setVisibility(View.VISIBLE);
				viewHolder.periodTxt.setPrefixTxt("");
				viewHolder.periodTxt.setDayCountdown(true);
				viewHolder.periodTxt.startCountdown(bean.getEndTime());
			} else {
				viewHolder.maskImg.setVisibility(View.VISIBLE);
				viewHolder.periodTxt.setVisibility(View.INVISIBLE);
			}
		}else {
			ReceiptCoupon bean = lists.get(position);
			// Received-coupon rows hide the mask, the suffix and the countdown. They show the
			// status flag and use the prefix text for the receipt time.
			viewHolder.maskImg.setVisibility(View.GONE);
			viewHolder.period_suffix.setVisibility(View.GONE);
			viewHolder.status_flag.setVisibility(View.VISIBLE);
			viewHolder.periodTxt.setVisibility(View.GONE);
			
			viewHolder.period_prefix.setText(bean.getCreateTime()+"收到");
			viewHolder.coupon_name.setText(bean.getCouponName());
			viewHolder.coupon_price
			.setText("￥" + bean.getCouponAmount() + "元");
			// Status 0 and status 10 use the black border, and status 1 uses the red one, each
			// with its own flag icon. Any other status sets neither, so the row keeps the
			// background and icon of the row this view showed before.
			if(bean.getStatus() == 0){
				viewHolder.coupon_layout.setBackgroundResource(R.drawable.rect_shape_black);
				viewHolder.status_flag.setBackgroundResource(R.drawable.icon_cancel);
			}else if(bean.getStatus() == 10){
				viewHolder.coupon_layout.setBackgroundResource(R.drawable.rect_shape_black);
				viewHolder.status_flag.setBackgroundResource(R.drawable.icon_clearing);
			}else if(bean.getStatus() == 1){
				viewHolder.coupon_layout.setBackgroundResource(R.drawable.rect_shape_red);
				viewHolder.status_flag.setBackgroundResource(R.drawable.icon_unclearing);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a new row is inflated.
	 */
	static class ViewHolder {
		RelativeLayout coupon_layout;
		TextView coupon_price, period_suffix, coupon_name;
		TextView period_prefix;
		CountdownTextView periodTxt;
		ImageView maskImg, status_flag;
	}
}
