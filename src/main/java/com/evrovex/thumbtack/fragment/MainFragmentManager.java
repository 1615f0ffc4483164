/*
 * Switches the fragments in the R.id.main_fragment container, with one fragment per tag in TAG.
 * addFragment hides the fragment of the last tag and shows the requested one, creating and adding
 * it on first use, then records the new tag in mLastTag. For a fragment that already exists, it
 * also passes data through setFragmentData to BaseFragment.refreshPage. initFragmentState hides
 * the fragments of the other tags and removes the selected one. Every transaction is committed
 * allowing state loss.
 */
package com.evrovex.thumbtack.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evrovex.thumbtack.R;

public class MainFragmentManager {

	private FragmentManager mFragmentManager;

	/**
	 * Starts as HOMEPAGE, so the first addFragment call hides a home fragment if one already
	 * exists under that tag.
	 */
	private String mLastTag = MainFragmentManager.TAG.HOMEPAGE;

	public MainFragmentManager(FragmentManager fragmentManager) {
		this.mFragmentManager = fragmentManager;
	}

	public String getmLastTag() {
        return mLastTag;
    }

    public void setmLastTag(String mLastTag) {
        this.mLastTag = mLastTag;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /**
     * 每次往MainActivity上添加Fragment
     */
    public void addFragment(String tag, Object data) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);

        // 开启事务
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(mLastTag)) {
            Fragment oldfragment = mFragmentManager.findFragmentByTag(mLastTag);
            if (oldfragment != null) {
                // When the current tag is selected again, the hide is skipped, so the same
                // fragment is not hidden and shown in one transaction.
                if (!mLastTag.equalsIgnoreCase(tag)) {
                    fragmentTransaction.hide(oldfragment);
                }
            }
        }

        mLastTag = tag;
        if (fragment == null) {
            // Example: the first call with BID creates a BidFragment and adds it under "bid"; a
            // later call finds it, shows it and passes data to refreshPage. createFragment ignores
            // data and returns null for a tag it does not list.
            fragment = createFragment(tag, data);
            fragmentTransaction.add(R.id.main_fragment, fragment, tag);
            fragment.setUserVisibleHint(false);
        } else {
            fragmentTransaction.show(fragment);
            // setFragmentData opens and commits a separate transaction with no operations; the
            // refresh itself is a direct call on the fragment.
            setFragmentData(tag, data);
            fragment.setUserVisibleHint(false);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

	public void setFragmentData(String tag, Object data) {
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		if (fragment != null && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).refreshPage(data);

		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	private Fragment createFragment(String tag, Object data) {
		Fragment fragment = null;
		if (MainFragmentManager.TAG.HOMEPAGE.equals(tag)) { //首页
			fragment = new HomePageFragment();
		} else if (MainFragmentManager.TAG.REQUIREMENT.equals(tag)) {
			fragment = new RequirementFragment();
		} else if (MainFragmentManager.TAG.MESSAGE.equals(tag)) {
			fragment = new MessageFragment();
		} else if (MainFragmentManager.TAG.BID.equals(tag)) {
			fragment = new BidFragment();
		} else if (MainFragmentManager.TAG.SELF.equals(tag)) {
			fragment = new SelfFragment();
		} else if (MainFragmentManager.TAG.SETTING.equals(tag)) {
			fragment = new SettingFragment();
		}
		return fragment;
	}

	public void initFragmentState(String selectTag) {
		if (TextUtils.isEmpty(selectTag)) {
			return;
		}
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// For every tag other than the selected one, a visible fragment is hidden; the selected
		// tag's fragment is removed if it is visible.
		for (String tag : TAG.TAGS) {
			if (!selectTag.equals(tag)) {
				Fragment fragment = mFragmentManager.findFragmentByTag(tag);
				if (fragment != null && !fragment.isHidden()) {
					transaction.hide(fragment);
				}
			} else {
				Fragment fragment = mFragmentManager.findFragmentByTag(tag);
				if (fragment != null && !fragment.isHidden()) {
					transaction.remove(fragment);
				}
			}
		}

		// Nothing is committed when no fragment needed hiding or removing.
		if (!transaction.isEmpty()) {
			transaction.commitAllowingStateLoss();
		}
	}

	public static class TAG {
		/**
		 * 首页
		 */
		public static final String HOMEPAGE = "homepage";
		/**
		 * 需求
		 */
		public static final String REQUIREMENT = "requirement";
		/**
		 * 消息
		 */
		public static final String MESSAGE = "message";
		/**
		 * 竞标
		 */
		public static final String BID = "bid";
		/**
		 * 我
		 */
		public static final String SELF = "self";

		/**
		 * 设置
		 */
		public static final String SETTING = "setting";

		/**
		 * The order in which initFragmentState walks the tags; createFragment handles every tag
		 * listed here.
		 */
		public static final String[] TAGS = {TAG.HOMEPAGE, TAG.REQUIREMENT, TAG.BID, TAG.SELF, TAG.MESSAGE, TAG.SETTING};

	}

}
