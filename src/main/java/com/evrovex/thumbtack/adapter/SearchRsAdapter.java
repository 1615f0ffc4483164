package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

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
		TextView contentTxt;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_text_layout, parent, false);
			contentTxt = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(contentTxt);
		} else {
			contentTxt = (TextView) convertView.getTag();
		}
		contentTxt.setText(dataList.get(position));
		return convertView;
	}
}
