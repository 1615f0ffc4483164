/*
 * Feeds an expandable list with a single group whose children are the maps passed to setMap. Each
 * child shows its "text" entry as the title. It also reads "value" and a numeric "type": types 6
 * and 15 show an underlined blue preview label, and others show the value in normal text. A child
 * missing any of these entries is shown blank. The group row is only an inflated title layout.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

public class RequContentAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Each map is read for "text" and "value" as strings and "type" as a Double; the cast means an
	 * Integer stored under "type" throws a ClassCastException.
	 */
	private List<Map<String, Object>> mapList;
	
	public RequContentAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}



	public void setMap(List<Map<String, Object>> list) {
		this.mapList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group position is ignored because there is only one group, so children index the
		// list directly.
		return mapList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		Map<String, Object> map = mapList.get(childPosition);
		HoldView hold  ;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_requ_content, parent, false);
			hold = new HoldView();
			// xUtils fills the holder's @ViewInject fields from the inflated row.
			ViewUtils.inject(hold, convertView);
			convertView.setTag(hold);
		}else{
			hold = (HoldView) convertView.getTag();
		}
		
		// If any key is missing, the title and the content are cleared, so a recycled view shows
		// nothing of its previous item.
		if(!map.containsKey("text") || map.get("value")==null ||  !map.containsKey("type")){
			hold.item_title.setText("");
			hold.item_content.setText("");
		}
		else{
			hold.item_title.setText((String) map.get("text"));
			String item_content = (String) map.get("value");
			// Example: a type of 6.0 makes getImageReg true and shows the preview label, while 3.0
			// shows the value text.
			double type = (Double) map.get("type");
			if(getImageReg(type)){
				hold.item_content.setText("预览");
				hold.item_content.setTextColor(context.getResources().getColor(R.color.dark_blue));
				// setFlags replaces all paint flags with the underline alone; the other branch
				// replaces them with anti-aliasing only, which removes an underline left by a
				// recycled view.
				hold.item_content.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}
			else{
				hold.item_content.setText(item_content);
				hold.item_content.setTextColor(context.getResources().getColor(R.color.login_text));
				//去掉下划线
				hold.item_content.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Only 6 and 15 return true; the zero check gives the same false as the fallback.
	 */
	private boolean getImageReg(Double d){
		//图片的类型type，6和15
		if(d==0)
			return false;
		else if(d == 6 || d ==15)
			return true;
		else
			return false;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// No list yet means the group has no children.
		return mapList != null ? mapList.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return "";
	}

	@Override
	public int getGroupCount() {
		// Always one group, which is why getChild and getChildView ignore groupPosition.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_req_content_title, null) : convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, reported stable here.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class HoldView{
		@ViewInject(R.id.item_title)
		TextView item_title;
		@ViewInject(R.id.item_content)
		TextView item_content;
	}

}
