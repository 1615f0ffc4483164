/*
 * Maps CollectionBean items to single-text rows for the collection screen, each built through
 * textRow.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.thumbtack.bean.CollectionBean;

import java.util.List;

/**
 * 我的收藏列表：每行显示服务商的名称和服务名称
 */
public class CollectionAdapter extends ZhenaiBaseAdapter<CollectionBean> {

	public CollectionAdapter(Context context, List<CollectionBean> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionBean bean = dataList.get(position);
		// Example: spName "A" and serviceName "B" give "A  B", with two spaces; String.format
		// prints a null field as "null".
		return textRow(convertView, parent, String.format("%s  %s", bean.getSpName(), bean.getServiceName()));
	}
}
