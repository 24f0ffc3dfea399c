/*
 * Hosts the search home page: a pager with tab titles whose first page is a recommend page,
 * followed by one SearchItemFragment page for each group fetched from the server. The view first
 * builds the pager from whatever groups already holds, which is only the recommend page before any
 * reply. initData requests the groups, and a successful reply replaces groups and rebuilds the
 * pager adapter so the page count and titles follow it. The title search button opens
 * SearchActivity3, and resuming while visible checks the activity's search tab button.
 */
package com.pelvibex.like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.SearchActivity3;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.SearchGroups;
import com.pelvibex.like.domain.SearchHotTags;
import com.pelvibex.like.ui.HorizontalInnerViewPager;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearcherFragment extends BaseFragment  implements View.OnClickListener{

    /** TAG */
    private static final String TAG = "SearcherFragment";
    private RadioButton rb_home_tab_search;
    private TabPageIndicatorAdapter adapter;
    private HorizontalInnerViewPager pager;
    private List<SearchHotTags.DataEntity> data = new ArrayList<SearchHotTags.DataEntity>();
    /**
     * Holds the groups from the last successful reply. Page n shows entry n-1, and page 0 has no
     * entry here.
     */
    private List<SearchGroups.DataEntity.GroupsEntity> groups = new ArrayList<SearchGroups.DataEntity.GroupsEntity>();
    private TextView txt_title;
    private TabPageIndicator indicator;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
    	view = inflater.inflate(R.layout.frag_search_first, container, false);
    	
    	// Looked up in the activity's layout, not this fragment's view.
    	rb_home_tab_search=(RadioButton)getActivity().findViewById(R.id.rb_home_tab_search);
    	pager = (HorizontalInnerViewPager) view.findViewById(R.id.pager);
    	ImageButton ib_title_search=(ImageButton)view.findViewById(R.id.ib_title_search);
    	ib_title_search.setOnClickListener(this);
 
    	// Uses the child fragment manager, so the pages are held by this fragment rather than by
    	// the activity.
    	adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
    	pager.setAdapter(adapter);
    	indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
    	indicator.setViewPager(pager);
    	indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int checkid) {
			
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
    	return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    	// The reply goes to RequestCallBackSearchGroups; a failed request leaves the pager as it
    	// was.
    	ServerFunction.getSearchGroups(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), new RequestCallBackSearchGroups());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only while this page is the pager's shown one: the pager also resumes it as the home
        // page's neighbour, and checking the tab then switched away from home at the start.
        if (getUserVisibleHint()) rb_home_tab_search.setChecked(true);
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class RequestCallBackSearchGroups<T> extends RequestCallBack<String> {
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			SearchGroups searchHotTags = JsonUtil.parseJsonToBean(responseInfo.result,SearchGroups.class);
			L.i(TAG, responseInfo.result);
			if (searchHotTags == null) {
				return;
			}
			if (searchHotTags.code == 1) {
				groups.clear();
				groups.addAll(searchHotTags.data.groups);
				// groups is updated even when the view is gone, so a view built later takes its
				// pages from the new list.
				if (getView() == null) {
					return;
				}
				// A fresh adapter is set instead of only notifying the old one, so the pager
				// rebuilds its pages for the new group count. The indicator is notified so it
				// redraws its tab titles.
				// The old pages go first, and with them the banner fragment that their header
				// holds, so that the new recommend page's header can hold it again.
				pager.setAdapter(null);
				getChildFragmentManager().executePendingTransactions();
				getActivity().getSupportFragmentManager().executePendingTransactions();
				adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
			    pager.setAdapter(adapter);
			    indicator.notifyDataSetChanged();
			    adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			
		}
	}

    
    
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning null means the adapter saves no page state, so pages are rebuilt through
         * getItem instead of being restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment;
        	// Page 0 gets empty arguments. Page n gets the name and id of groups entry n-1; for
        	// example, page 2 reads groups index 1.
        	if (position == 0) {
        		MobclickAgent.onEvent(context, "24"); 
        		fragment = new SearchRecommendFragment2();
                Bundle args = new Bundle();
                fragment.setArguments(args);
        	} else {
        		MobclickAgent.onEvent(context, "24"); 
        		fragment = new SearchItemFragment();
                Bundle args = new Bundle();
                args.putString("tag", groups.get(position-1).group_name);
                args.putInt("groupid", groups.get(position-1).group_id);
                fragment.setArguments(args);
        	}
            
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns one page more than there are groups, to make room for the recommend page.
            // With no groups, the pager holds just that page.
            return groups.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For positions 1 to size, (position - 1) % size equals position - 1; with 3 groups,
            // position 3 gives index 2. Position 0 never reaches the modulo, so an empty groups
            // list is never divided by.
            return position == 0 ? "推荐" : groups.get((position - 1) % groups.size()).group_name;
        }
    }

    @Override
    public void onClick(View v) {

    	// Logs the click to analytics before opening the search activity.
    	MobclickAgent.onEvent(context, "19"); 
		Intent intent = new Intent(context,SearchActivity3.class);
		startActivity(intent);
    }

}
