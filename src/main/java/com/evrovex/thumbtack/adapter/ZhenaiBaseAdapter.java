package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.cache.ImageCacheManager;

import java.util.List;

/**
 * Base of the list adapters: holds the context, an inflater and the data list. The list is the
 * caller's own reference (not a copy), so a caller may change it in place and then call
 * notifyDataSetChanged; subclasses only implement getView.
 */
public abstract class ZhenaiBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> dataList;

	public ZhenaiBaseAdapter(Context context, List<T> dataList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	/**
	 * 替换数据并刷新列表
	 */
	public void setDataList(List<T> dataList) {
		// Replaces the reference, so the old list is no longer read.
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list (before data arrives) shows an empty list.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		// Called only for positions below getCount, so the list is non-null here.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the data changes.
		return position;
	}

	/**
	 * A row of list_item_text_layout showing text, reusing convertView.
	 */
	protected View textRow(View convertView, ViewGroup parent, String text) {
		// A reused row already has this layout; only its text is set.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_text_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.content_tv)).setText(text);
		return convertView;
	}

	/**
	 * Returns the loader shared through the ImageCacheManager singleton.
	 */
	public ImageLoader getImageLoader() {
		return ImageCacheManager.getInstance().getImageLoader();
	}
}
