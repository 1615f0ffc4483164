/*
 * Shows the bids that service providers placed on one requirement, one row per bid. setData
 * replaces the bid list and stores the requirement's status. getView combines that status with
 * each bid's own status to pick the name color and whether the status icon shows. Each row's
 * holder is built once, kept in the view tag and rebound on reuse, so every visibility and text
 * set here is reset for recycled rows. The rating comes from a "level-count" grade string, and a
 * price of 0 shows the negotiable text instead of a number.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.ServerBidBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.widget.NetworkCircleImageView;
import com.evrovex.thumbtack.widget.RatingView;

import java.util.ArrayList;

/**
 * 服务者竞标的adapter
 */
public class ServerBidAdapter extends BaseAdapter  {
    /**
     * Starts empty so getCount is valid before setData is called.
     */
    private ArrayList<ServerBidBean> list = new ArrayList<ServerBidBean>();
    private Context mContext;
    /**
     * Only the value 1 is treated differently by getView; every other value lets the bid's own
     * status decide.
     */
    private int requirementStatus;//需求的状态

    public ServerBidAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept as passed and must not be null, since getCount reads its size.
     */
    public void setData(ArrayList<ServerBidBean> list, int requirementStatus) {
        this.list = list;
        this.requirementStatus = requirementStatus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        final ServerBidBean bean = list.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_server_bid, null);
            holder = new ViewHolder();
            holder.mHeadImg = (NetworkCircleImageView) convertView.findViewById(R.id.server_head_img);
            holder.mStatusIv = (ImageView) convertView.findViewById(R.id.requirement_state_img);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.server_name);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.service_price);
            holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.line);
            holder.mRatingView = (RatingView) convertView.findViewById(R.id.rating);
            holder.mRemarkTv = (TextView) convertView.findViewById(R.id.bid_remarks);
            holder.mRemarkLayout = (LinearLayout) convertView.findViewById(R.id.remark_layout);
            holder.mServerBidLayout = (LinearLayout) convertView.findViewById(R.id.server_bid_layout);

            // The holder is stored in the tag so a reused row skips the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!TextUtils.isEmpty(bean.getGrade())) {
            // A grade of "2-4" splits into level "2" and count "4", giving the level_2 background
            // with rating 4; the part after the dash must be a whole number or Integer.valueOf
            // throws.
            String[] grade = bean.getGrade().split("-");
            // A non-empty grade without a dash shows the default, as an empty one does.
            if (grade.length > 1) {
                if (grade[0].equals("1")) {
                    holder.mRatingView.setChildBg(R.drawable.level_1);
                    holder.mRatingView.setRating(Integer.valueOf(grade[1]));
                } else if (grade[0].equals("2")) {
                    holder.mRatingView.setChildBg(R.drawable.level_2);
                    holder.mRatingView.setRating(Integer.valueOf(grade[1]));
                } else if (grade[0].equals("3")) {
                    holder.mRatingView.setChildBg(R.drawable.level_3);
                    holder.mRatingView.setRating(Integer.valueOf(grade[1]));
                } else {
                    // A level other than 1, 2 or 3, such as "7-3", ignores the count and shows the
                    // default icon with rating 5.
                    holder.mRatingView.setChildBg(R.drawable.icon_masonry_n);
                    holder.mRatingView.setRating(5);
                }
            } else {
                holder.mRatingView.setChildBg(R.drawable.icon_masonry_n);
                holder.mRatingView.setRating(5);
            }
        }else {
            // A null or empty grade gets the same default as an unknown level: the default icon
            // with rating 5.
            holder.mRatingView.setChildBg(R.drawable.icon_masonry_n);
            holder.mRatingView.setRating(5);
        }

        holder.mNameTv.setText(bean.getServiceName());

        // Made visible first so that a row hidden for an earlier bid without a remark shows again
        // when this bid has one.
        holder.mRemarkLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(bean.getPriceRemark())) {
            holder.mRemarkLayout.setVisibility(View.GONE);
        } else {
            holder.mRemarkTv.setText(bean.getPriceRemark());
        }

        String url = list.get(position).getHeadPic();
        // An empty picture URL still goes through the loader with a fixed fallback address, so the
        // recycled view does not keep the previous bidder's URL.
        if (TextUtils.isEmpty(url)){
            holder.mHeadImg.setImageUrl("http://www.zhenai.png", getImageLoader());
        }else {
            holder.mHeadImg.setImageUrl(url, getImageLoader());
        }

        // The divider is shown, then hidden only for the last row; with 3 bids that is position 2.
        holder.mLinearLayout.setVisibility(View.VISIBLE);
        if (position == list.size() - 1) {
            holder.mLinearLayout.setVisibility(View.GONE);
        }

        // The status icon is hidden by default and is shown only for bid status 40 or 200, and
        // only when requirementStatus is not 1.
        holder.mStatusIv.setVisibility(View.GONE);
        // When requirementStatus is 1 every name is gray whatever the bid status; otherwise status
        // 30 is gray and every other status has the normal color.
        if (requirementStatus != 1) {
            if (list.get(position).getStatus() == 40 || list.get(position).getStatus() == 200) {
                holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.login_text));
                holder.mStatusIv.setVisibility(View.VISIBLE);
            } else if (list.get(position).getStatus() == 30) {
                holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
            } else {
                holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.login_text));
            }
        } else {
            holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
        }

        // Only an exact 0 gets the negotiable text; any other price appears after the currency
        // sign and a space, as String.valueOf renders it.
        if (0 == bean.getPrice()) {
            holder.mPriceTv.setText("面议");
        } else {
            holder.mPriceTv.setText(String.format("￥ %s", String.valueOf(bean.getPrice())));
        }

        return convertView;
    }

    /**
     * Every head picture shares the image loader held by the singleton cache manager.
     */
    public ImageLoader getImageLoader() {
        return ImageCacheManager.getInstance().getImageLoader();
    }

    /**
     * Its fields are filled once, when a row is inflated, and read back from the view tag on
     * reuse.
     */
    public class ViewHolder {
        private NetworkCircleImageView mHeadImg;
        private ImageView mStatusIv;
        private TextView mNameTv;
        private LinearLayout mServerBidLayout;
        private RatingView mRatingView;
        private TextView mPriceTv;
        private TextView mRemarkTv;
        private LinearLayout mRemarkLayout;
        private LinearLayout mLinearLayout;
    }

}
