/*
 * Main screen: a slide-out ResideMenu whose items switch fragments through MainFragmentManager,
 * with push messages turned into "new" badges or fragment refreshes. onCreate starts the push
 * service, loads the account, builds the menu, fills the header and then shows either the restored
 * fragment or the home one. The fragment tag shown last is saved in onSaveInstanceState and read
 * back in onCreate. Push messages arrive through the start intent, onNewIntent and the broadcast
 * callback, and all three go to parsePushMsg. Opening the menu refreshes the requirement badge and
 * may fetch fresh account info, and both this and P2C rewrite the stored account and then call
 * updateUserType.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.AccountInfo;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.constant.PushMsgType;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.fragment.MainFragmentManager;
import com.evrovex.thumbtack.frame.ResideMenu;
import com.evrovex.thumbtack.frame.ResideMenuItem;
import com.evrovex.thumbtack.push.BaiduPushUtil;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.ServerInfoResponse;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CheckJobImagesActivity{
	
	/**
	 * Every selectable menu item, filled once by setUserType; onCreate, setItemSelected and
	 * handleClickEvent walk or compare against this list.
	 */
	private ArrayList<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
	private MainFragmentManager fragmentManager;
	private static final String SHOW_FRAGMENT_TAG="fragment_tag";
	private String mShowTag;
	private ResideMenu resideMenu;
	private AccountInfo bean;
	private ResideMenuItem itemHome;
	private ResideMenuItem itemRequ;
	private ResideMenuItem itemMsg;
	private ResideMenuItem itemBid;
	private ResideMenuItem itemProfile;
	private ResideMenuItem itemSetting;
	private ResideMenuItem itemCall;
	/**
	 * Item of the fragment shown now; clicking it again only closes the menu, and
	 * setLastItemReaded clears its badge.
	 */
	private ResideMenuItem lastItem;
	private PushMsgBean pushMsg = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 启动百度推送服务
		BaiduPushUtil.startPushWork(this);
		// 初始化推送消息接收广播
		registerPushMsgReceiver();

		// Order matters: initView reads bean set by initData and uses resideMenu built by
		// setUpMenu.
		initData();
		setUpMenu();
		initView();
		// Created after the menu, so parsePushMsg below always finds a non-null manager from this
		// point on.
		fragmentManager = new MainFragmentManager(getSupportFragmentManager());
		// On recreation the tag of the last shown fragment is restored so the existing fragments
		// are reused rather than added again, and its menu item becomes the last item again.
		if (savedInstanceState != null) {
			mShowTag = savedInstanceState.getString(SHOW_FRAGMENT_TAG);
			fragmentManager.initFragmentState(mShowTag);
			for (ResideMenuItem item : items) {
				if (item.getTag().equals(mShowTag)) lastItem = item;
			}
		}
		if (TextUtils.isEmpty(mShowTag)) {
			setItemSelected(itemHome);
			mShowTag = "homepage";
			fragmentManager.addFragment(MainFragmentManager.TAG.TAGS[0], null);
			lastItem = itemHome;
		}
		
		// 解析推送的消息数据
		parsePushMsg(getIntent());
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerPushMsgReceiver in onCreate.
		unRegisterPushMsgReceiver();
	}

	@Override
	public void parsePushMsgBroadcastData(Intent intent) {
		parsePushMsg(intent);
	}

	/**
	 * 
	 * 从Intent中获取推送消息并进行处理
	 * @param intent
	 * 
	 * void 
	 *
	 */
	@SuppressWarnings("static-access")
	private void parsePushMsg(Intent intent) {
		// A null extra means the intent carries no push message, and nothing happens.
		pushMsg = (PushMsgBean)intent.getSerializableExtra("pushMsg");
		if (pushMsg != null) {
		    LogUtil.printOutInfo("##>>>Push msg type", String.valueOf(pushMsg.getData_type()));
			int msgType = pushMsg.getData_type();
			// For each handled type, if its target fragment is already showing, adding it again
			// refreshes it; otherwise only the menu item's badge is shown, so the user sees it on
			// the next menu open.
			switch (msgType) {
				case PushMsgType.TYEP_NEW_REQUIREMENT:
					if (fragmentManager != null) {
						if (fragmentManager.getmLastTag().equals("bid")) {
							fragmentManager.addFragment("bid", null);
						} else {
							itemBid.setNewTipVisibility(View.VISIBLE);
						}
					}
					break;
				case PushMsgType.TYEP_ASK_REQUIREMENT: // 新提问
					if (fragmentManager != null) {
						if (fragmentManager.getmLastTag().equals("bid")) {
							fragmentManager.addFragment("bid", null);
						} else {
							itemBid.setNewTipVisibility(View.VISIBLE);
						}
					}
					break;
				case PushMsgType.TYEP_BID_SUCCESS:
				case PushMsgType.TYEP_BID_FAILURE:
					if (fragmentManager != null) {
						if (fragmentManager.getmLastTag().equals("message")) {
							fragmentManager.addFragment("message", null);
						} else {
							itemMsg.setNewTipVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
			}
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    if (intent != null) {
	        // A non-empty "tag" extra opens the requirement fragment instead of handling a push
	        // message, and returns early.
	        String tag = intent.getStringExtra("tag");
	        if (!TextUtils.isEmpty(tag)) {
	            fragmentManager.addFragment((String) itemRequ.getTag(), null);
	            if (itemRequ != null) {
	                lastItem = itemRequ;
	                setItemSelected(itemRequ);
	    			// Only for user type 5, a P2C request is sent; on success it switches the
	    			// stored type to 7.
	    			if (5 == LekuAccountManager.getInstace().getUserType()) {
	                    P2C(LekuAccountManager.getInstace().getAccountId());
	    			}
                }
                return;
            }
        }
	    parsePushMsg(intent);
	}
	
	private void setUpMenu() {

		// attach to current activity;
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		// Each item's tag is a MainFragmentManager tag; handleClickEvent passes it to addFragment
		// and onCreate matches it against the saved tag.
		resideMenu.setScaleValue(0.6f);

		itemHome = new ResideMenuItem(this, R.drawable.icon_home, "首页", false);
		itemHome.setTag(MainFragmentManager.TAG.TAGS[0]);
		itemHome.setId(-1617323623);

		itemRequ = new ResideMenuItem(this, R.drawable.icon_requ, "需求", false);
		itemRequ.setTag(MainFragmentManager.TAG.TAGS[1]);
		itemRequ.setId(-1617323624);
		
		itemBid = new ResideMenuItem(this, R.drawable.icon_bid, "竞价", false);
		itemBid.setTag(MainFragmentManager.TAG.TAGS[2]);
		itemBid.setId(-1617323625);
		
		itemProfile = new ResideMenuItem(this, R.drawable.icon_profile, "我的", false);
		itemProfile.setTag(MainFragmentManager.TAG.TAGS[3]);
		itemProfile.setId(-1617323626);
		
		itemMsg = new ResideMenuItem(this, R.drawable.icon_client, "通知", false);
		itemMsg.setTag(MainFragmentManager.TAG.TAGS[4]);
		itemMsg.setId(-1617323627);
		
		// Setting and contact items are styled apart from the main list and go to separate menu
		// slots.
		itemSetting = new ResideMenuItem(this, R.drawable.icon_setting, "设置", false);
		itemSetting.setId(-1617323628);
		
		itemSetting.setArrowVisible(View.GONE);
		itemSetting.setUnderLineVisibility(View.GONE);
		itemSetting.setTag("setting");
		itemSetting.setTitleColor(0x5affffff);
		itemSetting.setItemSize(20, 5, 15, 0);
		
		itemCall = new ResideMenuItem(this, R.drawable.icon_main_call, "联系客服", false);
		itemCall.setId(-1617323629);
		itemCall.setArrowVisible(View.GONE);
		itemCall.setUnderLineVisibility(View.GONE);
		itemCall.setTag("call");
		itemCall.setTitleColor(0x5affffff);
		itemCall.setItemSize(20, 5, 15, 0);
		
		// Clicks go to this activity's handleClickEvent.
		itemHome.setOnClickListener(this);
		itemRequ.setOnClickListener(this);
		itemMsg.setOnClickListener(this);
		itemBid.setOnClickListener(this);
		itemProfile.setOnClickListener(this);
		itemSetting.setOnClickListener(this);
		itemCall.setOnClickListener(this);
		setUserType();
	}
	
	private void setUserType(){
		// All three branches add the same five items in the same order and differ only in which
		// are hidden and which one loses its underline as the last visible entry: type 3 hides bid
		// and message, type 5 hides requirement, any other type hides none.
		if(LekuAccountManager.getInstace().getUserType() == 3){
			resideMenu.addMenuItem(itemHome, 0);
			resideMenu.addMenuItem(itemRequ, 0);
			resideMenu.addMenuItem(itemBid, 0);
			resideMenu.addMenuItem(itemProfile, 0);
			resideMenu.addMenuItem(itemMsg, 0);
			itemBid.setVisibility(View.GONE);
			itemMsg.setVisibility(View.GONE);
			itemProfile.setUnderLineVisibility(View.GONE);
		}else if(LekuAccountManager.getInstace().getUserType() == 5){
			resideMenu.addMenuItem(itemHome, 0);
			resideMenu.addMenuItem(itemRequ, 0);
			resideMenu.addMenuItem(itemBid, 0);
			resideMenu.addMenuItem(itemProfile, 0);
			resideMenu.addMenuItem(itemMsg, 0);
			itemRequ.setVisibility(View.GONE);
			itemMsg.setUnderLineVisibility(View.GONE);
		}else{
			resideMenu.addMenuItem(itemHome, 0);
			resideMenu.addMenuItem(itemRequ, 0);
			resideMenu.addMenuItem(itemBid, 0);
			resideMenu.addMenuItem(itemProfile, 0);
			resideMenu.addMenuItem(itemMsg, 0);
			itemMsg.setUnderLineVisibility(View.GONE);
		}
		resideMenu.addSettingItem(itemSetting);
		resideMenu.addContactItem(itemCall);
		// itemSetting is appended after the menu items, so it comes last in setItemSelected's
		// loop.
		items.addAll(resideMenu.getMenuItems());
		items.add(itemSetting);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is handed to the menu, which decides whether it drags the menu or reaches
		// the content.
		return resideMenu.dispatchTouchEvent(ev);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}
	
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {

		@Override
		public void openMenu() {
		    // The requirement badge is rebuilt from push messages stored for this account: it is
		    // shown if either list is non-empty and hidden otherwise.
		    List<PushMsgBean> pushNewBidBeans = PushMsgTabUtil.getPushMsg(PushMsgType.TYEP_NEW_BID, LekuAccountManager.getInstace().getAccountId());
		    List<PushMsgBean> pushNewQusetions = PushMsgTabUtil.getPushMsg(PushMsgType.TYEP_ASK_REQUIREMENT, LekuAccountManager.getInstace().getAccountId());
		    if ((pushNewBidBeans != null && pushNewBidBeans.size() > 0) || (pushNewQusetions != null && pushNewQusetions.size() > 0)) {
		           if (itemRequ != null) {
		                itemRequ.setNewTipVisibility(View.VISIBLE);
		            }
		    } else {
		        itemRequ.setNewTipVisibility(View.GONE);
		    }
			// 1000 * 60 * 30 = 1,800,000 ms, so account info is fetched again only when the last
			// update is over 30 minutes old.
			if (System.currentTimeMillis() - LekuAccountManager.getInstace().getUpdateInfoTime() > 1000 * 60 * 30) {
				getSpInfo(bean.getId());
			}
		}

		@Override
		public void closeMenu() {
		}
	};
	
	public void setItemSelected(ResideMenuItem selectedItem){
        for (ResideMenuItem item : items) {
            // The selected item gets its highlighted icon, arrow and title color; each other item
            // is reset to its normal look.
            if (item == selectedItem) {
            	if (MainFragmentManager.TAG.TAGS[0].equals(item.getTag())) {
            		item.setIcon(R.drawable.icon_home_selected);
				} else if (MainFragmentManager.TAG.TAGS[1].equals(item.getTag())) {
					item.setIcon(R.drawable.icon_requ_selected);
				} else if (MainFragmentManager.TAG.TAGS[2].equals(item.getTag())) {
					item.setIcon(R.drawable.icon_bid_selected);
				} else if (MainFragmentManager.TAG.TAGS[3].equals(item.getTag())) {
					item.setIcon(R.drawable.icon_profile_selected);
				}  else if (MainFragmentManager.TAG.TAGS[4].equals(item.getTag())) {
					item.setIcon(R.drawable.icon_msg_selected);
				}  else if (MainFragmentManager.TAG.TAGS[5].equals(item.getTag())) {
					item.setIcon(R.drawable.icon_setting_selected);
				}
            	item.setArrow(R.drawable.icon_arrow_selected);
            	item.setTitleColor(0xFF00CCFF);
            	continue;
            }
            // An unselected item whose tag equals TAGS[5] gets the dimmed title and ends the loop,
            // so items after it are not reset.
            if (MainFragmentManager.TAG.TAGS[5].equals(item.getTag())) {
            	item.setIcon(R.drawable.icon_setting);
            	item.setTitleColor(0x5affffff);
            	item.setArrow(R.drawable.icon_arrow);
            	break;
			}
            if (MainFragmentManager.TAG.TAGS[0].equals(item.getTag())) {
            	item.setIcon(R.drawable.icon_home);
			} else if (MainFragmentManager.TAG.TAGS[1].equals(item.getTag())) {
				item.setIcon(R.drawable.icon_requ);
			} else if (MainFragmentManager.TAG.TAGS[2].equals(item.getTag())) {
				item.setIcon(R.drawable.icon_bid);
			} else if (MainFragmentManager.TAG.TAGS[3].equals(item.getTag())) {
				item.setIcon(R.drawable.icon_profile);
			} else if (MainFragmentManager.TAG.TAGS[4].equals(item.getTag())) {
				item.setIcon(R.drawable.icon_msg);
			}
        	item.setTitleColor(0xffffffff);
        	item.setArrow(R.drawable.icon_arrow);
        }
    }
	
	
	@Override
	public void onBackPressed() {
		// Back closes the activity only while the menu is open; otherwise it opens the menu, so
		// leaving takes two presses from a content screen.
		if (resideMenu != null&&resideMenu.isOpened()) {
			finish();
		} else {
			resideMenu.openMenu(0);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the same fragment and lastItem.
		outState.putString(SHOW_FRAGMENT_TAG, fragmentManager.getmLastTag());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mShowTag = savedInstanceState.getString(SHOW_FRAGMENT_TAG);
		}
	}
	
	public void setLastItemReaded() {
	    // lastItem is set on the first start, on a restore and when an item is clicked.
	    lastItem.setNewTipVisibility(View.GONE);
    }
	
	@Override
	public void handleClickEvent(View view) {
		// Contact item opens customer service and changes neither the fragment nor the selection.
		if (view == itemCall) 
		{
			callCustomerService();
		}
		else if(view == lastItem)
		{
			resideMenu.closeMenu();
		}
		else
		{
			// Any other item becomes current: its fragment is shown by tag, message and bid badges
			// are cleared on open, then the menu closes and the highlight moves.
			lastItem = (ResideMenuItem) view;
			if (view == itemHome) 
			{
				fragmentManager.addFragment((String) itemHome.getTag(), null);
			} else if (view == itemProfile) {
				fragmentManager.addFragment((String) itemProfile.getTag(), null);
			} else if (view == itemRequ) {
				fragmentManager.addFragment((String) itemRequ.getTag(), null);
			}  else if (view == itemMsg) {
			    itemMsg.setNewTipVisibility(View.GONE);
				fragmentManager.addFragment((String) itemMsg.getTag(), null);
			} else if (view == itemBid) {
                itemBid.setNewTipVisibility(View.GONE);
                fragmentManager.addFragment((String) itemBid.getTag(), null);
            } else if (view == itemSetting) {
				fragmentManager.addFragment((String) itemSetting.getTag(), null);
			}
			
			resideMenu.closeMenu();
			setItemSelected((ResideMenuItem) view);
		}
	}

	@Override
	public void initView() {
		// The local head picture path is stored per account under "head_path" plus the account id;
		// an empty path, a file that fails to decode or an OutOfMemoryError while decoding all
		// fall back to the account's head picture.
		String path =  PreferenceUtils.getStringVal(
			    "head_path"
			            + String.valueOf(LekuAccountManager.getInstace().getAccountId()),"");
		if(!TextUtils.isEmpty(path)){
			try {
				
				Bitmap photo = BitmapFactory.decodeFile(path);
				if(photo != null){
					resideMenu.setHeadImg(photo);
				}else{
					resideMenu.setHeadImg(bean.getHeadPic());
				}
			
			} catch (OutOfMemoryError e) {
				resideMenu.setHeadImg(bean.getHeadPic());
			}
		}else{
			resideMenu.setHeadImg(bean.getHeadPic());
		}
		resideMenu.setNameText(bean.getName());
	}

	@Override
	public void initData() {
		bean = LekuAccountManager.getInstace().getAccount().getBaseInfo();
	}
	public void P2C(long id){
		JSONObject json = new JSONObject();
		try {
			// Request body is the session token and the user id; a response code of 0 means
			// success.
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("userId", id);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,ProtocolConstant.PROTOCOL_P_2_C, json, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject resp) {
					if(resp.optInt("code") == 0){
						ServerBean server =  LekuAccountManager.getInstace().getAccount();
						// The account is changed in memory, then removed and added again so the
						// manager holds the updated copy, and only then is the menu updated.
						server.getBaseInfo().setUserType(7);
						LekuAccountManager.getInstace().delAccount();
						LekuAccountManager.getInstace().addAccount(server);
						updateUserType();
					}else{
						showTipsMsg(resp.optString("errorMessage"));
					}
					
				}
			}, defErrorListener);
			RequestManager.getRequestQueue().add(request);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 描述: 更新用户信息在UI上<br>
	 * void 
	 *
	 */
	public void updateUserType(){
		// Only user type 7 changes the menu: every item hidden by setUserType is shown again, and
		// the underline moves back to the last item.
		if(LekuAccountManager.getInstace().getUserType() == 7){
			itemRequ.setVisibility(View.VISIBLE);
			itemBid.setVisibility(View.VISIBLE);
			itemMsg.setVisibility(View.VISIBLE);
			itemProfile.setUnderLineVisibility(View.VISIBLE);
			itemMsg.setUnderLineVisibility(View.GONE);
		}
	}
	
	public void getSpInfo(long id) {
		JSONObject json = new JSONObject();
		try {
			json.put("session", LekuAccountManager.getInstace().getToken());
			json.put("userId", id);
			// On success with a non-null result, the update time is stamped first, which resets
			// the 30-minute check in openMenu, then the stored account is replaced and the menu
			// updated. Errors are ignored.
			CustomJsonRequest<ServerInfoResponse> request = new CustomJsonRequest<ServerInfoResponse>(Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_GET_SP_INFO, json.toString(), ServerInfoResponse.class,
					new Response.Listener<ServerInfoResponse>() {
						@Override
						public void onResponse(ServerInfoResponse resp) {
							if (resp.isRespSuccessful()) {
								ServerBean server = resp.getResult();
								if (server != null) {
									LekuAccountManager.getInstace().setUpdateInfoTime(System.currentTimeMillis());
									LekuAccountManager.getInstace().delAccount();
									LekuAccountManager.getInstace().addAccount(server);
									updateUserType();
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
	
	/**
	 * 描述: 设定侧边栏拖动是否可用<br>
	 * void 
	 * @param enable 
	 *
	 */
	public void setResideMenuSlideEnabled(boolean enable) {
		if (resideMenu != null) {
		    resideMenu.setAllowedSlide(enable);
		}
	}
}
