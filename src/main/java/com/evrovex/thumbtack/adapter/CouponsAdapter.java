/*
 * Uses CouponAdapter in type 0 mode for a fixed list supplied at construction.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;

import com.evrovex.thumbtack.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布需求时可选的优惠券列表：CouponAdapter 的优惠券（type 0）行，按传入列表的顺序一一显示
 */
public class CouponsAdapter extends CouponAdapter {

	public CouponsAdapter(Context context, List<CouponBean> dataList) {
		super(context, 0);
		// setData takes an ArrayList, so any other List is copied into a new one, while an
		// ArrayList is passed on as it is.
		setData(dataList instanceof ArrayList ? (ArrayList<CouponBean>) dataList
				: new ArrayList<CouponBean>(dataList));
	}
}
