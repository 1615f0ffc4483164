/*
 * Switches the fragment shown inside R.id.fragment_layout between two tagged fragments, underway
 * and employment. addFragment hides the fragment of the last tag. It then either creates and adds
 * the fragment for the new tag, or shows the existing one and passes it new data through
 * refreshPage. mLastTag records the tag shown last, so the next switch knows what to hide.
 * initFragmentState hides the other tagged fragment and removes the named one when it is visible,
 * so the next addFragment for that tag builds a new instance.
 */
package com.evrovex.thumbtack.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evrovex.thumbtack.R;

public class DemandFragmentManager {
    
    private FragmentManager mFragmentManager;

    /**
     * Starts as underway, so the first switch to employment hides an underway fragment if one is
     * already attached.
     */
    private String mLastTag = TAG.UNDERWAY;

    public DemandFragmentManager(FragmentManager fragmentManager) {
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
    
    public void addFragment(String tag, Object data) {

        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        if (!TextUtils.isEmpty(mLastTag)) {
            Fragment oldfragment = mFragmentManager.findFragmentByTag(mLastTag);
            // Adding the tag already shown skips the hide, so that fragment stays visible.
            if (oldfragment != null && !mLastTag.equalsIgnoreCase(tag)) {

                fragmentTransaction.hide(oldfragment);
            }
        }

        mLastTag = tag;

        if (fragment == null) {

            fragment = createFragment(tag, data);
            fragmentTransaction.add(R.id.fragment_layout, fragment, tag);
            fragment.setUserVisibleHint(false);

        } else {

            fragmentTransaction.show(fragment);
            // An existing fragment is reused, so new data reaches it through refreshPage and not
            // through arguments.
            setFragmentData(tag, data);
            fragment.setUserVisibleHint(false);
        }
        
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * 设置fragment数据
     */
    public void setFragmentData(String tag, Object data) {

        // The tagged fragment must be a BaseFragment or the cast throws; refreshPage runs at once,
        // and the transaction begun here carries no operations.
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentByTag(tag);
        
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        if (fragment != null) {
            fragment.refreshPage(data);
        }
        
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 创建Fragment
     */
    private Fragment createFragment(String tag, Object data) {
    	
        // Any tag other than the two in TAG yields null.
        Fragment fragment = null;
        if(TAG.UNDERWAY.equals(tag)){
        	
            fragment = new UnderwayFragment();
            
        }else if(TAG.EMPLOYMENT.equals(tag)){
        	
             fragment =new EmploymentFragment();
        }

        return fragment;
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
                        // Only a visible fragment with the given tag is removed; if it is already
                        // hidden, it stays attached.
                        transaction.remove(fragment);
                    }
                }
            }
            // Nothing is committed when no fragment needed hiding or removing.
            if (!transaction.isEmpty()) {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public static class TAG{
    	
        public static final String UNDERWAY = "underway";
        public static final String EMPLOYMENT = "employment";
        public static final String[] TAGS = {UNDERWAY,EMPLOYMENT};
    }


}
