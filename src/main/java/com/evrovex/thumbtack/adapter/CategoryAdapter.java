/*
 * Maps CategoryBean items to single-text rows, each showing the category's name through the base
 * class's textRow, which reuses convertView.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.thumbtack.bean.CategoryBean;

import java.util.List;

/**
 * 行业大类列表：每行显示一个大类的名称
 */
public class CategoryAdapter extends ZhenaiBaseAdapter<CategoryBean> {

	public CategoryAdapter(Context context, List<CategoryBean> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return textRow(convertView, parent, dataList.get(position).getName());
	}
}
