/*
 * Shows a single-choice city list. Each row shows the city's display name, and the selected city
 * also shows a tick image. The index of the selected city is kept in selectPos, so setSelectedPos
 * can clear the previous bean's flag before it flags the new one and redraws the list.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.CityBean;

import java.util.List;

public class CityAdapter extends ZhenaiBaseAdapter<CityBean> {
	/**
	 * -1 means no selection is known yet. It is set by setSelectedPos, or by getView when it binds
	 * a bean that is already flagged as selected.
	 */
	private int selectPos = -1;

	public CityAdapter(Context context, List<CityBean> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_city_sel, null);
			viewHolder.cityTxt = (TextView) convertView
					.findViewById(R.id.item_txt);
			viewHolder.selectedImg = (ImageView) convertView
					.findViewById(R.id.item_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CityBean bean = dataList.get(position);
		viewHolder.cityTxt.setText(bean.getDisplayName());
		if (bean.isSelected()) {
			viewHolder.selectedImg.setVisibility(View.VISIBLE);
			setSelectPosValue(position);
		} else {
			viewHolder.selectedImg.setVisibility(View.GONE);
		}
		return convertView;
	}	

	/**
	 * For example, with selectPos at 2, setSelectedPos(5) unflags item 2, flags item 5 and stores
	 * 5. pos must be a valid index into dataList.
	 */
	public void setSelectedPos(int pos) {
		if (selectPos != -1) {
			dataList.get(selectPos).setSelected(false);
		}
		dataList.get(pos).setSelected(true);
		selectPos = pos;
		notifyDataSetChanged();
	}

	private void setSelectPosValue(int pos) {
		selectPos = pos;
	}
	
	static class ViewHolder {
		TextView cityTxt;
		ImageView selectedImg;
	}
}
