/*
 * Binds user comments to list rows: a star rating, an avatar, a phone, a formatted time, the
 * comment text and a block that can hold up to three comment images. Rows are recycled through a
 * ViewHolder kept in the view's tag, so each bind must reset every visibility, padding and URL it
 * uses. The avatar and comment images all load through the inherited getImageLoader.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.CommentBean;
import com.evrovex.thumbtack.utils.TimeUtil;
import com.evrovex.thumbtack.widget.NetworkCircleImageView;

import java.util.List;

public class CommentAdapter extends ZhenaiBaseAdapter<CommentBean> implements
		View.OnClickListener {

	public CommentAdapter(Context context, List<CommentBean> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_comment, null);
			viewHolder.headImg = (NetworkCircleImageView) convertView
					.findViewById(R.id.head_img);
			viewHolder.phoneTxt = (TextView) convertView
					.findViewById(R.id.phone_txt);
			viewHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.time_txt);
			viewHolder.commentTxt = (TextView) convertView
					.findViewById(R.id.comment_txt);
			viewHolder.imgBlock = convertView.findViewById(R.id.img_block);
			viewHolder.commtImgOne = (NetworkImageView) convertView
					.findViewById(R.id.commt_img_1);
			viewHolder.commtImgTwo = (NetworkImageView) convertView
					.findViewById(R.id.commt_img_2);
			viewHolder.commtImgThree = (NetworkImageView) convertView
					.findViewById(R.id.commt_img_3);
			viewHolder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rating_bar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = dataList.get(position);
		// intValue truncates the grade to a whole number before it is shown, so a grade of 4.5
		// draws 4 stars.
		viewHolder.ratingBar.setRating(bean.getGrade().intValue());

		String url = bean.getEvalUserImg();
		// An empty or null avatar URL falls back to a fixed URL. This way the recycled view always
		// gets a new URL rather than keeping the avatar of the row it showed before.
		if (TextUtils.isEmpty(url)) {
			viewHolder.headImg.setImageUrl("http://www.placeholder.example",
					getImageLoader());
		} else {
			viewHolder.headImg.setImageUrl(url, getImageLoader());
		}
		viewHolder.phoneTxt.setText(bean.getEvalUserPhone());
		viewHolder.timeTxt.setText(TimeUtil.getDateType(bean.getCreateTime()));
		viewHolder.commentTxt.setText(bean.getComment());
		// All three image views share this adapter as their click listener. Each image that is
		// shown below also gets the row position as its tag.
		viewHolder.commtImgOne.setOnClickListener(this);
		viewHolder.commtImgTwo.setOnClickListener(this);
		viewHolder.commtImgThree.setOnClickListener(this);
		String[] images = null;

		int len = 0;
		if (null != images) {
			len = images.length;
		}
		// When there are images, the block is shown and the comment text gets 10 px of bottom
		// padding above it. The count decides how many image views are visible: 1 shows only the
		// first, 2 shows the first two and hides the third, and any larger count shows the first
		// three.
		if (len > 0) {
			viewHolder.imgBlock.setVisibility(View.VISIBLE);
			viewHolder.commentTxt.setPadding(0, 10, 0, 10);
			if (len == 1) {
				viewHolder.commtImgOne.setVisibility(View.VISIBLE);
				viewHolder.commtImgTwo.setVisibility(View.GONE);
				viewHolder.commtImgThree.setVisibility(View.GONE);
				viewHolder.commtImgOne.setImageUrl(images[0], getImageLoader());
				viewHolder.commtImgOne.setTag(position);
			} else if (len == 2) {
				viewHolder.commtImgOne.setVisibility(View.VISIBLE);
				viewHolder.commtImgTwo.setVisibility(View.VISIBLE);
				viewHolder.commtImgThree.setVisibility(View.GONE);
				viewHolder.commtImgOne.setImageUrl(images[0], getImageLoader());
				viewHolder.commtImgTwo.setImageUrl(images[1], getImageLoader());
				viewHolder.commtImgOne.setTag(position);
				viewHolder.commtImgTwo.setTag(position);
			} else {
				viewHolder.commtImgOne.setVisibility(View.VISIBLE);
				viewHolder.commtImgTwo.setVisibility(View.VISIBLE);
				viewHolder.commtImgThree.setVisibility(View.VISIBLE);
				viewHolder.commtImgOne.setImageUrl(images[0], getImageLoader());
				viewHolder.commtImgTwo.setImageUrl(images[1], getImageLoader());
				viewHolder.commtImgThree.setImageUrl(images[2],
						getImageLoader());
				viewHolder.commtImgOne.setTag(position);
				viewHolder.commtImgTwo.setTag(position);
				viewHolder.commtImgThree.setTag(position);
			}
		} else {
			// With no images, the block is hidden and the bottom padding drops to 0. This undoes
			// the 10 px set when this recycled view last showed a comment with images.
			viewHolder.imgBlock.setVisibility(View.GONE);
			viewHolder.commentTxt.setPadding(0, 10, 0, 0);

		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	public void showPhotos(String[] photos) {
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a new row is inflated.
	 */
	static class ViewHolder {
		RatingBar ratingBar;
		NetworkCircleImageView headImg;
		TextView phoneTxt, timeTxt, commentTxt;
		NetworkImageView commtImgOne, commtImgTwo, commtImgThree;
		View imgBlock;
	}
}
