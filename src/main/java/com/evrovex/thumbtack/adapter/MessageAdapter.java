/*
 * Binds PushMsgBean items to item_message rows for the notification list. The adapter starts with
 * no list, which the base class reports as empty, and setBeans swaps in a new list and refreshes.
 * getView keeps a ViewHolder in each row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.utils.TimeUtil;

import java.util.List;

/**
 * 通知列表：每行显示推送消息的标题、内容、时间，未读（flag 为 0）的消息带新消息标记
 */
public class MessageAdapter extends ZhenaiBaseAdapter<PushMsgBean> {

	public MessageAdapter(Context context) {
		// It starts with no data: getCount returns 0 until setBeans supplies a list.
		super(context, null);
	}

	/**
	 * 替换消息列表并刷新
	 */
	public void setBeans(List<PushMsgBean> beans) {
		setDataList(beans);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, parent, false);
			viewHolder.titleTxt = (TextView) convertView
					.findViewById(R.id.msg_title);
			viewHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.msg_content);
			viewHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.msg_time);
			viewHolder.newTipImg = (ImageView) convertView
					.findViewById(R.id.msg_new_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PushMsgBean bean = dataList.get(position);
		viewHolder.titleTxt.setText(bean.getTitle());
		viewHolder.contentTxt.setText(bean.getContent());
		viewHolder.timeTxt.setText(TimeUtil.getDateTypeInfo(bean.getDatetime()));
		// 0 = 未读; PushMsgTabUtil.updateReadFlag sets 1 when the message is opened.
		if (bean.getFlag() == 0) {
			viewHolder.newTipImg.setVisibility(View.VISIBLE);
		} else {
			// GONE must be set explicitly because a recycled row may still carry the marker from
			// an unread message it showed before.
			viewHolder.newTipImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds a row's four views, looked up once per inflated row and reused whenever the row is
	 * recycled.
	 */
	static class ViewHolder {
		TextView titleTxt, contentTxt, timeTxt;
		ImageView newTipImg;
	}
}
