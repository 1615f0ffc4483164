/*
 * Lists every title/value pair of a single demand, one pair per row. setMap takes the pairs from a
 * DemandBean and rebinds; pairs of type 6 or 15 show an underlined "预览" text in dark blue instead
 * of their value, while all other pairs show their value in the normal text colour.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.DemandBean;
import com.evrovex.thumbtack.bean.DemandKeyValuePair;
import com.evrovex.thumbtack.utils.ViewHolder;

import java.util.List;

public class DemandDetailsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DemandKeyValuePair> map;


    public DemandDetailsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null bean is ignored, so the previous pairs stay shown. The bean's own list is referenced,
     * not copied.
     */
    public void setMap(DemandBean bean) {
        if (bean != null) {
            this.map = bean.getMap();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return map != null ? map.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return map.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_demand_details, parent, false);
        }

        TextView item_title = ViewHolder.get(convertView, R.id.item_title);
        TextView item_content = ViewHolder.get(convertView, R.id.item_content); // 图片为预览

        item_title.setText(map.get(position).getText());
        // The paint flags are set on both paths because setFlags replaces them all:
        // ANTI_ALIAS_FLAG on the plain path removes an underline left on a recycled view.
        if (getImageReg(map.get(position))) {
            item_content.setText("预览");
            item_content.setTextColor(context.getResources().getColor(R.color.dark_blue));
            item_content.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            item_content.setText(map.get(position).getValue());
            item_content.setTextColor(context.getResources().getColor(R.color.login_text));
            item_content.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        return convertView;
    }

    /**
     * True only for types 6 and 15; a null pair gives false.
     */
    private boolean getImageReg(DemandKeyValuePair d) {
        if (d != null) {
            if (d.getType() == 6 || d.getType() == 15) {
                return true;
            } else
                return false;
        }
        return false;
    }
}
