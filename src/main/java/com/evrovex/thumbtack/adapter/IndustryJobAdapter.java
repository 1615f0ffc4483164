/*
 * Maps IndustryJobBean items to single-text rows, one job name each, using the base adapter's
 * textRow to reuse recycled rows.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.thumbtack.bean.IndustryJobBean;

import java.util.List;

/**
 * 行业下的具体工作列表：每行显示一个工作的名称
 */
public class IndustryJobAdapter extends ZhenaiBaseAdapter<IndustryJobBean> {

	public IndustryJobAdapter(Context context, List<IndustryJobBean> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return textRow(convertView, parent, dataList.get(position).getName());
	}
}
