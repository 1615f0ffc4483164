/*
 * Shows either the signed-in account's personal identity details or its first company's details as
 * a labelled list, chosen by an int "type" extra of 10 or 11. onCreate creates the adapter, then
 * initData picks a loader that turns bean fields into display text. The loader hands three
 * parallel lists to the adapter: values, labels from a string array, and per-row flags. initView
 * then attaches the list and chooses its click listener from the type. The account is read from
 * the shared account manager when the activity object is constructed.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.adapter.SelfInfoAdapter;
import com.evrovex.thumbtack.bean.AccountInfo;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.bean.ServiceBean;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SelfInfoActivity extends BaseActivity{

	private SelfInfoAdapter adapter;
	private ListView baseinfo_listview;
	private int type;
	
	private ArrayList<String> contents = new ArrayList<String>();
	private ArrayList<String> names;
	
	private ArrayList<Boolean> special = new ArrayList<Boolean>();
	/**
	 * Placeholder shown for an unset location; it is the same text as genders[0], the label used
	 * for gender code 0.
	 */
	private String empty = "未填写";
	
	/**
	 * In both arrays index 0 is the positive state and index 1 the negative one; the loaders pick
	 * entries by that order.
	 */
	private String[] isAuth = {"已认证","未认证"};
	private String [] identState = {"已备案","未备案"};
	/**
	 * Indexed directly by the account's gender code 0, 1 or 2.
	 */
	private String[] genders = {"未填写","男","女"};
	
	/**
	 * Read once when the activity object is constructed, before onCreate runs; account and service
	 * both come from this one bean.
	 */
	private ServerBean serverBean = LekuAccountManager.getInstace().getAccount();
	private AccountInfo account = serverBean.getBaseInfo();   //用户身份信息
	private ServiceBean  service;      //服务商信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		adapter = new SelfInfoAdapter(this);
		// initData must run before initView, because initView picks the click listener from the
		// type that initData reads.
		initData();
		initView();
	}

	@Override
	public void handleClickEvent(View view) {
		switch(view.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		baseinfo_listview = (ListView)findViewById(R.id.list_info);
		baseinfo_listview.setAdapter(adapter);
		// Company rows open their detail; identity rows can only be changed through customer service.
		baseinfo_listview.setOnItemClickListener(type == 11 ? listener : contactUsListener);
	}


	@Override
	public void initData() {
		initTitleBar();
		
		
		// Without extras type stays 0, no rows are handed to the adapter, and taps go to the
		// contact listener.
		if(getIntent().getExtras() != null){
			type = getIntent().getExtras().getInt("type");
			// 10 loads identity rows and 11 company rows; any other value loads nothing.
			switch(type){
			case 10:  //个人身份信息
				getIdentityInfo();
				break;
			case 11:   //公司信息
				getCompanyInfo();
				break;
			default:
				
				break;
			}
		}
	}


	public void getIdentityInfo(){
		setTitle("认证信息");
		String gender = "";
		// Gender codes 0, 1 and 2 map to the matching genders entry; any other code leaves an
		// empty string.
		if(account.getGender()==0){
			gender = genders[0];
		}else if(1 == account.getGender()) {
			gender = genders[1];
		}else if(2 == account.getGender()){
			gender = genders[2];
		}
		
		String isAu = "";
		String ident = "";
		// Only an auth value of exactly 1 takes the first entries; every other value, including 0,
		// takes the second.
		if(1 == account.getIsAuth()){
			isAu = isAuth[0];
			ident = identState[0];
		}else{
			isAu = isAuth[1];
			ident = identState[1];
		}
				
		String location;
		// An empty location is replaced by the placeholder so the row never shows blank.
		if(!"".equals(account.getLocation())){
			location = account.getLocation();
		}else{
			location = empty;
		}
		// The six flags line up with the six rows in order.
		setIdentityInfo(account.getName(),gender,account.getBirthday(),account.getIdCardNo(),location,ident,false,false,true,true,false,true);
	}
	
	public void getCompanyInfo(){
		setTitle("公司信息");
		// Only the account's first service is shown, read at index 0.
		service = serverBean.getServices().get(0);
		String isAu;
		// Unlike the identity check, only 0 means not authenticated here; any non-zero value, such
		// as 2, takes the authenticated entry.
		if(service.getIsAuth() == 0){
			isAu = isAuth[1];
		}else{
			isAu = isAuth[0];
		}
		
		// Staff count is an int turned into text; only the last row, the auth state, is flagged
		// true.
		setCompanyInfo(service.getCompanyName(),service.getCompanyLogo(),service.getCompanyFoundationTime(),
				       String.valueOf(service.getCompanyStaff()),isAu,false,false,false,false,true);
	}

	
	/**
	 * Appends one entry per value to contents and one per flag to special, so index i of contents,
	 * names and special all describe row i. The lists are appended to rather than replaced, so
	 * each screen builds them once, from onCreate.
	 */
	public void setIdentityInfo(String name, String gender,  String birthday, String idCardNo, String address, String identState,
			boolean ident_isModifiable,boolean availTime_isModifiable,
			boolean setAvail_isModifiable,boolean address_isModifiable, 
			boolean profile_isModifiable,boolean account_isModifiable){
		
		contents.add(name);
		contents.add(gender);
		contents.add(birthday);
		contents.add(idCardNo);
		contents.add(address);
		contents.add(identState);
		
		// Labels come from a string resource; its length must match the six values above, since
		// rows are matched by index.
		names = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.self_identinfo)));
		
		special.add(ident_isModifiable);
		special.add(availTime_isModifiable);
		special.add(setAvail_isModifiable);
		special.add(address_isModifiable);
		special.add(profile_isModifiable);
		special.add(account_isModifiable);
		
		adapter.setData(contents,names,special);
	}
	
	/**
	 * Same parallel-list scheme as setIdentityInfo, with five company rows and the company label
	 * array.
	 */
	public void setCompanyInfo(String companyName, String companyLogo,String foundationTime,String staffCount,String authState,
			boolean companyName_isModifiable,boolean companyLogo_isModifiable,
			boolean foundationTime_isModifiable,boolean staffCount_isModifiable,boolean authState_isModifiable){
		
		contents.add(companyName);
		contents.add(companyLogo);
		contents.add(foundationTime);
		contents.add(staffCount);
		contents.add(authState);
		
		names = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.self_companyinfo)));
		
		special.add(companyName_isModifiable);
		special.add(companyLogo_isModifiable);
		special.add(foundationTime_isModifiable);
		special.add(staffCount_isModifiable);
		special.add(authState_isModifiable);
		
		adapter.setData(contents,names,special);
	}
	
	/**
	 * Used only for the company screen; position indexes names and contents, which are in row
	 * order.
	 */
	private OnItemClickListener listener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The logo row, found by its label, shows a picture and has no text detail.
			if(!names.get(position).equals("企业LOGO")){
				Intent intent = new Intent(SelfInfoActivity.this,ItemDetailActivity.class);
				// The detail screen gets the row's label as its title and the row's value as its
				// content.
				intent.putExtra("title", names.get(position));
				intent.putExtra("content", contents.get(position));
				startActivity(intent);
			}
		}
	
	};
	
		/**
		 * Used for every type other than 11; a tap on any row shows the contact dialog.
		 */
		public OnItemClickListener contactUsListener = new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showHideDialog();
			}
			
		};
		
		public void showHideDialog(){
			// The click callback is empty, so pressing a button does nothing here beyond what the
			// dialog itself does.
			AlertDialog.showAlertDialog(SelfInfoActivity.this, getString(R.string.contact_us_title),
	    		                    	getString(R.string.contact_us_content), getString(R.string.contact_us_ok_btn), 
	    		                    	    new AlertDialog.OnAlertViewClickListener(){

						@Override
						public void OnAlertViewClick(String btnText) {
						}
		                  },new String[]{"取消"},null).show();
		}
}
