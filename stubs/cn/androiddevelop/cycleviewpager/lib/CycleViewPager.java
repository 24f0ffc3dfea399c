// Stand-in for the cycle view pager library (cn.androiddevelop cycleviewpager): a fragment
// showing the given banner views in a ViewPager with one dot per banner. In cycle mode the views
// are padded (last banner, banners..., first banner): paging onto a padding view jumps to the
// banner it copies, so the pages go round. With wheel on it turns a page every setTime
// milliseconds. A tap on a page calls onImageClick with that page's position; in cycle mode the
// info is banners[position - 1].
package cn.androiddevelop.cycleviewpager.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvibex.like.domain.Banner;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends Fragment {

    public interface ImageCycleViewListener {
        void onImageClick(Banner.DataEntity.BannersEntity info, int position, View imageView);
    }

    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private final List<ImageView> mViews = new ArrayList<ImageView>();
    private List<Banner.DataEntity.BannersEntity> mInfos = new ArrayList<Banner.DataEntity.BannersEntity>();
    private ImageCycleViewListener mListener;
    private boolean mIsCycle = false;
    private boolean mIsWheel = false;
    private int mTime = 5000;
    private int mCurrentPosition = 0;
    private final Handler mHandler = new Handler();

    private final Runnable mWheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsWheel && mViewPager != null && mViews.size() > 1 && isResumed()) {
                mViewPager.setCurrentItem((mCurrentPosition + 1) % mViews.size(), true);
            }
            if (mIsWheel && isResumed()) {
                mHandler.postDelayed(this, mTime);
            }
        }
    };

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = mContext != null ? mContext : inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        mViewPager = new ViewPager(context);
        root.addView(mViewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(context, 6);
        mIndicatorLayout.setPadding(pad, pad, pad, pad);
        root.addView(mIndicatorLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                showIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a padding page has settled, jump to the banner it copies.
                if (state == ViewPager.SCROLL_STATE_IDLE && mIsCycle && mViews.size() > 2) {
                    int max = mViews.size() - 1;
                    if (mCurrentPosition == 0) {
                        mViewPager.setCurrentItem(max - 1, false);
                    } else if (mCurrentPosition == max) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        if (!mViews.isEmpty()) {
            bind();
        }
        return root;
    }

    public void setCycle(boolean cycle) {
        mIsCycle = cycle;
    }

    public boolean isCycle() {
        return mIsCycle;
    }

    /** The views (padded when cycling) and the banners they show; call setCycle first. */
    public void setData(List<ImageView> views, List<Banner.DataEntity.BannersEntity> list,
            ImageCycleViewListener listener) {
        mViews.clear();
        mViews.addAll(views);
        mInfos = list;
        mListener = listener;
        if (mViewPager != null) {
            bind();
        }
    }

    private void bind() {
        for (int i = 0; i < mViews.size(); i++) {
            final int position = i;
            mViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        return;
                    }
                    int index = mIsCycle ? position - 1 : position;
                    if (index >= 0 && index < mInfos.size()) {
                        mListener.onImageClick(mInfos.get(index), position, v);
                    }
                }
            });
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = mViews.get(position);
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mCurrentPosition = mIsCycle && mViews.size() > 2 ? 1 : 0;
        mViewPager.setCurrentItem(mCurrentPosition, false);
        buildIndicator();
    }

    public void setWheel(boolean wheel) {
        mIsWheel = wheel;
        mHandler.removeCallbacks(mWheelRunnable);
        if (wheel) {
            mHandler.postDelayed(mWheelRunnable, mTime);
        }
    }

    public void setTime(int time) {
        mTime = time;
        setWheel(mIsWheel);
    }

    /** Puts the page dots in the bottom centre. */
    public void setIndicatorCenter() {
        if (mIndicatorLayout != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIndicatorLayout.getLayoutParams();
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mIndicatorLayout.setLayoutParams(lp);
        }
    }

    private int bannerCount() {
        return mIsCycle && mViews.size() > 2 ? mViews.size() - 2 : mViews.size();
    }

    private void buildIndicator() {
        mIndicatorLayout.removeAllViews();
        int size = dp(mIndicatorLayout.getContext(), 6);
        for (int i = 0; i < bannerCount(); i++) {
            View dot = new View(mIndicatorLayout.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            mIndicatorLayout.addView(dot, lp);
        }
        showIndicator();
    }

    private void showIndicator() {
        if (mIndicatorLayout == null) {
            return;
        }
        int selected = mIsCycle && mViews.size() > 2 ? mCurrentPosition - 1 : mCurrentPosition;
        int count = mIndicatorLayout.getChildCount();
        if (count > 0) {
            selected = (selected + count) % count;
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? Color.WHITE : Color.GRAY);
            mIndicatorLayout.getChildAt(i).setBackground(d);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setWheel(mIsWheel);
    }

    @Override
    public void onPause() {
        // The pages turn only while the fragment is shown.
        mHandler.removeCallbacks(mWheelRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mWheelRunnable);
        mIsWheel = false;
        super.onDestroyView();
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
