/*
 * Shows settings-style rows, each with a title from names, an optional content text and an arrow
 * marking rows that can be edited. contents may be shorter than names, and missing entries show
 * blank. The flags in modifiable must be set through setType before any row is drawn. setType does
 * not redraw, so it should come before setData or a later refresh.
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

import java.util.ArrayList;

public class SelfCAdapter extends BaseAdapter {

    private LayoutInflater inflater;// 动态布局映射
    private ArrayList<String> contents;
    private ArrayList<String> names;
    /**
     * Null until setType; it needs a flag for every position of names, and a null Boolean entry
     * throws on unboxing.
     */
    private ArrayList<Boolean> modifiable;

    public SelfCAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Empty lists make getCount 0 until setData supplies data.
        names = new ArrayList<String>();
        contents = new ArrayList<String>();
    }

    public void setData(ArrayList<String> contents, ArrayList<String> names) {
        this.contents = contents;
        this.names = names;
        notifyDataSetChanged();
    }

    /**
     * Stores the flags without redrawing.
     */
    public void setType(ArrayList<Boolean> modifiable) {
        this.modifiable = modifiable;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_self_client, viewGroup, false);
        }
        TextView title = ViewHolder.get(convertView, R.id.title);
        TextView content = ViewHolder.get(convertView, R.id.content);
        ImageView arrow = ViewHolder.get(convertView, R.id.nextstup);
        View line = ViewHolder.get(convertView, R.id.line);

        title.setText(names.get(position));

        // A false flag hides the arrow and a true one shows it, so a recycled row never keeps
        // another row's arrow.
        if (!modifiable.get(position)) {
            arrow.setVisibility(View.GONE);
        } else {
            if (modifiable.get(position)) {
                arrow.setVisibility(View.VISIBLE);
            }
        }

        // Example: with 4 names and 2 contents, rows 2 and 3 show empty content instead of going
        // out of range.
        if (contents.size() > position)
            content.setText(contents.get(position));// 显示内容
        else
            content.setText("");

        // Only the last row drops its divider; a recycled former last-row view gets it back.
        if (position == names.size() - 1)
            line.setVisibility(View.GONE);
        else
            line.setVisibility(View.VISIBLE);

        return convertView;
    }

}
