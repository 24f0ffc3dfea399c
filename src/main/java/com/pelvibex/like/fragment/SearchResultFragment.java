/*
 * Shows a search-result page for one tag: a header with the tag's name, counts, description and
 * avatar, a subscribe toggle, and a pager with a list page and a grid page. initView inflates the
 * layout, creates the image loader, then wires views, pages and click handlers. initData sends two
 * independent server requests for the tag held by the host activity: one fills the header, the
 * other decides whether the subscribe button shows and stores the tag id the button needs.
 * Analytics page start and end are paired with onResume and onPause.
 */
package com.pelvibex.like.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.adapter.SearchResultFragmentAdapter;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.domain.SearchResultTagInfo;
import com.pelvibex.like.domain.WhetherShow;
import com.pelvibex.like.ui.IndicatorLayoutForSearchResult;
import com.pelvibex.like.ui.MTextView;
import com.pelvibex.like.ui.StickyNavLayout;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment {

    private static final String TAG = "SearchResultFragment";
    private ViewPager mViewPager;
    private StickyNavLayout rootlayout;
    private IndicatorLayoutForSearchResult mIndicator;
    private SearchResultFragmentAdapter mAdapter;
    private SearchResultActivity2 activity;
    /**
     * Drawable ids for the two pager tabs, index 0 for the list page and 1 for the grid page,
     * matching the order pages are added in initdata; mTitles_off holds the same tabs in their
     * unselected look.
     */
    private int[] mTitles = new int[]{R.drawable.list_btn_on, R.drawable.grid_btn_on};
    private int[] mTitles_off = new int[]{R.drawable.list_btn_off, R.drawable.grid_btn_off};
    private ImageButton btn_left;
    private MTextView tv_tag;
    private ImageButton btn_subscription;
    private NetworkImageView iv_sr_avatar;
    private ImageLoader imageLoader;
    private TextView tv_photo_num;
    private TextView tv_talk_num;
    private TextView tv_subscription_num;
    private TextView tv_introduction;
    private SearchResultTagInfo tagInfo;
    /**
     * Assigned from every parsed tag-info response, even when its code is not 1.
     */
    private SearchResultTagInfo.DataEntity data;
    private WhetherShow whetherShow;
    /**
     * Stays 0 until the markWhetherShow response supplies a tag, and the subscribe click does
     * nothing while it is 0.
     */
    private int tagid;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_search_result, null);
        // The host must be a SearchResultActivity2, or this cast throws; its tag field drives both
        // requests in initData.
        activity = (SearchResultActivity2) getActivity();
        RequestQueue mQueue = ApplicationController.getInstance().getRequestQueue();
        // Backs the avatar NetworkImageView filled in initData.
        imageLoader = new ImageLoader(mQueue, BitmapCache.instance());

        // initview must run first, because initdata and initEvent dereference the views it looks
        // up.
        initview();
        initdata();
        initEvent();
        return view;
    }

    private void initEvent() {
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        btn_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against clicks that arrive before markWhetherShow has answered or when it
                // returned no tag.
                if (tagid != 0) {
                    // The activated state is flipped at once, before the server answers, and is
                    // restored in onFailure, so it reflects the intended state while a request is
                    // in flight.
                    if (btn_subscription.isActivated()) {
                        btn_subscription.setActivated(false);
                        ServerFunction.markUnSubscribe(
                                ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                                tagid, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        L.i(TAG, responseInfo.result);
                                        Toast.makeText(context, "取消订阅成功", Toast.LENGTH_SHORT).show();
                                        // The icon changes only after the server confirms, unlike
                                        // the activated flag.
                                        btn_subscription.setImageResource(R.drawable.subscription);
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // Restores the state the optimistic flip removed.
                                        btn_subscription.setActivated(true);
                                        Toast.makeText(context, "取消订阅失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        btn_subscription.setActivated(true);
                        ServerFunction.markSubscribe(
                                ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                                tagid, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        L.i(TAG, responseInfo.result);
                                        Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
                                        btn_subscription.setImageResource(R.drawable.cancel_subscription);
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        btn_subscription.setActivated(false);
                                        Toast.makeText(context, "订阅失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            }
        });

    }

    private void initdata() {
        List<Fragment> fmList = new ArrayList<>();
        fmList.add(SearchResultListFragment.newInstance());
        fmList.add(SearchResultGridFragment.newInstance());

        // Child fragment manager, so the list and grid pages live inside this fragment rather than
        // the activity.
        mAdapter = new SearchResultFragmentAdapter(getChildFragmentManager(), fmList);

        //设置indicator的标题
        mIndicator.setTitles(mTitles, mTitles_off);
        // The indicator is bound to this pager so tab taps and page swipes stay in step.
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        mViewPager.setAdapter(mAdapter);
    }

    private void initview() {
        rootlayout = (StickyNavLayout) view.findViewById(R.id.rootlayout);
        mIndicator = (IndicatorLayoutForSearchResult) view.findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
        btn_left = (ImageButton) view.findViewById(R.id.bt_user_left);
        tv_tag = (MTextView) view.findViewById(R.id.tv_tag);
        // MTextView receives the sticky layout only when the layout contains one.
        if(rootlayout != null) {
            tv_tag.setRootlayout(rootlayout);
        }
        btn_subscription= (ImageButton) view.findViewById(R.id.bt_subscription);
        iv_sr_avatar = (NetworkImageView) view.findViewById(R.id.iv_sr_avatar);
        tv_photo_num = (TextView) view.findViewById(R.id.tv_photo_num);
        tv_talk_num = (TextView) view.findViewById(R.id.tv_talk_num);
        tv_subscription_num = (TextView) view.findViewById(R.id.tv_subscription_num);
        tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        L.i(TAG, "initData执行了");
        // Runs alongside markWhetherShow below, and the two responses may arrive in either order
        // since they touch different views.
        ServerFunction.getTagInfo(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
                   activity.tag, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                         tagInfo = JsonUtil.parseJsonToBean(responseInfo.result, SearchResultTagInfo.class);
                        L.i(TAG, responseInfo.result);
                        if (tagInfo != null) {
                            data = tagInfo.data;
                            // Header views are filled only for code 1 with a data block; any other
                            // answer leaves them as inflated.
                            if (tagInfo.code == 1 && data != null) {
                                tv_tag.setText(data.tag.name);
                                tv_photo_num.setText(String.valueOf(data.tag.post_count));
                                tv_talk_num.setText(String.valueOf(data.tag.comment_count));
                                tv_subscription_num.setText(String.valueOf(data.tag.user_count));
                                tv_introduction.setText(data.tag.description);
                                iv_sr_avatar.setImageUrl(data.tag.avatar, imageLoader);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    // Uses the activity as context, so it relies on initView having assigned
                    // activity.
                    Toast.makeText(activity, "Fail to get TagMessage!", Toast.LENGTH_SHORT).show();
                    }
                });
        ServerFunction.markWhetherShow(ShareUtil.getStringData(activity.getApplication(), "SESSION_TOKEN", ""),
                activity.tag, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        whetherShow = JsonUtil.parseJsonToBean(responseInfo.result, WhetherShow.class);
                        L.i(TAG, responseInfo.result);
                        if (whetherShow != null) {
                            // A code 1 answer with a tag shows the button and sets its activated
                            // state from subscribed; code 1 without a tag hides it; other codes
                            // and parse failures leave it untouched.
                            if (whetherShow.code == 1) {
                                if (whetherShow.data.tag != null) {
                                    // Enables the subscribe click handler, which sends this id.
                                    tagid = whetherShow.data.tag.id;
                                    btn_subscription.setVisibility(View.VISIBLE);
                                    if (whetherShow.data.tag.subscribed) {
                                        btn_subscription.setActivated(true);
                                    } else {
                                        btn_subscription.setActivated(false);
                                    }
                                } else {
                                    btn_subscription.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG,"onResume执行了");
        // Paired with onPageEnd in onPause under the same TAG so the analytics session for this
        // page is closed.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(TAG,"onPause执行了");
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
