/*
 * Builds the layout, then wires the search box so that any text hides the hot section and an empty
 * box shows it again. The pager adapter creates the two result fragments, each given an empty tag
 * argument, and the indicator takes its tabs from that adapter. The hot list is requested once per
 * onCreate with the stored session token; its callback refills both hot rows, and each item gets a
 * handler that opens SearchResultActivity2 or UserCenterActivity. Page starts and ends go to the
 * analytics agent in onResume and onPause.
 */
package com.pelvibex.like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseFragmentActiviy;
import com.pelvibex.like.domain.SearchHotUsersAndTags;
import com.pelvibex.like.fragment.SearchTagFragment;
import com.pelvibex.like.fragment.SearchUserFragment;
import com.pelvibex.like.ui.ClearEditText;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The search screen opened from the search tab's title bar. One search box (R.id.filter_edit)
 * drives two pages, tags and users: SearchTagFragment and SearchUserFragment look the box up in
 * this activity and run their own queries as it changes. While the box is empty, the hot tags and
 * hot users from the server sit above the pages; a hot tag opens its results, a hot user the
 * user's page.
 */
public class SearchActivity3 extends BaseFragmentActiviy implements View.OnClickListener {
    private static final String TAG = "SearchActivity3";

    private ClearEditText filter_edit;
    private ImageButton ib_search_back;
    private LinearLayout ll_search_hot;
    private LinearLayout ll_search_hot_tags;
    private LinearLayout ll_search_hot_users;
    private ViewPager pager;
    private TabPageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search3);
        initView();

        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length counts: a box holding just spaces still hides the hot section.
                ll_search_hot.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The box must be in place before the pages are built, because the fragments look it up
        // in their initView.
        pager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        // The indicator builds its tabs from the pager's adapter, so it is attached after
        // setAdapter.
        indicator.setViewPager(pager);

        // Without a stored token the request carries the default passed here; a failure only logs,
        // leaving the hot rows as the layout has them.
        ServerFunction.getSearchHotUsersAndTags(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                new HotUsersAndTagsRequestCallBack());
    }

    private void initView() {
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        ib_search_back = (ImageButton) findViewById(R.id.ib_search_back);
        ll_search_hot = (LinearLayout) findViewById(R.id.ll_search_hot);
        ll_search_hot_tags = (LinearLayout) findViewById(R.id.ll_search_hot_tags);
        ll_search_hot_users = (LinearLayout) findViewById(R.id.ll_search_hot_users);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Only the back button is wired here; the hot items get their own listeners when the
        // response arrives.
        ib_search_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG, so the analytics agent sees one
        // start and one end per visit.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_search_back) {
            finish();
        }
    }

    /** Opens the results of a tag, with the tag nested in a Bundle as SearchResultActivity2 reads it. */
    private void openTag(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        Intent intent = new Intent(this, SearchResultActivity2.class);
        intent.putExtra("tag", bundle);
        startActivity(intent);
    }

    /** UserCenterActivity reads user_id as a String. */
    private void openUser(int userId) {
        Intent intent = new Intent(this, UserCenterActivity.class);
        // For example user id 42 goes out as the string "42".
        intent.putExtra("user_id", String.valueOf(userId));
        startActivity(intent);
    }

    private TextView hotItem(String text) {
        TextView item = new TextView(this);
        item.setText(text);
        // Padding is in pixels, 12 at the sides and 8 above and below.
        item.setPadding(12, 8, 12, 8);
        return item;
    }

    class HotUsersAndTagsRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            L.i(TAG, responseInfo.result);
            SearchHotUsersAndTags hot = JsonUtil.parseJsonToBean(responseInfo.result, SearchHotUsersAndTags.class);
            // A body that does not parse, a code other than 1 or missing data leaves the hot items
            // already shown in place.
            if (hot == null || hot.code != 1 || hot.data == null) {
                return;
            }
            // Both rows are cleared before filling, so a later response replaces the items instead
            // of adding to them.
            ll_search_hot_tags.removeAllViews();
            ll_search_hot_users.removeAllViews();
            if (hot.data.hot_tags != null) {
                // The loop variable is final so that each click handler keeps its own tag.
                for (final SearchHotUsersAndTags.DataEntity.HotTagsEntity tag : hot.data.hot_tags) {
                    // Shown with a leading # but opened with the bare tag: the item "#travel"
                    // opens the results for "travel".
                    TextView item = hotItem("#" + tag.tag);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTag(tag.tag);
                        }
                    });
                    ll_search_hot_tags.addView(item);
                }
            }
            if (hot.data.hot_users != null) {
                for (final SearchHotUsersAndTags.DataEntity.HotUsersEntity user : hot.data.hot_users) {
                    TextView item = hotItem(user.nickname);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUser(user.user_id);
                        }
                    });
                    ll_search_hot_users.addView(item);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            L.i(TAG, "getSearchHotUsersAndTags:" + msg);
        }
    }

    /** Page 0 searches tags, page 1 users. */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives a user page; getCount keeps positions to 0 and 1.
            Fragment fragment = position == 0 ? new SearchTagFragment() : new SearchUserFragment();
            // SearchUserFragment reads its "tag" argument, so both pages get one.
            Bundle args = new Bundle();
            args.putString("tag", "");
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem: tags first, then users.
            return getString(position == 0 ? R.string.search3_tab_tags : R.string.search3_tab_users);
        }
    }
}
