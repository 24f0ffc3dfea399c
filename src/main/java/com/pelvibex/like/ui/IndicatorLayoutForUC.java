/*
 * A horizontal tab strip bound to a ViewPager, with an underline indicator that slides as pages
 * scroll. setTitles builds one weighted cell per tab and places a divider between neighbouring
 * cells, so tab i sits at child index 2*i. A cell holds either two stacked text views for string
 * titles or one image view for on/off icon pairs. setViewPager registers a page listener that
 * resets every icon to its off image, lights the selected one, and feeds scroll progress into the
 * offset that dispatchDraw uses for the indicator. Titles should be set before setViewPager,
 * because the initial highlight looks up children that setTitles creates.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvibex.like.R;

import java.util.HashMap;
import java.util.Map;

public class IndicatorLayoutForUC extends LinearLayout {
    private static final int COLOR_TEXT_NORMAL = 0xFF000000;
    private static final int COLOR_INDICATOR_COLOR = 0;

    private Paint mPaint;
    /**
     * String titles, used only while mTitles_on is null (text mode).
     */
    private String[] mTitles;
    private int mTabCount;
    private int mIndicatorColor = COLOR_INDICATOR_COLOR;
    /**
     * Icon resources for the selected state; a non-null value puts generateTitleView into icon
     * mode. mTitles_off holds the matching unselected icons by tab index.
     */
    private int[] mTitles_on;
    private int[] mTitles_off;
    private ViewPager mViewPager;
    /**
     * Horizontal offset in pixels of the indicator line, recomputed by scroll.
     */
    private float mTranslationX;
    /**
     * Length of the indicator line; stays 0 until onSizeChanged runs with a non-zero tab count.
     */
    private int mTabWidth;

    /**
     * Keyed by title string and holding the upper text view of each text-mode tab, so callers can
     * update it by title; a duplicate title overwrites the earlier entry.
     */
    public Map<String, TextView> tvMap = new HashMap<String, TextView>();
    public Map<String, ImageView> ivMap = new HashMap<String, ImageView>();
    /**
     * Allocated only by the icon variant of setTitles, with one image view per tab.
     */
    public ImageView[] views;

    public IndicatorLayoutForUC(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        // mIndicatorColor starts at 0, an ARGB value with zero alpha, so the line stays invisible
        // until setIndicatorColor is called.
        mPaint.setColor(mIndicatorColor);
        mPaint.setStrokeWidth(9.0f);
    }

    public IndicatorLayoutForUC(Context context) {
        this(context, null);
    }

    public void setViewPager(ViewPager view) {
        // Passing the same pager again does nothing, so the listener is not re-registered and the
        // highlight is not reset.
        if (mViewPager != view) {
            mViewPager = view;
            // setOnPageChangeListener keeps a single listener, so this replaces any listener
            // previously set on the pager.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // All icons are reset first and then only the selected one is lit; reversing
                    // the order would turn the new selection off again.
                    resetImageViewStatus();
                    setImageViewStatus(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // positionOffset runs from 0 toward 1 as the pager moves from position toward
                    // the next page, sliding the indicator between the two tabs.
                    scroll(position, positionOffset);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });

            // 进入默认高亮
            resetImageViewStatus();
            setImageViewStatus(0);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mTabCount != 0) {
            // mTabCount counts tabs, not dividers; with w=1080 and 4 tabs, the line is 270 px
            // long.
            mTabWidth = w / mTabCount;
        }
    }

    public void setTitles(String[] titles) {
        this.mTitles = titles;
        mTabCount = titles.length;
        generateTitleView();

    }

    public void setTitles(int[] titles_on, int[] titles_off) {
        mTitles_on = titles_on;
        mTitles_off = titles_off;
        mTabCount = titles_on.length;

        // Sized before generateTitleView, which fills one slot per tab.
        views = new ImageView[mTitles_on.length];
        generateTitleView();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.mIndicatorColor = indicatorColor;
        mPaint.setColor(mIndicatorColor);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        // Moves the origin to 2 px above the bottom edge, so the line is drawn there at offset
        // mTranslationX.
        canvas.translate(mTranslationX, getHeight() - 2);
        canvas.drawLine(0, 0, mTabWidth, 0, mPaint);
        canvas.restore();
    }

    public void scroll(int position, float offset) {
        // Integer division happens before the multiply; with width 1080 and 3 tabs, position 1 and
        // offset 0.5 give 360 * 1.5 = 540. mTabCount must be non-zero, so setTitles has to run
        // first.
        mTranslationX = getWidth() / mTabCount * (position + offset);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void generateTitleView() {
        // Clearing old cells and dividers keeps the 2*i index scheme intact when titles are set
        // again.
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
        final int cnt;
        // Once an icon set has been given, mTitles_on stays non-null, so later rebuilds stay in
        // icon mode.
        if (mTitles_on == null) {
            cnt = mTitles.length;
        } else {
            cnt = mTitles_on.length;
        }

        // Each cell has weight 1 against a weight sum equal to the tab count. Dividers are a fixed
        // 4 px with no weight, so the cells split the remaining width equally.
        this.setWeightSum(cnt);
        for (int i = 0; i < cnt; i++) {
            // A final copy of the index so the click listener below can capture it.
            final int j = i;
            LinearLayout li = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            li.setGravity(Gravity.CENTER);
            li.setBackgroundColor(0xffffffff);
            li.setLayoutParams(lp);
            li.setOrientation(LinearLayout.VERTICAL);
            if (mTitles_on == null) {
                TextView tv_num = new TextView(getContext());
                LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tv_num.setGravity(Gravity.CENTER);
                tv_num.setTextColor(COLOR_TEXT_NORMAL);
                tvMap.put(mTitles[i], tv_num);
                tv_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv_num.setLayoutParams(lp1);
                li.addView(tv_num);

                TextView tv_text = new TextView(getContext());
                LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tv_text.setGravity(Gravity.CENTER);
                tv_text.setTextColor(COLOR_TEXT_NORMAL);
                tv_text.setText(mTitles[i]);
                tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv_text.setLayoutParams(lp2);
                li.addView(tv_text);
            } else {
                views[i] = new ImageView(getContext());
                LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                views[i].setLayoutParams(lp1);
                li.addView(views[i]);
            }

            li.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a cell selects its page, which relies on setViewPager having been
                    // called.
                    mViewPager.setCurrentItem(j);
                }
            });
            addView(li);

            // A divider follows every cell except the last, so n tabs give 2n-1 children.
            if (i != cnt - 1) {
                View v = new View(getContext());
                LayoutParams lp1 = new LayoutParams(4, LayoutParams.WRAP_CONTENT);
                lp1.setMargins(0, 12, 0, 12);
                lp1.gravity = Gravity.CENTER;
                v.setBackgroundResource(R.drawable.user_center_divider);
                v.setLayoutParams(lp1);
                this.addView(v, lp1);
            }
        }
    }

    public void setImageViewStatus(int position) {
        // Doubling skips the dividers; tab 2 is child 4.
        int index = position * 2;
        View view = this.getChildAt(index);
        if (view instanceof LinearLayout) {
            View v = ((LinearLayout) view).getChildAt(0);
            // Text-mode cells start with a TextView, so this does nothing for them.
            if (v instanceof ImageView) {
                ((ImageView) v).setImageResource(mTitles_on[position]);
            }
        }
    }

    public void resetImageViewStatus() {
        int j = 0;
        // Only even indices hold cells. j counts the icon cells found, so mTitles_off[j] matches
        // tab j.
        for (int i = 0; i < getChildCount(); i++) {
            if (i % 2 == 0) {
                View view = this.getChildAt(i);
                if (view instanceof LinearLayout) {
                    View v = ((LinearLayout) view).getChildAt(0);
                    if (v instanceof ImageView) {
                        ((ImageView) v).setImageResource(mTitles_off[j]);
                        j++;
                    }
                }
            }
        }
    }

}
