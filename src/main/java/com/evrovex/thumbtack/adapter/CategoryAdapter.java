package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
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
		TextView nameTxt;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_text_layout, parent, false);
			nameTxt = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(nameTxt);
		} else {
			nameTxt = (TextView) convertView.getTag();
		}
		nameTxt.setText(dataList.get(position).getName());
		return convertView;
	}
}
