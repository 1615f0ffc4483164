/*
 * Shows a fixed menu: row i shows the text names[i] and the icon imgs[i], with a divider under
 * every row except the last. setData must run before the list asks for a count, because names is
 * null until then, and imgs needs an entry for each name.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.utils.ViewHolder;

public class SelfAdapter extends BaseAdapter {

    private LayoutInflater inflater;// 动态布局映射
    private int[] imgs;
    private String[] names;

    public SelfAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(String[] names,int[] imgs) {
        this.imgs=imgs;
        this.names=names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so imgs must be at least as long.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; row data lives only in the two arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_self, viewGroup, false);
        }
        View view = ViewHolder.get(convertView, R.id.view);
        ImageView img = ViewHolder.get(convertView, R.id.img);
        TextView content = ViewHolder.get(convertView, R.id.content);
        View line = ViewHolder.get(convertView, R.id.line);

        // The element with id view is hidden on every row.
        view.setVisibility(View.GONE);

        // Example: with 3 names, rows 0 and 1 show the divider and row 2 hides it; both branches
        // are set so recycled views stay correct.
        if (position != names.length - 1)
            line.setVisibility(View.VISIBLE);
        else
            line.setVisibility(View.GONE);

        img.setImageResource(imgs[position]);
        content.setText(names[position]);// 显示内容

        return convertView;
    }

}
