/*
 * Maps a list of plain strings to single-text rows through textRow; each row shows the string at
 * its position unchanged.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 搜索结果列表：每行显示一个字符串（搜索建议的关键字，或行业名称）
 */
public class SearchRsAdapter extends ZhenaiBaseAdapter<String> {

	public SearchRsAdapter(Context context, List<String> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return textRow(convertView, parent, dataList.get(position));
	}
}
