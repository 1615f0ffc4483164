/*
 * Builds the account's personal page inside MainActivity: a header with avatar and name, and a
 * ListView whose rows and click handlers depend on the user type held by LekuAccountManager.
 * onActivityCreated drives setup: it may refresh the stored account from the server, calls setUi
 * to pick the list, inflates one of two header ViewStubs, then loads the avatar from a locally
 * saved crop or from the network. Tapping the avatar opens a bottom sheet for camera or gallery; a
 * returned path goes through onObtain, the crop screen, cropImgResult, a multipart upload in
 * postPhoto and then resetHeadPhoto, which sends the uploaded image URL to the server. The four
 * list listeners share clickTime, so one debounce covers every list.
 */
package com.evrovex.thumbtack.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.ClipBitmapActivity;
import com.evrovex.thumbtack.activity.CollectionActivity;
import com.evrovex.thumbtack.activity.CommentActivity;
import com.evrovex.thumbtack.activity.CouponActivity;
import com.evrovex.thumbtack.activity.CreditPointActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.SelfBaseInfoActivity;
import com.evrovex.thumbtack.activity.SelfInfoActivity;
import com.evrovex.thumbtack.activity.ServiceTypeActivity;
import com.evrovex.thumbtack.activity.UserShowPhotoActivity;
import com.evrovex.thumbtack.adapter.SelfAdapter;
import com.evrovex.thumbtack.bean.AccountInfo;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.frame.ResideMenu;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.MultipartRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.response.PhotoResponse;
import com.evrovex.thumbtack.response.ServerInfoResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.MyInputStreamBody;
import com.evrovex.thumbtack.utils.PreferenceUtils;
import com.evrovex.thumbtack.widget.CircularImageView;
import com.evrovex.thumbtack.widget.RatingView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseTakingPhotoFragment, from which it inherits doTakingPicture, doGettingPhoto,
 * CROPPING_PICTURE, the title bar and the progress and tip helpers; it overrides onObtain, onError
 * and cropImgResult to receive photo results.
 */
public class SelfFragment extends BaseTakingPhotoFragment {
    private CircularImageView user_photo;
    private MainActivity activity;
    /**
     * Set by setUi. 3, 5 and 7 each pick a list layout; any value other than 3 also gets the
     * rating header and the header refresh in onResume.
     */
    private int userType;
    private TextView userName;
    private TextView service_eval;
    /**
     * Root view from initView; every header view is looked up from it, so it must exist before
     * onActivityCreated runs.
     */
    private View convertView;
    private ViewStub viewStub;
    private TextView service_name;
    private RatingView rating;
    @ViewInject(R.id.self_list)
    private ListView self_list;
    /**
     * Parallel to names: index i of both arrays describes list row i, and that row position is
     * what the index classes below switch on.
     */
    private int[] imgs;
    private String[] names;
    /**
     * Read once when the fragment is constructed and never reassigned here, so an account stored
     * later by getSpInfo is not seen through this field.
     */
    private ServerBean accountInfo = LekuAccountManager.getInstace().getAccount();

    /**
     * Start layer of fadeInDisplay's cross-fade; being static, one instance serves every fade.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
    /**
     * Shared by all four row listeners, so an accepted tap on any list blocks row taps on every
     * list for one second.
     */
    private long clickTime = 0; // 记录上一次点击的时间


