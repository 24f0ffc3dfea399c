/*
 * Shows a tabbed search screen in frag_search_first: a fixed recommend tab followed by one tab for
 * each group fetched from the search-groups service, with the login bar visible. initView attaches
 * TabPageIndicatorAdapter to the pager and the indicator while groups is still empty, so only the
 * recommend tab appears at first. initData then requests the groups, and the callback refills the
 * shared groups list and rebuilds the pager. Each click handler only calls finish().
 */
package com.pelvibex.like.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.SearchGroups;
import com.pelvibex.like.domain.SearchHotTags;
import com.pelvibex.like.fragment.TravalSearchItemFragment;
import com.pelvibex.like.fragment.TravalSearchRecommendFragment;
import com.pelvibex.like.ui.HorizontalInnerViewPager;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TravalActivityNew extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "TravalActivityNew";


    private TabPageIndicatorAdapter adapter;

    private HorizontalInnerViewPager pager;

    private TabPageIndicator indicator;

    private List<SearchHotTags.DataEntity> data = new ArrayList<>();

    private List<SearchGroups.DataEntity.GroupsEntity> groups = new ArrayList<>();


    private TextView txt_title;

    private LinearLayout ll_traval;
    private Button bt_login_traval;
    private Button bt_login_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.frag_search_first);

        initView();

        initData();

    }

    private void initView() {

        pager = (HorizontalInnerViewPager) findViewById(R.id.pager);

        ImageButton ib_title_search = (ImageButton) findViewById(R.id.ib_title_search);
        ib_title_search.setOnClickListener(this);

        // The adapter reads groups only when the pager asks for pages, so it can be created before
        // the data arrives.
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(pager);

        ll_traval = (LinearLayout) findViewById(R.id.ll_traval);
        ll_traval.setVisibility(View.VISIBLE);
        bt_login_traval = (Button) findViewById(R.id.bt_login_traval);
        bt_login_register = (Button) findViewById(R.id.bt_login_register);

        bt_login_traval.setOnClickListener(this);
        bt_login_register.setOnClickListener(this);

        // All three callbacks are empty, so page changes trigger nothing here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    private void initData() {

        // Sends ConstantsLike.SESSION_TOKEN, and the result arrives in
        // RequestCallBackSearchGroups.
        ServerFunction.getSearchGroups(ConstantsLike.SESSION_TOKEN, new RequestCallBackSearchGroups<String>());


    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟页面统计（必须调用，否则无法统计到页面）
        MobclickAgent.onPageStart("TravalActivityNew");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd("TravalActivityNew");
    }

    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {


        public TabPageIndicatorAdapter(FragmentManager fm) {

            super(fm);

        }

        /**
         * Page 0 is the recommend fragment with empty arguments. Page n ≥ 1 is an item fragment
         * for groups[n - 1], with that group's name as "tag" and its id as "groupid"; with groups
         * A and B, page 2 gets B.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment fragment = new TravalSearchRecommendFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                return fragment;
            } else {
                Fragment fragment = new TravalSearchItemFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tag", groups.get(position - 1).group_name);
                bundle.putInt("groupid", groups.get(position - 1).group_id);
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public int getCount() {

            // One more than the group count, for the recommend page: 1 while groups is empty and 3
            // for two groups.
            return groups.size() + 1;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return "推荐";
            } else {
                // For valid positions 1 to groups.size() the modulo leaves position - 1 unchanged.
                // Position 0 returns before it is reached, so an empty groups list never gets to
                // the division.
                return groups.get((position - 1) % groups.size()).group_name;
            }
        }

        @Override
        public Parcelable saveState() {

            // Returning null means FragmentStatePagerAdapter saves no fragment states, so pages
            // are built fresh when the pager restores.
            return null;
        }
    }

    class RequestCallBackSearchGroups<T> extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            SearchGroups searchHotTags = JsonUtil.parseJsonToBean(responseInfo.result, SearchGroups.class);
            L.d(TAG, responseInfo.result);
            // Only a parsed response with code 1 replaces groups; otherwise the tabs stay as they
            // were.
            if (searchHotTags != null && searchHotTags.code == 1) {
                groups.clear();
                groups.addAll(searchHotTags.data.groups);

                // The old pages go first, and with them the banner fragment that their header
                // holds, so that the new recommend page's header can hold it again.
                pager.setAdapter(null);
                getSupportFragmentManager().executePendingTransactions();
                pager.setAdapter(adapter);
                indicator.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }

        }

        /**
         * On failure groups and the tabs stay unchanged.
         */
        @Override
        public void onFailure(HttpException e, String s) {

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_title_search:

                finish();
                break;
            case R.id.bt_login_traval:

                finish();
                break;
            case R.id.bt_login_register:
                finish();
                break;
        }

    }


}
