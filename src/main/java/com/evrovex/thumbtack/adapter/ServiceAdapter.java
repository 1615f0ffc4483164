/*
 * Lists service names, one per row, reusing the self-info row layout with its title hidden so only
 * the value text shows. setData stores the list and refreshes, and the count is zero until a
 * non-null list is set.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.utils.ViewHolder;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceBean> services;
	private LayoutInflater inflater;

	public ServiceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ServiceBean> services) {
		this.services = services;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return services != null ? services.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No null check here; callers only ask for positions below getCount, which is zero while
		// services is null.
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_self_client, parent,
					false);
		}
		TextView title = ViewHolder.get(convertView, R.id.title);
		TextView content = ViewHolder.get(convertView, R.id.content);
		View line = ViewHolder.get(convertView, R.id.line);
		ServiceBean serviceBean = services.get(position);
		// The title is hidden on every row, so the service name in the content view is the only
		// visible text.
		title.setVisibility(View.GONE);
		// The last row drops its divider; every other row turns it back on, since a recycled view
		// may have been the last row before.
		if (services.size() == position + 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		content.setText(serviceBean.getServiceName());
		return convertView;
	}

}
