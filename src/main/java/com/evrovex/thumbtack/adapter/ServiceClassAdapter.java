/*
 * Shows industry categories as tiles. For each industry it looks for a drawable named "industry_"
 * plus the id. When that drawable exists, the tile uses it with a matching "industry_txt_" image
 * and a rounded background whose fill color is picked by id. Otherwise the tile shows a generic
 * icon, the industry's name as text and a randomly chosen framed background. The minimum tile
 * height is half the parent's height less 8dp, and each tile's holder is cached in its view tag.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.IndustryBean;
import com.evrovex.thumbtack.utils.GetDrawableIdentifierUtil;
import com.evrovex.thumbtack.utils.RandomUtil;
import com.evrovex.thumbtack.utils.ShapeDrawableUtil;

import java.util.ArrayList;

public class ServiceClassAdapter extends BaseAdapter {

    private ArrayList<IndustryBean> mServiceList = new ArrayList<IndustryBean>();
    private Context mContext;

    public static final int APP_PAGE_SIZE = 6; // 6 items per page

    /**
     * The list is kept as passed and must not be null, since getCount reads its size.
     */
    public ServiceClassAdapter(Context context, ArrayList<IndustryBean> list, int page) {
        mContext = context;
        mServiceList = list;
    }

    public void setData(ArrayList<IndustryBean> list) {
        mServiceList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mServiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryBean bean = mServiceList.get(position);
        ViewHolder mServiceItem;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.service_class_item, parent, false);

            mServiceItem = new ViewHolder();
            mServiceItem.mIcon = (ImageView) convertView.findViewById(R.id.service_class_icon);
            mServiceItem.mTxtIcon = (ImageView) convertView.findViewById(R.id.service_title_icon);
            mServiceItem.mChineseTv = (TextView) convertView.findViewById(R.id.service_class_chinese);
            mServiceItem.mEnglishTv = (TextView) convertView.findViewById(R.id.service_class_english);
            mServiceItem.mLayout = (LinearLayout) convertView.findViewById(R.id.service_class_layout);
            convertView.setTag(mServiceItem);
        } else {
            mServiceItem = (ViewHolder) convertView.getTag();
        }

        // For id 43 the names are "industry_43" for the icon and "industry_txt_43" for the text
        // image.
        String resName = "industry_" + bean.getId();
        // Only the icon's presence is checked; the matching text image is then looked up by name
        // without a check.
        if (GetDrawableIdentifierUtil.isDrawableInResources(mContext, resName)) {
            mServiceItem.mTxtIcon.setVisibility(View.VISIBLE);
            mServiceItem.mChineseTv.setVisibility(View.GONE);
            mServiceItem.mIcon.setImageResource(GetDrawableIdentifierUtil.getDrawableIdByName(mContext, resName));

            mServiceItem.mTxtIcon.setImageResource(
                    GetDrawableIdentifierUtil.getDrawableIdByName(mContext, "industry_txt_" + bean.getId()));
            // The id is turned into a string here and parsed back to an int in
            // getBackgroundDrawable.
            mServiceItem.mLayout.setBackgroundDrawable(getBackgroundDrawable(bean.getId() + ""));

        } else {
            mServiceItem.mTxtIcon.setVisibility(View.GONE);
            mServiceItem.mChineseTv.setVisibility(View.VISIBLE);
            mServiceItem.mIcon.setImageResource(R.drawable.industry_44);
            mServiceItem.mChineseTv.setText(bean.getName());
            // A new random frame is drawn on each bind, so the same tile may change its frame when
            // it is rebound.
            mServiceItem.mLayout.setBackgroundResource(getBackgroundDrawableRes());
        }

        // With a parent 800px high at density 2, the minimum height is (800 - 16) / 2 = 392px, so
        // two rows of tiles fill the parent.
        mServiceItem.mLayout.setMinimumHeight((parent.getHeight() - dip2px(mContext, 8)) / 2);
        return convertView;
    }

    public int getBackgroundDrawableRes() {
        int[] resIds = {R.drawable.server_class_frame_box_1, R.drawable.server_class_frame_box_2, R.drawable.server_class_frame_box_3, R.drawable.server_class_frame_box_4, R.drawable.server_class_frame_box_5, R.drawable.server_class_frame_box_6};
        // RandomUtil must return an index from 0 to 5 for this array read to succeed.
        int idx = RandomUtil.getRandomInt(resIds.length);
        return resIds[idx];
    }

    public Drawable getBackgroundDrawable(String industryIdStr) {
        // Throws NumberFormatException if the string is not a whole number.
        int industryId = Integer.parseInt(industryIdStr);
        int red = 0;
        int green = 0;
        int blue = 0;

        // An id not listed here keeps red, green and blue at 0, which gives an opaque black fill;
        // id 5 gives argb(255, 146, 206, 106).
        switch (industryId) {
            case 5:
                red = 146;
                green = 206;
                blue = 106;
                break;
            case 43:
                red = 253;
                green = 128;
                blue = 126;
                break;
            case 41:
                red = 88;
                green = 181;
                blue = 225;
                break;
            case 44:
                red = 215;
                green = 118;
                blue = 94;
                break;
            case 53:
                red = 108;
                green = 191;
                blue = 165;
                break;
            case 55:
                red = 192;
                green = 102;
                blue = 164;
                break;
            case 56:
                red = 250;
                green = 101;
                blue = 103;
                break;
            case 57:
                red = 60;
                green = 140;
                blue = 215;
                break;
            case 58:
                red = 190;
                green = 158;
                blue = 205;
                break;
            case 59:
                red = 253;
                green = 200;
                blue = 84;
                break;
            case 42:
                red = 102;
                green = 204;
                blue = 204;
                break;
            case 45:
                red = 249;
                green = 118;
                blue = 74;
                break;
            case 46:
                red = 250;
                green = 172;
                blue = 44;
                break;
            case 48:
                red = 193;
                green = 146;
                blue = 57;
                break;
            case 49:
                red = 113;
                green = 175;
                blue = 66;
                break;
            case 50:
                red = 181;
                green = 181;
                blue = 255;
                break;
            case 51:
                red = 153;
                green = 153;
                blue = 255;
                break;
            case 52:
                red = 255;
                green = 153;
                blue = 0;
                break;
        }

        int fillColor = Color.argb(255, red, green, blue);
        // A stroke color of 0 is fully transparent, so the 1-wide stroke draws no visible border.
        int strokeColor = 0; // No stroke
        int strokeWidth = 1;
        float roundRadius = 5;

        return ShapeDrawableUtil.getShapeDrawable(fillColor, strokeColor, strokeWidth, roundRadius);
    }

    /*
  * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
  */
    public static int dip2px(Context context, float dpValue) {
        // density is the screen's pixels-per-dp factor, for example 1.5 or 2.
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 3dp at density 1.5 is 4.5
        // + 0.5 = 5px rather than 4px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Filled once per inflated tile and read back from the view tag on reuse.
     */
    private class ViewHolder {
        private ImageView mIcon;
        private ImageView mTxtIcon;
        private TextView mChineseTv;
        private TextView mEnglishTv;
        private LinearLayout mLayout;
    }
}
