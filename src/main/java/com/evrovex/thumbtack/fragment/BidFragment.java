/*
 * Hosts a two-tab screen whose tags, underway and employment, choose child fragments through a
 * DemandFragmentManager built on the child fragment manager. initView inflates the layout, binds
 * views and clicks with xUtils, wires the title bar and creates the manager. It must run before
 * onActivityCreated, which restores the saved tag (default underway), marks that tab selected and
 * shows it. The last tag is saved with the instance state and shown again on resume and refresh.
 * The back button toggles the reside menu of a MainActivity host.
 */
package com.evrovex.thumbtack.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.frame.ResideMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 竞价
 */
public class BidFragment extends BaseFragment {
    /**
     * Bundle key under which the current child tag survives recreation.
     */
    private static final String SHOW_FRAGMENT_TAG = "fragment_child_tag";
    private DemandFragmentManager manager;
    private String mShowTag;
    private MainActivity activity;
    @ViewInject(R.id.underway)
    private TextView underway;
    @ViewInject(R.id.employment)
    private TextView employment;
    /**
     * Currently highlighted tab, set in onActivityCreated so that tab clicks can deselect it.
     */
    private View selectView ;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a MainActivity host is kept; with any other host the back button does nothing.
		if (activity instanceof MainActivity) {
            this.activity = (MainActivity) activity;
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        if (manager != null ) {
            // Shows the last tag again, passing the title progress bar to addFragment.
            manager.addFragment(manager.getmLastTag(), progressbar);
        }
    }

    @Override
    public void refreshPage(Object page) {
        super.refreshPage(page);
        if (manager != null ) {
            manager.addFragment(manager.getmLastTag(), progressbar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != savedInstanceState) {
            // The saved tag goes to initFragmentState first, then is reused as the tab to select
            // and show.
            mShowTag = savedInstanceState.getString(SHOW_FRAGMENT_TAG);
            manager.initFragmentState(mShowTag);
        }
        if (TextUtils.isEmpty(mShowTag)) {
            mShowTag = "underway";
        }
        if(mShowTag.equals("underway")){
            underway.setSelected(true);
            selectView = underway;
        }else if(mShowTag.equals("employment")){
            employment.setSelected(true);
            selectView = employment;
        }
        // The first show passes no progress bar, unlike clicks, resume and refresh.
        manager.addFragment(mShowTag, null);
        titleTxt.setText("竞价");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getmLastTag records the child shown last, so the same tab returns after recreation.
        outState.putString(SHOW_FRAGMENT_TAG, manager.getmLastTag());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return initView(inflater, container);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater
				.inflate(R.layout.fragment_bid, container, false);
		// inject fills the @ViewInject fields and binds @OnClick for underway and employment;
		// back_btn reaches handleClickEvent through the listener set by initTitleBar.
		ViewUtils.inject(this, contentView);		
		initTitleBar(contentView);	
        manager = new DemandFragmentManager(getChildFragmentManager());
		return contentView;
	}

	@OnClick({ R.id.underway, R.id.employment})
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.underway:
            // Moves the selected state from the previous tab to this one before switching the
            // child.
            selectView.setSelected(false);
			v.setSelected(true);
			selectView = v;
            manager.addFragment("underway", progressbar);
			break;
		case R.id.employment:
            selectView.setSelected(false);
			v.setSelected(true);
			selectView = v;
            manager.addFragment("employment", progressbar);
			break;
		case R.id.back_btn:
            if(activity != null) {
                ResideMenu resideMenu = activity.getResideMenu();
                // Closes the menu when it is open, otherwise opens it with argument 0.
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
}
