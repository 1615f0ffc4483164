/*
 * Shows SurveyBean items as images, loading each from the item's hint value through the base
 * adapter's image loader, with a mark on selected items. Selection lives in each item's own
 * selected flag. setSelectItem either toggles an item in multi-choice mode or moves the single
 * selection, tracked by selIdx, and then rebinds. getSelectValue reads a value back.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.SurveyBean;

import java.util.List;

/**
 * 图片适配器
 *
 */

public class ImageAdapter extends ZhenaiBaseAdapter<SurveyBean> {

    /**
     * -1 means nothing has been selected yet in single-choice mode. For example, selecting 2 and
     * then 5 clears item 2 and sets item 5.
     */
    private int selIdx = -1;

    /**
     * False by default; changing the mode does not touch the items' selected flags.
     */
    private boolean isMultiChoice;

    public ImageAdapter(Context context, List<SurveyBean> dataList) {
        super(context, dataList);
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Looks up the two child views once per inflated view and keeps them in the view's tag for
        // reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_image, null);
            viewHolder.largeImg = (NetworkImageView) convertView.findViewById(R.id.large_img);
            viewHolder.selImg = (ImageView)convertView.findViewById(R.id.sel_img);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final SurveyBean item = dataList.get(position);
        // The item's hint value is used as the image URL.
        viewHolder.largeImg.setImageUrl(item.getHint_value(), getImageLoader());

        // Both paths set the mark, so a recycled view does not keep the previous item's mark.
        if (item.isSelected()) {
            //选中效果
        	viewHolder.selImg.setVisibility(View.VISIBLE);
        }else {
        	viewHolder.selImg.setVisibility(View.GONE);	
        }

        return convertView;
    }

    public boolean isMultiChoice() {
        return isMultiChoice;
    }

    public void setMultiChoice(boolean isMultiChoice) {
        this.isMultiChoice = isMultiChoice;
    }

    /**
     * 改变指定索引的条目为选中
     * @param pos 改变的条目索引
     */
    public void setSelectItem(int pos) {
        // In multi-choice mode the item's flag is flipped and selIdx is left unchanged.
        if (isMultiChoice) {
            dataList.get(pos).setSelected(!dataList.get(pos).isSelected() ? true : false);
        }else {
            if (selIdx != -1) {
                dataList.get(selIdx).setSelected(false);
            }
            this.selIdx = pos;
            dataList.get(pos).setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中的项的值
     * @return 单选时为指定项的值，多选时为空字符串
     */
    public String getSelectValue(int pos) {
        if (isMultiChoice) {
            String str = "";
            for (SurveyBean item : dataList) {
                if (item.isSelected()) {
                }
            }
            return str;
        }else {
            // In single-choice mode this returns the hint value at pos whether or not that item is
            // selected.
            return dataList.get(pos).getHint_value();
        }
    }

    static class ViewHolder {
        NetworkImageView largeImg;
        ImageView selImg;

    }
}
