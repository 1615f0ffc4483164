/*
 * Lists requirements with title, creation time, a category image loaded asynchronously by job id,
 * a status icon, a coupon marker and a new-activity dot. The dot is shown when the local
 * push-message table holds any new-bid or new-question entries for this requirement and the
 * current account. Those two table lookups run on every bind, so the dot follows the table's
 * current contents whenever a row is redrawn. setData stores the caller's list and redraws.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.RequirementBean;
import com.evrovex.thumbtack.constant.PushMsgType;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.utils.AsynLoadImageUtil;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import java.util.ArrayList;
import java.util.List;

public class RequirementAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is 0 before setData.
     */
    private ArrayList<RequirementBean> array = new ArrayList<RequirementBean>();

    private Context context;

    public RequirementAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setData(ArrayList<RequirementBean> array) {
        this.array = array;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RequirementBean bean = array.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflates a new row only when nothing is offered for reuse, caching its views in the
            // tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_requirement, null);
            holder = new ViewHolder();
            holder.mStateIv = (ImageView) convertView.findViewById(R.id.requirement_state_img);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.server_class_img);
            holder.mReqIdTv = (TextView) convertView.findViewById(R.id.requirement_title);
            holder.mReqContentTv = (TextView) convertView.findViewById(R.id.requirement_content);
            holder.mLineLayout = (LinearLayout) convertView.findViewById(R.id.line);
            holder.mNewLabIv = (ImageView) convertView.findViewById(R.id.iv_new_tip);
            holder.mCouponIv=(ImageView) convertView.findViewById(R.id.coupon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads through array.get(position) again; this is the same item as bean.
        holder.mReqIdTv.setText(array.get(position).getTitle());
        holder.mReqContentTv.setText(array.get(position).getCreateTime());
        // Made visible before the status branches so a recycled row whose icon was hidden shows it
        // again for statuses 100, 1 and 200.
        holder.mStateIv.setVisibility(View.VISIBLE);
        
        // Loads the category image by job id into this row's image view; the row may already be on
        // screen when the image arrives.
        AsynLoadImageUtil.getInstance().loadImage(context, holder.mImageView, bean.getJobId());

        // Statuses other than 100, 1 or 200 show no icon, like 10.
        if (bean.getStatus() == 100)
            holder.mStateIv.setImageResource(R.drawable.requirement_hired);
        else if (bean.getStatus() == 1)
            holder.mStateIv.setImageResource(R.drawable.requirement_outdate);
        else if (bean.getStatus() == 10)
            holder.mStateIv.setVisibility(View.GONE);
        else if (bean.getStatus() == 200)
            holder.mStateIv.setImageResource(R.drawable.requirement_completed);
        else
            holder.mStateIv.setVisibility(View.GONE);
        // A zero coupon amount hides the coupon marker; any other amount shows it.
        if(bean.getCouponAmount()==0)
        	holder.mCouponIv.setVisibility(View.GONE);
        else
        	holder.mCouponIv.setVisibility(View.VISIBLE);
        
        // 1002: 新报价推送, 1003: 新提问推送
        List<PushMsgBean> bidList =PushMsgTabUtil.getPushMsgIds(PushMsgType.TYEP_NEW_BID, bean.getId(), LekuAccountManager.getInstace().getAccountId());
        List<PushMsgBean> questionList=PushMsgTabUtil.getPushMsgId(PushMsgType.TYEP_ASK_REQUIREMENT,bean.getId(),LekuAccountManager.getInstace().getAccountId());
        // INVISIBLE rather than GONE keeps the dot's space, so rows keep the same layout whether
        // or not the dot shows.
        if((bidList!=null&&bidList.size()>0)||(questionList!=null&&questionList.size()>0))
            holder.mNewLabIv.setVisibility(View.VISIBLE);
        else
            holder.mNewLabIv.setVisibility(View.INVISIBLE);
       
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row.
     */
    class ViewHolder {
        private ImageView mStateIv;
        private ImageView mImageView;
        private TextView mReqIdTv;
        private TextView mReqContentTv;
        private LinearLayout mLineLayout;
        private ImageView mNewLabIv;
        private ImageView mCouponIv;
    }

}
