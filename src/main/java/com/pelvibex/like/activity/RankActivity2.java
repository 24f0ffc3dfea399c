/*
 * Hosts three ranking tabs (today, all-time and topics) in a ViewPager driven by a tab indicator.
 * TabPageIndicatorAdapter builds the fragment for each page, TITLE supplies both the page count
 * and the tab labels, and the Umeng agent records page and session timing in onResume and onPause.
 */
package com.pelvibex.like.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.fragment.RankTagFragment;
import com.pelvibex.like.fragment.RankUserFragment;
import com.pelvibex.like.fragment.RankUserTotalFragment;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class RankActivity2 extends FragmentActivity implements View.OnClickListener {
    private ViewPager pager_new;
    private TabPageIndicator indicator_new;
    private TabPageIndicatorAdapter adapter;
    /**
     * Its length fixes the page count; getItem maps indices 0 and 1 to the user fragments and any
     * other index to the topic fragment.
     */
    private static final String[] TITLE = new String[]{"今日", "总榜", "话题"};
    private static final String TAG = "RankActivity2";
    private ImageButton bt_rank_left;
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rank2);
        initView();
        txt_title.setText("like全球榜");
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager_new.setAdapter(adapter);
        bt_rank_left.setOnClickListener(this);

        // The pager must already have its adapter, since the indicator reads pages and titles from
        // it; index 0 opens on the today tab.
        indicator_new.setViewPager(pager_new, 0);
        // Set on the indicator rather than the pager because the indicator registers itself as the
        // pager's listener and forwards events; a listener set on the pager would replace it.
        indicator_new.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator_new.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        pager_new = (ViewPager) findViewById(R.id.pager_rank);
        indicator_new = (TabPageIndicator) findViewById(R.id.indicator_rank);
        bt_rank_left = (ImageButton) findViewById(R.id.bt_rank_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_rank_left:
                this.finish();
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter calls getItem only for pages without a kept fragment and may
     * destroy off-screen fragments, keeping only their state, so getItem always returns a new
     * instance.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new RankUserFragment();
            } else if (position == 1) {
                fragment = new RankUserTotalFragment();
            } else {
                fragment = new RankTagFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE, e.g. position 4 maps to label 1.
            return TITLE[position % TITLE.length];

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The TAG page start here pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


}
