/*
 * Draws a one-line progress bar: a red filled segment, the "n%" label, then a grey remainder.
 * Every onDraw lays these out again from mProgress. setProgress clamps the value and invalidates;
 * sizes are fixed in dp and sp at construction.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带数字的进度条：已完成部分、百分比文字、未完成部分排成一行
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;
	private static final int REACHED_COLOR = 0xFFE53935;
	private static final int UNREACHED_COLOR = 0xFFCCCCCC;
	private static final int TEXT_COLOR = 0xFFE53935;

	private int mProgress = 0;

	private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarHeight;
	private final float mTextOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		mBarHeight = 2 * density;
		mTextOffset = 3 * density;
		mReachedPaint.setColor(REACHED_COLOR);
		mUnreachedPaint.setColor(UNREACHED_COLOR);
		mTextPaint.setColor(TEXT_COLOR);
		mTextPaint.setTextSize(10 * scaled);
	}

	/**
	 * Progress between 0 and 100; values outside are held at the nearest end.
	 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the taller of the bar and the text, plus vertical padding; width is left to
		// the parent.
		int wanted = (int) (Math.max(mBarHeight, mTextPaint.descent() - mTextPaint.ascent()))
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float textWidth = mTextPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// Bar length left after the text and its two gaps. E.g. width 200 px, no padding, text 20
		// px and gaps of 3 px leave 174 px, so 50% ends the filled part at 87.
		float available = right - left - textWidth - 2 * mTextOffset;
		float reachedEnd = left + Math.max(0, available) * mProgress / MAX;

		if (mProgress > 0) {
			canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mReachedPaint);
		}
		// At 0% nothing is filled and the label starts at the left padding edge.
		float textStart = mProgress > 0 ? reachedEnd + mTextOffset : left;
		// Shifting the baseline by half of descent plus ascent centres the text vertically on the
		// bar.
		canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		float unreachedStart = textStart + textWidth + mTextOffset;
		// When the label reaches the right end, there is no grey part to draw.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mUnreachedPaint);
		}
	}
}