    @Override
    public void onResume() {
        super.onResume();
        // Skipped for type 3 because that header has no rating, service_name or service_eval,
        // which initHeadLayout writes to. onResume follows onActivityCreated in the lifecycle, so
        // those views are bound by the time this first runs, and the rating and evaluation count
        // are requested again each time the fragment resumes.
        if (userType != 3) {
            initHeadLayout();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept only when the host is a MainActivity; otherwise activity stays null, and the menu
        // toggle and the activity.initView call after cropping are skipped.
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            this.activity = (MainActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        long time = LekuAccountManager.getInstace().getUpdateInfoTime();
        // Refreshes the stored account when the last update is more than 30 minutes old (30 * 60 *
        // 1000 = 1,800,000 ms). The request is asynchronous, so the setup below still uses the
        // account already held in accountInfo.
        if (System.currentTimeMillis() - time > 30 * 60 * 1000) {
            getSpInfo(LekuAccountManager.getInstace().getAccountId());
        }

        // Must come before the branch below, because setUi is what assigns userType.
        setUi();
        if (userType == 3) {
            // getCInfo sets no row listener, so the type 3 handler is attached here.
            self_list.setOnItemClickListener(listener);
            if (convertView != null) {
                viewStub = (ViewStub) convertView.findViewById(R.id.viewstub_c);
                viewStub.inflate();
            }

        } else {
            // Every other type, including values other than 5 and 7, inflates viewstub_p and binds
            // the rating, service name and evaluation count views that initHeadLayout fills;
            // service_eval clicks are routed to handleClickEvent.
            if (convertView != null) {
                viewStub = (ViewStub) convertView.findViewById(R.id.viewstub_p);
                viewStub.inflate();
                rating = (RatingView) convertView.findViewById(R.id.rating);
                service_name = (TextView) convertView.findViewById(R.id.service_name);
                service_eval = (TextView) convertView.findViewById(R.id.service_eval);
                service_eval.setOnClickListener(this);
            }

        }

        user_photo = (CircularImageView) convertView.findViewById(R.id.user_photo);
        user_photo.setOnClickListener(this);
        user_photo.setBorderWidth(0);

        // cropImgResult saves the avatar path under head_path plus the account id. A saved file is
        // preferred; if it decodes to null, for example because the file was deleted, the network
        // image is used. An OutOfMemoryError while decoding is swallowed and leaves the view's
        // current image in place.
        String headPath = PreferenceUtils.getStringVal("head_path" + String.valueOf(LekuAccountManager.getInstace().getAccountId()), "");
        if (!TextUtils.isEmpty(headPath)) {
            try {
                Bitmap photo = BitmapFactory.decodeFile(headPath);
                if (photo != null) {
                    user_photo.setImageBitmap(photo);
                } else {
                    setNetworkImage();
                }
            } catch (OutOfMemoryError error) {

            }
        } else {
            setNetworkImage();
        }

        titleTxt.setText(R.string.self);
        userName = (TextView) convertView.findViewById(R.id.userName);
        // The name comes from the accountInfo captured at construction, not from any refresh
        // started above.
        userName.setText(accountInfo.getBaseInfo().getName());
    }

    /**
     * Uses the shared Volley ImageLoader only when the URL passes getImageReg, showing
     * head_reviewer while loading and on error. A URL that fails the pattern, including null or
     * empty, gets head_reviewer directly.
     */
    public void setNetworkImage() {
        if (getImageReg(accountInfo.getBaseInfo().getHeadPic())) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_photo, R.drawable.head_reviewer, R.drawable.head_reviewer);
            ImageCacheManager.getInstance().getImageLoader().get(accountInfo.getBaseInfo().getHeadPic(), listener);
        } else {
            setHeadImg(R.drawable.head_reviewer);
        }
    }

    /**
     * Fills the header from the account's first service, so the account needs at least one
     * service, then requests its evaluation count. The grade splits on '-' into a level and a
     * count: "2-4" gives the level_2 background with rating 4, while an unknown level such as
     * "9-4" or an empty grade gives icon_masonry_n with rating 5. A count that is not an integer
     * makes Integer.valueOf throw NumberFormatException.
     */
    public void initHeadLayout() {
        ServiceBean service = accountInfo.getServices().get(0);
        service_name.setText(service.getServiceName());

        getSpEvalCount(service, accountInfo.getBaseInfo());
        if (!TextUtils.isEmpty(service.getGrade())) {
            String[] grade = service.getGrade().split("-");
            // A grade with no '-', such as "2", splits into one element, so the rating view is
            // left unchanged.
            if (grade.length > 1) {
                if (grade[0].equals("1")) {
                    rating.setChildBg(R.drawable.level_1);
                    rating.setRating(Integer.valueOf(grade[1]));
                } else if (grade[0].equals("2")) {
                    rating.setChildBg(R.drawable.level_2);
                    rating.setRating(Integer.valueOf(grade[1]));
                } else if (grade[0].equals("3")) {
                    rating.setChildBg(R.drawable.level_3);
                    rating.setRating(Integer.valueOf(grade[1]));
                } else {
                    rating.setChildBg(R.drawable.icon_masonry_n);
                    rating.setRating(5);
                }
            }
        } else {
            rating.setChildBg(R.drawable.icon_masonry_n);
            rating.setRating(5);
        }
    }

