/*
 * Binds three parallel lists (row titles, row values and a per-row highlight flag) into list rows,
 * one row per title. setData swaps in all three and refreshes, and getView reads them by position.
 * Because getView reuses recycled rows, each branch resets every visibility and color it touches.
 * The row titled "企业LOGO" shows the logo of the current account's first service instead of its
 * value text. special must hold at least as many entries as names, while contents may be shorter.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.StringUtils;
import com.evrovex.thumbtack.utils.ViewHolder;

import java.util.ArrayList;

public class SelfInfoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> contents;
	private ArrayList<String> names;
	/**
	 * One flag per title; true paints that row's value in dark blue.
	 */
	private ArrayList<Boolean> special;// 表示是否为特殊颜色
	private LayoutInflater inflater;

	public SelfInfoAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		names = new ArrayList<>();
		contents = new ArrayList<>();
		special = new ArrayList<>();
	}

	/**
	 * The lists are kept as passed, not copied, and the row count follows names alone.
	 */
	public void setData(ArrayList<String> contents, ArrayList<String> names,
			ArrayList<Boolean> special) {
		this.contents = contents;
		this.names = names;
		this.special = special;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views come from the ViewHolder helper, which looks them up on the row, so no
		// holder object is built here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_self_client, parent,
					false);
		}
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView content = ViewHolder.get(convertView, R.id.content);
		ImageView nextstup = ViewHolder.get(convertView, R.id.nextstup);
		View line = ViewHolder.get(convertView, R.id.line);

		LinearLayout logoLayout = ViewHolder.get(convertView, R.id.company_logo_layout);  // 企业logo layout
		NetworkImageView logo = ViewHolder.get(convertView, R.id.company_logo);  // 企业logo ImageView

		title.setText(names.get(position));
		nextstup.setVisibility(View.GONE); // 去除尖头图片

		// The logo row is picked by its exact title text, not by its position.
		if (names.get(position).equals("企业LOGO")) { // 企业logo加载
			logoLayout.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);

			// Requires the account to have at least one service, since the logo always comes from
			// the service at index 0.
			String url = LekuAccountManager.getInstace().getAccount().getServices().get(0).getCompanyLogo();

			// Placeholder and error images are set before any load, so a slow or failed download
			// still shows the launcher icon.
			logo.setDefaultImageResId(R.drawable.ic_launcher);
			logo.setErrorImageResId(R.drawable.ic_launcher);
			logo.setBackgroundResource(R.drawable.ic_launcher);

			if (!StringUtils.isEmpty(url)) {
				logo.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
			} else {
				logo.setImageResource(R.drawable.ic_launcher);
			}

		} else {
			logoLayout.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			// Positions past the end of contents show blank text; with 5 names and 3 contents,
			// rows 3 and 4 stay empty.
			if (contents.size() <=  position) {
				content.setText("");
			} else {
				content.setText(contents.get(position));
			}
		}

		// A normal row gets the layout's own text color back, since the view may be recycled.
		if (special.get(position)) {
			content.setTextColor(context.getResources().getColor(
					R.color.dark_blue));
		} else {
			content.setTextColor(0xff666666);
		}
		if (position == names.size() - 1) {
			line.setVisibility(View.GONE);// 除去最下面一条线
		} else {
			// Restored for every other row because a recycled view may have been the last row
			// before.
			line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
