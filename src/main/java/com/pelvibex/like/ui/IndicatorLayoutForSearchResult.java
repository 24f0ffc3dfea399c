/*
 * Builds a row of equally wide icon tabs tied to a ViewPager. setTitles makes one ImageView per
 * entry, and each tap moves the pager to that index. setViewPager hooks page changes so that
 * select shows the on image for the current tab and the off image for the rest. Call setTitles
 * before setViewPager; otherwise select finds no views and every icon stays off until the page
 * next changes.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 搜索结果页的切换条：每个tab一个图标，当前页显示亮图标，其余显示暗图标；点击图标切换页面
 */
public class IndicatorLayoutForSearchResult extends LinearLayout {

	private int[] mTitles_on;
	private int[] mTitles_off;
	private ImageView[] views;
	private ViewPager mViewPager;

	public IndicatorLayoutForSearchResult(Context context) {
		this(context, null);
	}

	public IndicatorLayoutForSearchResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTitles(int[] titles_on, int[] titles_off) {
		mTitles_on = titles_on;
		mTitles_off = titles_off;
		removeAllViews();
		// Each icon gets weight 1 against a sum equal to the count, so four tabs each take a
		// quarter of the row. titles_off must be at least as long as titles_on.
		setWeightSum(titles_on.length);
		views = new ImageView[titles_on.length];
		for (int i = 0; i < titles_on.length; i++) {
			final int j = i;
			views[i] = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			views[i].setLayoutParams(lp);
			views[i].setScaleType(ImageView.ScaleType.CENTER);
			views[i].setImageResource(titles_off[i]);
			views[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(j);
					}
				}
			});
			addView(views[i]);
		}
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This listener replaces whatever page listener the pager held before.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(mViewPager.getCurrentItem());
	}

	private void select(int position) {
		if (views == null) {
			return;
		}
		for (int i = 0; i < views.length; i++) {
			views[i].setImageResource(i == position ? mTitles_on[i] : mTitles_off[i]);
		}
	}
}