    /**
     * Cross-fades from transparent to the bitmap over 500 ms; the transition is started after the
     * drawable is set on the view.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Row handler for the two-row list from getCInfo, attached in onActivityCreated.
     */
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            long curTime = System.currentTimeMillis();
            // Taps within 1000 ms of the last accepted tap are dropped without moving clickTime:
            // after an accepted tap at t=1000, a tap at t=1500 is ignored and one at t=2001 is
            // accepted.
            if (curTime - clickTime > 1000) {
                clickTime = curTime;
                switch (position) {
                    case cListIndex.baseInfo:
                        Intent intent_baseinfo = new Intent(getActivity(), SelfBaseInfoActivity.class);
                        startActivity(intent_baseinfo);
                        break;

                    case cListIndex.coupon:
                        Intent intent_coupon = new Intent();
                        intent_coupon.setClass(getActivity(), CouponActivity.class);
                        startActivity(intent_coupon);
                        break;
                    default:
                        break;
                }

            }
        }
    };

    /**
     * Row positions for getCInfo; they must follow the order of its imgs array and of the
     * self_c_items string array.
     */
    private static class cListIndex {
        public static final int baseInfo = 0;
        public static final int coupon = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Delegates to initView, so layout inflation and view injection happen in one place.
        return initView(inflater, container);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        convertView = inflater.inflate(R.layout.fragment_self, container, false);
        initTitleBar(convertView);
        // ViewUtils.inject fills self_list from its @ViewInject annotation and binds the @OnClick
        // handler; self_list is null before this call.
        ViewUtils.inject(this, convertView);
        return convertView;
    }

    /**
     * Dispatches on view id. The photo opens the source dialog; the evaluation count opens
     * CommentActivity with the account id and the job id of its first service; back_btn toggles
     * the host's ResideMenu, closing it when open and opening it otherwise.
     */
    @Override
    @OnClick(R.id.user_photo)
    public void handleClickEvent(View v) {
        switch (v.getId()) {
            case R.id.user_photo:

                showOperDialog();

                break;

            case R.id.service_eval:

                Intent intent = new Intent();
                intent.putExtra("spUserId", accountInfo.getBaseInfo().getId());
                intent.putExtra("jobId", accountInfo.getServices().get(0).getJobId());
                intent.setClass(getActivity(), CommentActivity.class);
                startActivity(intent);

                break;
            case R.id.back_btn:
                // Without a MainActivity host the back button does nothing.
                if (activity != null) {
                    ResideMenu resideMenu = activity.getResideMenu();
                    if (resideMenu.isOpened()) {
                        resideMenu.closeMenu();
                    } else {
                        resideMenu.openMenu(0);
                    }

                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds an action sheet with three buttons: take a photo, choose an existing one, or cancel.
     * Each button dismisses the dialog before acting, and touches outside the sheet do not close
     * it.
     */
    public void showOperDialog() {
        final Dialog dlg = new Dialog(getActivity(), R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        //加载布局文件
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_head_oper, null);
        View photograph_btn = layout.findViewById(R.id.photograph_btn);

        photograph_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                doTakingPicture();
            }
        });
        layout.findViewById(R.id.select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                doGettingPhoto();
            }
        });
        Button cancel = (Button) layout.findViewById(R.id.cancel_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // The window is anchored to the bottom, and after setContentView it is resized to full
        // width and content height, so the sheet spans the screen width.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(layout);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.show();
    }

    /**
     * 跳转到登录界面。
     */
    public void goLoginAct() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the user type and builds the matching list; a type other than 3, 5 or 7 leaves the
     * list with no adapter and no listener.
     */
    public void setUi() {
        userType = LekuAccountManager.getInstace().getUserType();
        if (userType == 3) {
            getCInfo();
        } else if (userType == 5) {
            getPInfo();
        } else if (userType == 7) {
            getCPInfo();
        }

    }

    //雇主

    public void getCInfo() {
        // Two rows; the row listener is attached in onActivityCreated, not here.
        imgs = new int[]{R.drawable.icon_base_info, R.drawable.icon_coupons};
        names = getActivity().getResources().getStringArray(R.array.self_c_items);

        SelfAdapter adapter = new SelfAdapter(getActivity());
        adapter.setData(names, imgs);
        self_list.setAdapter(adapter);
    }

    //服务者
    public void getPInfo() {

        // Chooses the company list when the first service's company name is anything but exactly
        // "", including null, since "".equals(null) is false. The company list has seven rows, the
        // personal list six without the company info row; each is paired with its own listener and
        // index class.
        if (!"".equals(accountInfo.getServices().get(0).getCompanyName())) {
            imgs = new int[]{R.drawable.icon_base_info, R.drawable.icon_bidding, R.drawable.icon_identification, R.drawable.icon_company_info, R.drawable.icon_service_desc, R.drawable.icon_works_info, R.drawable.icon_coupons};
            names = getActivity().getResources().getStringArray(R.array.self_p_items);

            self_list.setOnItemClickListener(pListener);
        } else {
            imgs = new int[]{R.drawable.icon_base_info, R.drawable.icon_bidding, R.drawable.icon_identification, R.drawable.icon_service_desc, R.drawable.icon_works_info, R.drawable.icon_coupons};
            names = getActivity().getResources().getStringArray(R.array.self_p_personal_items);
            self_list.setOnItemClickListener(pPersonalListener);
        }

        SelfAdapter adapter = new SelfAdapter(getActivity());
        adapter.setData(names, imgs);
        self_list.setAdapter(adapter);
    }

    //服务者的公司
    private AdapterView.OnItemClickListener pListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Same one-second debounce as the other row listeners, using the shared clickTime.
            long curTime = System.currentTimeMillis();
            if (curTime - clickTime > 1000) {
                clickTime = curTime;
                switch (position) {

                    case pListIndex.baseInfo:
                        Intent intent_baseinfo = new Intent(getActivity(), SelfBaseInfoActivity.class);
                        startActivity(intent_baseinfo);
                        break;
                    case pListIndex.credit:
                        Intent intent = new Intent(getActivity(), CreditPointActivity.class);
                        startActivity(intent);
                        break;

                    case pListIndex.identityInfo:
                        Intent intent_identinfo = new Intent(getActivity(), SelfInfoActivity.class);
                        // SelfInfoActivity serves two rows: this one passes extra type 10, the
                        // company info row passes 11.
                        intent_identinfo.putExtra("type", 10);
                        startActivity(intent_identinfo);
                        break;

                    case pListIndex.companyInfo:
                        // The company row opens only when the account has a services list; when it
                        // does not, the tap still counts for the debounce because clickTime is
                        // already updated.
                        if (accountInfo.getServices() != null) {
                            Intent intent_compinfo = new Intent(getActivity(), SelfInfoActivity.class);
                            intent_compinfo.putExtra("type", 11);
                            startActivity(intent_compinfo);
                        }
                        break;

                    case pListIndex.servicesDesc:
                        Intent intent_serventype = new Intent();
                        intent_serventype.setClass(getActivity(), ServiceTypeActivity.class);
                        startActivity(intent_serventype);
                        break;
                    case pListIndex.workShow:
                        Intent intent_work = new Intent();
                        intent_work.setClass(getActivity(), UserShowPhotoActivity.class);
                        startActivity(intent_work);
                        break;
                    case pListIndex.coupon:
                        Intent intent_coupon = new Intent();
                        intent_coupon.setClass(getActivity(), CouponActivity.class);
                        startActivity(intent_coupon);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    //服务者的个人
    private AdapterView.OnItemClickListener pPersonalListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Personal variant: rows after identityInfo sit one position lower because there is no
            // company info row, so position 3 opens ServiceTypeActivity here but company info in
            // pListener.
            long curTime = System.currentTimeMillis();
            if (curTime - clickTime > 1000) {
                clickTime = curTime;
                switch (position) {

                    case pPersonalListIndex.baseInfo:
                        Intent intent_baseinfo = new Intent(getActivity(), SelfBaseInfoActivity.class);
                        startActivity(intent_baseinfo);
                        break;
                    case pPersonalListIndex.credit:
                        Intent intent = new Intent(getActivity(), CreditPointActivity.class);
                        startActivity(intent);
                        break;

                    case pPersonalListIndex.identityInfo:
                        Intent intent_identinfo = new Intent(getActivity(), SelfInfoActivity.class);
                        intent_identinfo.putExtra("type", 10);
                        startActivity(intent_identinfo);
                        break;

                    case pPersonalListIndex.servicesDesc:
                        Intent intent_serventype = new Intent();
                        intent_serventype.setClass(getActivity(), ServiceTypeActivity.class);
                        startActivity(intent_serventype);
                        break;
                    case pPersonalListIndex.workShow:
                        Intent intent_work = new Intent();
                        intent_work.setClass(getActivity(), UserShowPhotoActivity.class);
                        startActivity(intent_work);
                        break;
                    case pPersonalListIndex.coupon:
                        Intent intent_coupon = new Intent();
                        intent_coupon.setClass(getActivity(), CouponActivity.class);
                        startActivity(intent_coupon);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Seven positions matching self_p_items and the company imgs array in getPInfo; reordering
     * either one means changing these values.
     */
    private static class pListIndex {
        public static final int baseInfo = 0;
        public static final int credit = 1;
        public static final int identityInfo = 2;

        public static final int companyInfo = 3;
        public static final int servicesDesc = 4;
        public static final int workShow = 5;
        public static final int coupon = 6;
    }

    /**
     * Six positions for self_p_personal_items; companyInfo is absent and every later entry is one
     * lower than in pListIndex.
     */
    private static class pPersonalListIndex {
        public static final int baseInfo = 0;
        public static final int credit = 1;
        public static final int identityInfo = 2;

        public static final int servicesDesc = 3;
        public static final int workShow = 4;
        public static final int coupon = 5;
    }

    //雇主的服务者
    public void getCPInfo() {
        // Same choice and same first-service requirement as getPInfo, with a collection row added
        // at the end: eight rows for a company, seven for a personal account, handled by
        // cpListener or cpPersonalListener.
        if (!"".equals(accountInfo.getServices().get(0).getCompanyName())) {
            imgs = new int[]{R.drawable.icon_base_info, R.drawable.icon_bidding, R.drawable.icon_identification, R.drawable.icon_company_info, R.drawable.icon_service_desc, R.drawable.icon_works_info, R.drawable.icon_coupons, R.drawable.icon_collection};
            names = getActivity().getResources().getStringArray(R.array.self_cp_items);

            self_list.setOnItemClickListener(cpListener);
        } else {
            imgs = new int[]{R.drawable.icon_base_info, R.drawable.icon_bidding, R.drawable.icon_identification, R.drawable.icon_service_desc, R.drawable.icon_works_info, R.drawable.icon_coupons, R.drawable.icon_collection};
            names = getActivity().getResources().getStringArray(R.array.self_cp_personal_items);
            self_list.setOnItemClickListener(cpPersonalListener);
        }


        SelfAdapter adapter = new SelfAdapter(getActivity());
        adapter.setData(names, imgs);
        self_list.setAdapter(adapter);
    }

    //雇主的服务者
    private AdapterView.OnItemClickListener cpListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            long curTime = System.currentTimeMillis();
            // Identical to pListener apart from the extra row at position 7, which opens
            // CollectionActivity.
            if (curTime - clickTime > 1000) {
                clickTime = curTime;

                switch (position) {

                    case cpListIndex.baseInfo:
                        Intent intent_baseinfo = new Intent(getActivity(), SelfBaseInfoActivity.class);
                        startActivity(intent_baseinfo);
                        break;
                    case cpListIndex.credit:
                        Intent intent = new Intent(getActivity(), CreditPointActivity.class);
                        startActivity(intent);
                        break;

                    case cpListIndex.identityInfo:
                        Intent intent_identinfo = new Intent(getActivity(), SelfInfoActivity.class);
                        intent_identinfo.putExtra("type", 10);
                        startActivity(intent_identinfo);
                        break;

                    case cpListIndex.companyInfo:

                        if (accountInfo.getServices() != null) {
                            Intent intent_compinfo = new Intent(getActivity(), SelfInfoActivity.class);
                            intent_compinfo.putExtra("type", 11);
                            startActivity(intent_compinfo);

                        }
                        break;

                    case cpListIndex.servicesDesc:
                        Intent intent_serventype = new Intent();
                        intent_serventype.setClass(getActivity(), ServiceTypeActivity.class);
                        startActivity(intent_serventype);
                        break;
                    case cpListIndex.workShow:
                        Intent intent_work = new Intent();
                        intent_work.setClass(getActivity(), UserShowPhotoActivity.class);
                        startActivity(intent_work);
                        break;
                    case cpListIndex.coupon:
                        Intent intent_coupon = new Intent();
                        intent_coupon.setClass(getActivity(), CouponActivity.class);
                        startActivity(intent_coupon);
                        break;
                    case cpListIndex.collection:
                        Intent intent_collection = new Intent();
                        intent_collection.setClass(getActivity(), CollectionActivity.class);
                        startActivity(intent_collection);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    //雇主的服务者
    private AdapterView.OnItemClickListener cpPersonalListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            long curTime = System.currentTimeMillis();
            // Mirrors pPersonalListener, plus the collection row at position 6.
            if (curTime - clickTime > 1000) {
                clickTime = curTime;

                switch (position) {

                    case cpPersonalListIndex.baseInfo:
                        Intent intent_baseinfo = new Intent(getActivity(), SelfBaseInfoActivity.class);
                        startActivity(intent_baseinfo);
                        break;
                    case cpPersonalListIndex.credit:
                        Intent intent = new Intent(getActivity(), CreditPointActivity.class);
                        startActivity(intent);
                        break;

                    case cpPersonalListIndex.identityInfo:
                        Intent intent_identinfo = new Intent(getActivity(), SelfInfoActivity.class);
                        intent_identinfo.putExtra("type", 10);
                        startActivity(intent_identinfo);
                        break;

                    case cpPersonalListIndex.servicesDesc:
                        Intent intent_serventype = new Intent();
                        intent_serventype.setClass(getActivity(), ServiceTypeActivity.class);
                        startActivity(intent_serventype);
                        break;
                    case cpPersonalListIndex.workShow:
                        Intent intent_work = new Intent();
                        intent_work.setClass(getActivity(), UserShowPhotoActivity.class);
                        startActivity(intent_work);
                        break;
                    case cpPersonalListIndex.coupon:
                        Intent intent_coupon = new Intent();
                        intent_coupon.setClass(getActivity(), CouponActivity.class);
                        startActivity(intent_coupon);
                        break;
                    case cpPersonalListIndex.collection:
                        Intent intent_collection = new Intent();
                        intent_collection.setClass(getActivity(), CollectionActivity.class);
                        startActivity(intent_collection);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Eight positions, matching self_cp_items and getCPInfo's imgs array. Position 7 is collection.
     */
    private static class cpListIndex {
        public static final int baseInfo = 0;
        public static final int credit = 1;
        public static final int identityInfo = 2;

        public static final int companyInfo = 3;
        public static final int servicesDesc = 4;
        public static final int workShow = 5;
        public static final int coupon = 6;
        public static final int collection = 7;
    }

    /**
     * Seven positions, matching self_cp_personal_items and the personal imgs array in getCPInfo.
     * Position 6 is collection.
     */
    private static class cpPersonalListIndex {
        public static final int baseInfo = 0;
        public static final int credit = 1;
        public static final int identityInfo = 2;

        public static final int servicesDesc = 3;
        public static final int workShow = 4;
        public static final int coupon = 5;
        public static final int collection = 6;
    }

    @Override
    public void onObtain(String photoPath) {
        // Starts ClipBitmapActivity for the taken or chosen photo, with CROPPING_PICTURE as the
        // request code; a null or empty path is ignored.
        if (!TextUtils.isEmpty(photoPath)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ClipBitmapActivity.class);
            intent.putExtra("path_img", photoPath);
            startActivityForResult(intent, CROPPING_PICTURE);
        }
    }

    @Override
    public void onError(Exception ex) {
        // Any exception from the photo flow only shows a retry tip; the avatar and saved path stay
        // as they were.
        showTipsMsg("图片处理异常，请重新操作一次");
    }

    @Override
    public void cropImgResult(Bitmap b, String path) {
        // Saved under the same per-account key that onActivityCreated reads, so the cropped file
        // is shown from disk on the next start whether or not the upload below succeeds.
        PreferenceUtils.saveStringVal("head_path" + String.valueOf(LekuAccountManager.getInstace().getAccountId()), path);
        user_photo.setImageBitmap(b);
        if (activity != null) {
            activity.initView();
        }
        postPhoto(path);
    }


    /**
     * A progress dialog is shown before the file check. When the file cannot be opened, it is
     * closed again and nothing is uploaded.
     */
    public void postPhoto(String picPath) {
        // Sent to form.cgi on the address from ProtocolConstant.
        String url = ProtocolConstant.serverAddress("http://203.0.113.10") + "/form.cgi";
        showProgressDialog("正在上传图片");
        InputStream is = null;

        if (!TextUtils.isEmpty(picPath)) {
            try {
                is = new FileInputStream(picPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                is = null;
            }
        }

        if (is == null) {
            closeProgressDialog();
            LogUtil.printOutInfo("读取图片效果失败....");
        } else {

            MultipartEntity entity = new MultipartEntity();
            if (is != null) {
                MyInputStreamBody isb = new MyInputStreamBody(is, "myphoto");
                try {
                    // For a FileInputStream just opened, available() gives the bytes left in the
                    // file; if it throws, setLength is skipped and the part is still added.
                    isb.setLength(is.available());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                entity.addPart("file", isb);
            }

            try {
                // If the charset throws, the text parts not yet added are left out, yet the
                // request below is still queued.
                entity.addPart("fileext", new StringBody("png", Charset.forName("UTF-8")));
                entity.addPart("operation", new StringBody("upload_image", Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The progress dialog stays up until photoErrorListener, an empty filename, or one of
            // resetHeadPhoto's callbacks closes it.
            MultipartRequest<PhotoResponse> request = new MultipartRequest<PhotoResponse>(Request.Method.POST,
                    url, PhotoResponse.class, photoErrorListener, photoListener, entity);
            RequestManager.getRequestQueue().add(request);
        }
    }

    /**
     * Download URL built from the last successful upload; resetHeadPhoto sends it as headPic.
     */
    private String uploadImgUrl = "";
    private Response.Listener<PhotoResponse> photoListener = new Response.Listener<PhotoResponse>() {
        @Override
        public void onResponse(PhotoResponse resp) {
            // An empty filename counts as failure and closes the dialog. Otherwise the filename
            // goes after '?' in the download-image.cgi URL, and the dialog stays open for
            // resetHeadPhoto.
            String name = resp.getFilename();
            LogUtil.printOutInfo("Response success...." + name);
            if (TextUtils.isEmpty(name)) {
                showTipsMsg("上传图片失败...");
                closeProgressDialog();
            } else {
                uploadImgUrl = ProtocolConstant.serverAddress("http://203.0.113.10") + "/download-image.cgi?" + resp.getFilename();
                resetHeadPhoto(uploadImgUrl);
            }
        }
    };

    private Response.ErrorListener photoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The local path saved in cropImgResult is kept, so the local avatar still shows on
            // the next start after a failed upload.
            closeProgressDialog();
            showTipsMsg("上传图片失败...");
        }
    };


    /**
     * Posts the session token, new head picture URL and account id as a JSON body. Both callbacks
     * close the dialog opened in postPhoto; an unsuccessful reply shows the server's error
     * message. The accountInfo field is not updated here.
     */
    public void resetHeadPhoto(String picPath) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("session", LekuAccountManager.getInstace().getToken());
        map.put("headPic", picPath);
        map.put("userId", LekuAccountManager.getInstace().getAccountId());


        CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(Request.Method.POST,
                ProtocolConstant.PROTOCOL_RESET_HEADPIC, new JSONObject(map).toString(), BaseResp.class, new Response
                .Listener<BaseResp>() {
            @Override
            public void onResponse(BaseResp resp) {
                closeProgressDialog();
                if (resp.isRespSuccessful()) {
                    showTipsMsg("头像上传成功");
                } else {
                    showTipsMsg(resp.getErrorMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showNetWorkError(error);
            }
        });
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * The accountInfo parameter shadows the field; initHeadLayout passes the base info. The job id
     * is sent only when positive. A reply with code 0, including one with no code field since
     * optInt defaults to 0, shows the result count, e.g. result 12 shows 12; any other code shows
     * 0. On a network error the label stays as it was.
     */
    public void getSpEvalCount(ServiceBean service, AccountInfo accountInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("session", LekuAccountManager.getInstace().getToken());
            json.put("spUserId", accountInfo.getId());
            if (service.getJobId() > 0) {
                json.put("jobId", service.getJobId());
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ProtocolConstant.PROTOCOL_C_GET_EVAL_COUNT, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject obj) {
                    if (obj.optInt("code") == 0) {
                        service_eval.setText(String.format("查看评价 (%s)", String.valueOf(obj.optInt("result"))));
                    } else {
                        service_eval.setText(String.format("评价 (%s)", 0));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            RequestManager.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a successful reply with a non-null result, stamps the update time and stores the account
     * through addAccount, which restarts the 30-minute window checked in onActivityCreated. Errors
     * are ignored, so the next onActivityCreated tries again.
     */
    public void getSpInfo(long id) {
        JSONObject json = new JSONObject();
        try {
            json.put("session", LekuAccountManager.getInstace().getToken());
            json.put("userId", id);

            CustomJsonRequest<ServerInfoResponse> request = new CustomJsonRequest<ServerInfoResponse>(Request.Method.POST,
                    ProtocolConstant.PROTOCOL_C_GET_SP_INFO, json.toString(), ServerInfoResponse.class, new Response
                    .Listener<ServerInfoResponse>() {
                @Override
                public void onResponse(ServerInfoResponse resp) {
                    if (resp.isRespSuccessful()) {
                        ServerBean serverBean = resp.getResult();
                        if (serverBean != null) {
                            LekuAccountManager.getInstace().setUpdateInfoTime(System.currentTimeMillis());
                            LekuAccountManager.getInstace().addAccount(serverBean);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            RequestManager.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private static String img_reg = "(http://|www)(.*).(gif|jpg|jpeg|bmp|png)";

    public static boolean getImageReg(String content) {
        return !TextUtils.isEmpty(content) && content.matches(img_reg);
    }

    /**
     * Does nothing until user_photo is looked up in onActivityCreated.
     */
    public void setHeadImg(int img) {
        if (user_photo != null) {
            user_photo.setImageResource(img);
        }
    }

    /**
     * xUtils bitmap callback that puts the loaded bitmap straight into the circular view, ignores
     * failures and prints progress as current/total to standard output.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<CircularImageView> {

        @Override
        public void onLoadCompleted(CircularImageView container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
            container.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadFailed(CircularImageView container, String uri, Drawable drawable) {
        }

        @Override
        public void onLoading(CircularImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
            System.out.println("=========" + current + "/" + total);
        }
    }

}
