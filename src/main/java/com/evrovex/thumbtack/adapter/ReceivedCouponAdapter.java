/*
 * Shows a summary header followed by one row per received coupon. Row 0 shows the selected month
 * and the unsettled and settled totals, and tapping the month asks the owning fragment to show its
 * month menu. Every later position p shows lists[p - 1], with its background and status icon
 * chosen by the coupon's status. Two view types keep header and coupon rows from being recycled
 * into each other. setRData, setMonth and setAll_price each store their value and redraw the list.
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
import com.evrovex.thumbtack.bean.ReceiptCoupon;
import com.evrovex.thumbtack.fragment.ReceivedCouponFragement;
import com.evrovex.thumbtack.utils.ViewHolder;
import com.evrovex.thumbtack.widget.CountdownTextView;

import java.util.ArrayList;

public class ReceivedCouponAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ReceiptCoupon> lists;

	/**
	 * Receives the month-label taps from the header row.
	 */
	private ReceivedCouponFragement fragement;

	/**
	 * Header totals, appended directly to the currency sign: 12.5f shows as "￥12.5" and 10f as
	 * "￥10.0".
	 */
	private float allUnsettlePrice;
	private float allSettledPrice;

	private String month;

	public ReceivedCouponAdapter(Context context,
			ReceivedCouponFragement fragement, String month) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.month = month;
		this.fragement = fragement;
	}

	public void setRData(ArrayList<ReceiptCoupon> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	public void setMonth(String month) {
		this.month = month;
		notifyDataSetChanged();
	}

	public void setAll_price(float allUnsettlePrice, float allSettledPrice) {
		this.allUnsettlePrice = allUnsettlePrice;
		this.allSettledPrice = allSettledPrice;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra slot for the header; with no list set, only the header is shown and the count
		// is 1.
		return lists != null ? lists.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// The header has no item and returns null; the coupon at lists index i sits at position i
		// + 1.
		return position != 0 ? lists.get(position - 1) : null;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header, 1 a coupon row; values must stay below getViewTypeCount so the
		// list recycles each view only into its own kind.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.head_coupon_view, null);
			}
			TextView math_select = ViewHolder
					.get(convertView, R.id.math_select);
			TextView all_unsettle_price = ViewHolder.get(convertView,
					R.id.all_unsettle_price);
			TextView all_settled_price = ViewHolder.get(convertView,
					R.id.all_settled_price);

			math_select.setText(month);
			all_unsettle_price.setText("￥" + allUnsettlePrice);
			all_settled_price.setText("￥" + allSettledPrice);
			// Set on every bind so the header's month label always forwards the tap to the current
			// fragment.
			math_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fragement.showSortMonthMenu(v);
				}
			});
		} else {
			// Reuses CouponAdapter's holder class; its fields are filled here from item_coupon's
			// views.
			CouponAdapter.ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new CouponAdapter.ViewHolder();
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
				viewHolder = (CouponAdapter.ViewHolder) convertView.getTag();
			}

			ReceiptCoupon bean = lists.get(position - 1);

			// Visibility of each toggled view is set on every bind, so a recycled row does not
			// keep another coupon's mask, suffix or countdown.
			viewHolder.maskImg.setVisibility(View.GONE);
			viewHolder.period_suffix.setVisibility(View.GONE);
			viewHolder.status_flag.setVisibility(View.VISIBLE);
			viewHolder.periodTxt.setVisibility(View.GONE);

			// Shows the coupon's create time followed by a received label.
			viewHolder.period_prefix.setText(bean.getCreateTime() + "收到");
			viewHolder.coupon_name.setText(bean.getCouponName());
			viewHolder.coupon_price.setText("￥" + bean.getCouponAmount() + "元");

			// Status 0 and 10 share the black background with different icons, and 1 uses the red
			// one. Any other status sets neither, leaving the view's current background and icon.
			if (bean.getStatus() == 0) {
				viewHolder.coupon_layout
						.setBackgroundResource(R.drawable.rect_shape_black);
				viewHolder.status_flag.setBackgroundResource(R.drawable.icon_cancel);
			} else if (bean.getStatus() == 10) {
				viewHolder.coupon_layout
						.setBackgroundResource(R.drawable.rect_shape_black);
				viewHolder.status_flag
						.setBackgroundResource(R.drawable.icon_clearing);
			} else if (bean.getStatus() == 1) {
				viewHolder.coupon_layout
						.setBackgroundResource(R.drawable.rect_shape_red);
				viewHolder.status_flag
						.setBackgroundResource(R.drawable.icon_unclearing);
			}
		}
		return convertView;
	}

}
