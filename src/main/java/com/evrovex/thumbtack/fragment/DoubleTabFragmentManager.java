/*
 * Uses the same switching scheme as the demand manager, for two tabs in R.id.fragment_container,
 * except that the caller passes the fragment class and a Bundle. A fragment that isn't yet
 * attached is created by reflection, with the Bundle as its arguments. One that is already
 * attached is shown and receives the Bundle through refreshPage. mLastTag starts at the left page
 * and names the fragment to hide on the next switch.
 */
package com.evrovex.thumbtack.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evrovex.thumbtack.R;

public class DoubleTabFragmentManager {
	
	private FragmentManager mFragmentManager;
	
	private String  mLastTag = TAG.LEFT_PAGE;
	
	public DoubleTabFragmentManager(FragmentManager fragmentManager){
		
		this.mFragmentManager = fragmentManager;
	}
	
	
	public String getmLastTag() {
		return mLastTag;
	}


	public void setmLastTag(String mLastTag) {
		this.mLastTag = mLastTag;
	}


	public FragmentManager getFragmentManager(){
		
		return mFragmentManager;
	}
	
	public void addFragment(String tag,Bundle data,Class<? extends BaseFragment> cl){
		
		 Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		 FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		 
		 if (!TextUtils.isEmpty(mLastTag)) {
			 
			 Fragment oldfragment = mFragmentManager.findFragmentByTag(mLastTag);
			 // When the tag is the one already shown, nothing is hidden.
			 if(oldfragment != null && !mLastTag.equalsIgnoreCase(tag)){
				
				 fragmentTransaction.hide(oldfragment);
			 }
		 }
		 
		 mLastTag = tag;
		 
		 if(fragment == null){
			 
			  // The class is used only here; for a tag that is already attached it is ignored.
			  fragment = createFragment(tag,data,cl);
			  fragmentTransaction.add(R.id.fragment_container, fragment, tag);
			  fragment.setUserVisibleHint(false);
			  
		 }else{
			 
			 fragmentTransaction.show(fragment);
			 setFragmentData(tag, data);
			 fragment.setUserVisibleHint(false);
		 }
		 fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void setFragmentData(String tag,Bundle data){
		
		BaseFragment baseFragment = (BaseFragment) mFragmentManager.findFragmentByTag(tag);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		if(baseFragment != null){

			// Runs with the Bundle on every switch back to an attached tab.
			baseFragment.refreshPage(data);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	
	private Fragment createFragment(String tag,Bundle data,Class<? extends BaseFragment> cl){
		
		BaseFragment baseFragment = null;
    	try {
    		
    		// Needs a public no-argument constructor; if instantiation fails, the stack trace is
    		// printed and null is returned.
    		baseFragment = cl.newInstance();
    		// The Bundle becomes the new fragment's arguments; later data for the same tag goes
    		// through refreshPage instead.
    		baseFragment.setArguments(data);
		} catch (Exception e) {
			 e.printStackTrace();
		}
    		
    	return baseFragment;
	}
	
	/**
     * 根据tag初始化fragment状态，将其它fragment置为隐藏，移除指定的fragment
     */
    public void initFragmentState(String tag) {
    	
        if (!TextUtils.isEmpty(tag)) {

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            for (String item : TAG.TAGS) {

                if (!tag.equals(item)) {

                    Fragment fragment = mFragmentManager.findFragmentByTag(item);
                    if (fragment != null && !fragment.isHidden()) {
                        transaction.hide(fragment);
                    }
                } else {

                    Fragment fragment = mFragmentManager.findFragmentByTag(item);
                    if (fragment != null && !fragment.isHidden()) {
                        // Removing the named tab, rather than hiding it, makes the next
                        // addFragment for it create a new instance with fresh arguments.
                        transaction.remove(fragment);
                    }
                }
            }
            // The transaction is committed only if some fragment was hidden or removed.
            if (!transaction.isEmpty()) {
                transaction.commitAllowingStateLoss();
            }
        }
    }
	
	public static class TAG{
		
		public static final String LEFT_PAGE = "left_page";
		public static final String RIGHT_PAGE = "right_page";
		public static final String[] TAGS = {LEFT_PAGE,RIGHT_PAGE};
	}
	

}
