/*
 * Binds a list of demand records to list rows, each showing the requester's name, creation time, a
 * coupon mark, up to three title/value details, and buttons and badges picked from the record's
 * status and bid status. Callers hand over data with setData and can patch a single row in place
 * through removeId, setStatus and setPrice; getView reads the list again on every rebind. Button
 * taps go through DemandClick and CancelClick to the one BackListener set with setListener.
 * Avatars come from the local user table when the user is there; otherwise a POST request fetches
 * the user, stores the result in that table and then loads the picture through the shared image
 * loader.
 */
package com.evrovex.thumbtack.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.bean.BaseUser;
import com.evrovex.thumbtack.bean.DemandBean;
import com.evrovex.thumbtack.bean.DemandKeyValuePair;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.constant.PushMsgType;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.request.JsonObjectRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.StringUtils;
import com.evrovex.thumbtack.utils.TimeUtil;
import com.evrovex.thumbtack.utils.ViewHolder;
import com.evrovex.thumbtack.widget.CircularImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class DemandAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * setData keeps the caller's list itself, so removeId, setStatus and setPrice change the
     * caller's DemandBean objects as well.
     */
    private List<DemandBean> beans;
    /**
     * Overwritten by every getView call with the pairs of the row being bound, and read only
     * within that call.
     */
    private List<DemandKeyValuePair> map;
    private BackListener listener;
    private int tag;
    private String img_reg = "(http://|www)(.*).(gif|jpg|jpeg|bmp|png)";
    private Gson gson = new Gson();

    /**
     * Only one listener is held; with none set, the bid, complete-service and ignore taps do
     * nothing.
     */
    public void setListener(BackListener listener) {
        this.listener = listener;
    }

    public DemandAdapter(Context context, int flag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tag = flag;
    }

    /**
     * A null list is allowed: getCount then returns 0 and the list shows no rows.
     */
    public void setData(List<DemandBean> beans) {
        this.beans = beans;
        this.notifyDataSetChanged();
    }

    /**
     * 过时
     *
     * @param index 过时的条目索引
     */
    public void removeId(int index) {
        // Bid status 15 is one of the values getView's "不可操作" branch checks, so the row stays
        // visible but its buttons and texts are disabled. An index outside the list is ignored.
        if (beans != null && index >= 0 && index < beans.size()) {
            beans.get(index).setBidStatus(15);
            notifyDataSetChanged();
        }
    }

    /**
     * The new status replaces the bid status. The remark is only overwritten when non-empty, so
     * null or "" keeps the old remark. For example, setStatus(2, 20, null) makes row 2 show the
     * bidding flag with disabled buttons on the next draw.
     */
    public void setStatus(int index, int status, String back_remark) {
        if (beans != null && index >= 0 && index < beans.size()) {
            beans.get(index).setBidStatus(status);
            if (!StringUtils.isEmpty(back_remark))
                beans.get(index).setPriceRemark(back_remark);
            notifyDataSetChanged();
        }
    }

    /**
     * No rebind is requested here, and getView does not display the price.
     */
    public void setPrice(int index, float price) {
        if (beans != null && index >= 0 && index < beans.size()) {
            beans.get(index).setPrice(price);
        }
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects setData to have been given a non-null list and the position to lie inside it.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Pairs of type 6 or 15 show the fixed label "图片" in the row instead of their value; for
     * example, a type-6 pair holding a picture address is shown as that label, while a type-3 pair
     * shows its value unchanged.
     */
    private String getImageReg(DemandKeyValuePair d) {
        if (d != null) {
            if (d.getType() == 6 || d.getType() == 15) {
                return "图片";
            } else {
                return d.getValue();
            }
        }
        return d.getValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the previous row set, so every view touched below is set
        // on each path.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_demand, parent, false);
        }

        CircularImageView user_photo = ViewHolder.get(convertView, R.id.user_photo);
        user_photo.setBorderWidth(0);
        TextView industry_id = ViewHolder.get(convertView, R.id.industry_id);
        TextView create_time = ViewHolder.get(convertView, R.id.create_time); // createTime
        TextView demand_content = ViewHolder.get(convertView, R.id.demand_content);
        TextView demand_adress_title = ViewHolder.get(convertView, R.id.demand_adress_title);    //map 0 标题
        TextView demand_adress = ViewHolder.get(convertView, R.id.demand_adress);    //map 0
        ImageView coupon_id = ViewHolder.get(convertView, R.id.coupon_id);  //couponAmount 大于0 才显示图片
        TextView service_time = ViewHolder.get(convertView, R.id.service_time);  //map 1
        TextView service_time_title = ViewHolder.get(convertView, R.id.service_time_title);  //map 1 标题
        TextView service_type = ViewHolder.get(convertView, R.id.service_type);  //map 2
        TextView service_type_title = ViewHolder.get(convertView, R.id.service_type_title);  //map 2 标题
        Button bidding = ViewHolder.get(convertView, R.id.bidding);
        Button ignore = ViewHolder.get(convertView, R.id.ignore);
        ImageView bid_succeed = ViewHolder.get(convertView, R.id.bid_succeed);//竞标成功/中提问
        View flag = ViewHolder.get(convertView, R.id.flag);
        TextView new_demand = ViewHolder.get(convertView, R.id.new_demand);//未点评/已点评
        View call = ViewHolder.get(convertView, R.id.call);//拨打电话

        final DemandBean bean = beans.get(position);

        industry_id.setText(bean.getUserName());
        create_time.setText(TimeUtil.getDateType(bean.getCreateTime()));

        // Everything is re-enabled first because the "不可操作" branch disables these views, and a
        // recycled view would otherwise stay disabled. The bidding text is reset for the same
        // reason: the "完成服务" branch changes it.
        bidding.setText("竞价");
        bidding.setEnabled(true);
        ignore.setEnabled(true);
        industry_id.setEnabled(true);
        demand_adress.setEnabled(true);
        service_type.setEnabled(true);
        service_time.setEnabled(true);
        demand_content.setEnabled(true);

        //点评者按需求ID来判断是否有新消息
        List<PushMsgBean> pushs = PushMsgTabUtil.getPushOnlyMsg(PushMsgType.TYEP_ANSWER_REQUIREMENT, bean.getId());

        //按用户ID加载头像
        loadUserPhoto(bean.getUserId(), user_photo);

        // Only the first push message for this demand is checked; its flag 0 puts the quiz icon at
        // the right of the name. The icon is cleared on every other path so a recycled row does
        // not keep it.
        if (pushs != null && pushs.size() > 0) {
            PushMsgBean pb = pushs.get(0);
            if (pb.getFlag() == 0) {// 未读
                industry_id.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quiz, 0);
            } else {
                industry_id.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            industry_id.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (bean.getCouponAmount() > 0) {
            coupon_id.setVisibility(View.VISIBLE);
        } else {
            coupon_id.setVisibility(View.GONE);
        }

        map = bean.getMap();
        // The first three pairs fill the address, time and type slots in that order, and slots
        // without a pair are blanked. For example, two pairs fill address and time and clear type;
        // a fifth pair is never shown.
        if (map != null && map.size() > 0) {
            if (map.size() >= 3) {
                demand_adress_title.setText(map.get(0).getText() + ": ");
                demand_adress.setText(getImageReg(map.get(0)));
                service_time_title.setText(map.get(1).getText() + ": ");
                service_time.setText(getImageReg(map.get(1)));
                service_type_title.setText(map.get(2).getText() + ": ");
                service_type.setText(getImageReg(map.get(2)));
            } else if (map.size() == 2) {
                demand_adress_title.setText(map.get(0).getText() + ": ");
                demand_adress.setText(getImageReg(map.get(0)));
                service_time_title.setText(map.get(1).getText() + ": ");
                service_time.setText(getImageReg(map.get(1)));
                service_type_title.setText("");
                service_type.setText("");
            } else if (map.size() == 1) {
                demand_adress_title.setText(map.get(0).getText() + ": ");
                demand_adress.setText(getImageReg(map.get(0)));
                service_time_title.setText("");
                service_time.setText("");
                service_type_title.setText("");
                service_type.setText("");
            } else {
                demand_adress_title.setText("");
                demand_adress.setText("");
                service_time_title.setText("");
                service_time.setText("");
                service_type_title.setText("");
                service_type.setText("");
            }
        } else {
            demand_adress_title.setText("");
            demand_adress.setText("");
            service_time_title.setText("");
            service_time.setText("");
            service_type_title.setText("");
            service_type.setText("");
        }
        // Hidden by default; only the two completed-service branches below show the call button.
        call.setVisibility(View.GONE);
        // The branches are tested in order, so bid status 20 wins over all else: a record with
        // status 0 and bid status 20 shows the bidding flag, not the "不可操作" state.
        if (bean.getBidStatus() == 20) {//已竞标
            bidding.setVisibility(View.VISIBLE);
            ignore.setVisibility(View.VISIBLE);
            bidding.setEnabled(false);
            ignore.setEnabled(false);
            industry_id.setText(bean.getUserName());
            new_demand.setVisibility(View.GONE);
            flag.setVisibility(View.VISIBLE);
            bid_succeed.setVisibility(View.VISIBLE);
            bid_succeed.setBackgroundResource(R.drawable.icon_bidding_flag);
        } else if ((bean.getStatus() == 100 || bean.getStatus() == 200)
                && bean.getBidStatus() == 40) {//点评完成服务
            bidding.setVisibility(View.GONE);
            ignore.setVisibility(View.GONE);
            bidding.setVisibility(View.VISIBLE);
            // The tap reaches listener.back just like a bid tap; the listener can tell them apart
            // by the bean's bid status 40.
            bidding.setText("完成服务");
            bidding.setOnClickListener(new DemandClick(bean, position));
            industry_id.setText(bean.getUserName());
            new_demand.setVisibility(View.GONE);
            // getIsReview may be null, and null counts as not reviewed.
            if (bean.getIsReview() != null && bean.getIsReview()) {
                new_demand.setVisibility(View.VISIBLE);
                new_demand.setText("已评价");
            } else {
                new_demand.setVisibility(View.VISIBLE);
                new_demand.setText("未评价");
            }
            flag.setVisibility(View.GONE);
            bid_succeed.setVisibility(View.GONE);
            call.setVisibility(View.VISIBLE);
            // The listener captures this row's bean, so the number dialled is that of the record
            // bound now. ACTION_CALL dials at once and needs the CALL_PHONE permission on Android.
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("tel:" + bean.getPhone());
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    context.startActivity(intent);
                }
            });
        } else if ((bean.getStatus() == 100 || bean.getStatus() == 200)
                && bean.getBidStatus() == 200) {//竞标成功
            // Same display as the branch above, but with no action button: only the call button
            // remains.
            bidding.setVisibility(View.GONE);
            ignore.setVisibility(View.GONE);
            industry_id.setText(bean.getUserName());
            new_demand.setVisibility(View.GONE);
            if (bean.getIsReview() != null && bean.getIsReview()) {
                new_demand.setVisibility(View.VISIBLE);
                new_demand.setText("已评价");
            } else {
                new_demand.setVisibility(View.VISIBLE);
                new_demand.setText("未评价");
            }
            flag.setVisibility(View.GONE);
            bid_succeed.setVisibility(View.GONE);
            call.setVisibility(View.VISIBLE);
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("tel:" + bean.getPhone());
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    context.startActivity(intent);
                }
            });
        } else if (bean.getStatus() == 0 || bean.getStatus() == 1 || bean.getBidStatus() == 15) { //不可操作
            // Reached for status 0 or 1, or bid status 15 as set by removeId. The buttons stay
            // visible but disabled, so they cannot fire clicks from a listener left by an earlier
            // bind.
            new_demand.setVisibility(View.GONE);
            flag.setVisibility(View.GONE);
            bid_succeed.setVisibility(View.GONE);
            bidding.setVisibility(View.VISIBLE);
            ignore.setVisibility(View.VISIBLE);
            bidding.setEnabled(false);
            ignore.setEnabled(false);
            industry_id.setEnabled(false);
            demand_adress.setEnabled(false);
            service_type.setEnabled(false);
            service_time.setEnabled(false);
            demand_content.setEnabled(false);
        } else {//处理问题
            // Open demand: one with questions shows the quiz flag, otherwise the "NEW" label.
            // Bidding calls back and ignore calls cancel, and the bidding text keeps "竞价" from the
            // reset at the top.
            flag.setVisibility(View.GONE);
            if (bean.getQuestionCount() > 0) {
                flag.setVisibility(View.VISIBLE);
                new_demand.setVisibility(View.GONE);
                bid_succeed.setVisibility(View.VISIBLE);
                bid_succeed.setBackgroundResource(R.drawable.icon_quiz_flag);
            } else {
                new_demand.setVisibility(View.VISIBLE);
                new_demand.setText("NEW");
                bid_succeed.setVisibility(View.GONE);
            }
            bidding.setVisibility(View.VISIBLE);

            bidding.setOnClickListener(new DemandClick(bean, position));
            ignore.setVisibility(View.VISIBLE);
            ignore.setOnClickListener(new CancelClick(bean, position));
        }

        return convertView;
    }

    /**
     * The default avatar is set first, so a recycled view never shows the previous user's picture
     * while the lookup is pending. A lookup still pending for the view's previous row is cancelled,
     * so its late answer does not land on the row the view now shows.
     */
    public void loadUserPhoto(long userId, final CircularImageView user_photo) {
        // The tag under R.id.user_photo holds either the pending user request or the pending image
        // load, whichever this method stored last.
        Object pending = user_photo.getTag(R.id.user_photo);
        if (pending instanceof Request) {
            ((Request<?>) pending).cancel();
        } else if (pending instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) pending).cancelRequest();
        }
        user_photo.setImageResource(R.drawable.head_reviewer);
        // userId is a long, so the where clause built from it contains only digits and an optional
        // sign.
        List<Object> users = SQLiteUtils.getInstance(TTApplication.getApplicationInstance()).query(
                null, BaseUser.class, "userId=" + userId, null, null);
        if (users != null && users.size() > 0) {
            BaseUser user = (BaseUser) users.get(0);
            // head_reviewer is used both while loading and on failure.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_photo, R.drawable.head_reviewer, R.drawable.head_reviewer);
            user_photo.setTag(R.id.user_photo, ImageCacheManager.getInstance().getImageLoader().get(user.getHeadPic(), listener));
        } else {
            // The body is JSON holding the session token and a one-element userIds array.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("session", LekuAccountManager.getInstace().getToken());
            map.put("userIds", new long[]{userId});
            JsonObjectRequest<BaseUser[]> request = new JsonObjectRequest<BaseUser[]>(Request.Method.POST, ProtocolConstant.PROTOCOL_C_GET_USER_PHOTO,
                    gson.toJson(map), BaseUser[].class, new Response.Listener<BaseUser[]>() {
                @Override
                public void onResponse(BaseUser[] resp) {
                    // Storing the users means the next bind for the same user takes the
                    // local-table path and skips this request.
                    if (resp != null && resp.length > 0) {
                        SQLiteUtils.getInstance(TTApplication.getApplicationInstance()).insertData(Arrays.asList(resp), null, null);
                        BaseUser user = resp[0];
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_photo, R.drawable.head_reviewer, R.drawable.head_reviewer);
                        // Kept on the view, so a rebind of the view for another row cancels it.
                        user_photo.setTag(R.id.user_photo, ImageCacheManager.getInstance().getImageLoader().get(user.getHeadPic(), listener));
                    }
                }
            }, new Response.ErrorListener() {
                // On failure the default avatar set above stays.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Stored before the request is queued, so a rebind that happens before the answer
            // arrives can cancel it.
            user_photo.setTag(R.id.user_photo, request);
            RequestManager.getRequestQueue().add(request);
        }
    }

    /**
     * A new instance is made on each bind, holding that bind's bean and position.
     */
    class DemandClick implements View.OnClickListener {
        private DemandBean bean;
        private int index;

        public DemandClick(DemandBean bean, int index) {
            this.bean = bean;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.back(bean, index);
            }
        }
    }

    /**
     * Hands the listener only the record id and the row index, not the bean.
     */
    class CancelClick implements View.OnClickListener {
        private DemandBean bean;
        private int index;

        public CancelClick(DemandBean bean, int index) {
            this.bean = bean;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.cancel(bean.getId(), index);
            }
        }
    }

    /**
     * back receives bid and complete-service taps; cancel receives ignore taps.
     */
    public interface BackListener {
        public void back(DemandBean bean, int index);

        public void cancel(long id, int index);
    }
}
