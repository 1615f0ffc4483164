/*
 * Shows credit point records, each with a type label, a remark, a date and a point amount, and
 * filters them in place by type. On first use, sortData saves a snapshot of the full list in
 * dataListCopy. It then rebuilds dataList from that snapshot for the chosen type, or restores
 * every record for type 0. initSortType drops the snapshot, so the next filter captures the
 * current data.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.CreditPointBean;

import java.util.ArrayList;
import java.util.List;

public class CreditPointAdapter extends ZhenaiBaseAdapter<CreditPointBean> {
	/**
	 * The filter that is currently applied; 0 means all records, so a first call to sortData(0)
	 * returns without doing anything.
	 */
	private int sortType = 0;
	/**
	 * Holds the same bean objects as dataList, not copies of them, and is filled only while it is
	 * empty.
	 */
	private List<CreditPointBean> dataListCopy = new ArrayList<CreditPointBean>();

	public CreditPointAdapter(Context context, List<CreditPointBean> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_credit_point, null);
			viewHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.item_content);
			viewHolder.dateTxt = (TextView) convertView
					.findViewById(R.id.item_content_botm);
			viewHolder.statusTxt = (TextView) convertView
					.findViewById(R.id.item_right_top);
			viewHolder.pointTxt = (TextView) convertView
					.findViewById(R.id.item_right_bottom);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CreditPointBean bean = dataList.get(position);
		int type = bean.getType();
		int point = bean.getPoint();
		// Types 1 to 5 map to fixed label strings. Any other type sets no label, so the row keeps
		// the text from the record this view showed before.
		if (type == 1) {
			viewHolder.statusTxt
					.setText(context.getString(R.string.credit_point_recharge));
		} else if (type == 2) {
			viewHolder.statusTxt.setText(context
					.getString(R.string.credit_point_pay));
		} else if (type == 3) {
			viewHolder.statusTxt
					.setText(context.getString(R.string.credit_point_withdraw));
		} else if (type == 4) {
			viewHolder.statusTxt.setText(context
					.getString(R.string.credit_point_balance));
		} else if (type == 5) {
			viewHolder.statusTxt.setText(context
					.getString(R.string.credit_point_return));
		}
		viewHolder.contentTxt.setText(bean.getRemark());
		viewHolder.dateTxt.setText(bean.getCreateTime());
		viewHolder.pointTxt
				.setText(point + context.getString(R.string.credit_point));
		return convertView;
	}

	/**
	 * For example, with types [1, 2, 1], sortData(1) snapshots all three beans and leaves only the
	 * two of type 1; sortData(0) then restores all three. After the data is replaced, call
	 * initSortType, or later filters will keep using the old snapshot.
	 */
	public void sortData(int type) {
		if (sortType == type) {
			return;
		}
		// 拷贝一份数据集,以备恢复到全部
		if (dataListCopy.isEmpty()) {
			for (CreditPointBean bean : dataList) {
				dataListCopy.add(bean);
			}
		}

		if (type != 0) {
			dataList.clear();
			for (CreditPointBean bean : dataListCopy) {
				if (bean.getType() == type) {
					dataList.add(bean);
				}
			}
			notifyDataSetChanged();
		} else {
			dataList.clear();
			dataList.addAll(dataListCopy);
			notifyDataSetChanged();
		}
		sortType = type;
	}

	// 将分类重新置为全部并清空拷贝数据集
	public void initSortType() {
		sortType = 0;
		dataListCopy.clear();
	}

	static class ViewHolder {
		TextView contentTxt, dateTxt, statusTxt, pointTxt;
	}
}
