/*
 * Custom seek bar drawn as a grey track, a fill line from the origin to the thumb, and a round
 * thumb. setProgress sets range and values without telling the listener. trackTouch maps a
 * finger's x back to a value. The listener hears of each change the finger makes, between
 * onStartTrackingTouch on down and onStopTrackingTouch on up or cancel.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar whose filled part runs from an origin to the thumb: from the left end (origin 0) or
 * from a point inside the range, so it can grow both ways, e.g. origin 50 of 100.
 */
public class TwoWaysSeekBar extends View {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(TwoWaysSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(TwoWaysSeekBar seekBar);

		void onStopTrackingTouch(TwoWaysSeekBar seekBar);
	}

	private int mOrigin = 0;
	private int mMax = 100;
	private int mProgress = 0;
	private OnSeekBarChangeListener mListener;
	private Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TwoWaysSeekBar(Context context) {
		this(context, null);
	}

	public TwoWaysSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTrackPaint.setColor(0xFFCCCCCC);
		mTrackPaint.setStrokeWidth(2 * density);
		mFillPaint.setColor(0xFFFFC107);
		mFillPaint.setStrokeWidth(2 * density);
		mThumbPaint.setColor(0xFFFFC107);
	}

	/**
	 * origin: where the fill starts; max: the top of the range (the bottom is 0); progress: the
	 * thumb; fromLeft: the fill starts at the left end whatever origin says.
	 */
	public void setProgress(int origin, int max, int progress, boolean fromLeft) {
		// A max of zero or less becomes 1. Max is set before origin and progress are clamped to
		// it, e.g. origin 150 with max 100 becomes 100.
		mMax = max > 0 ? max : 1;
		mOrigin = fromLeft ? 0 : clamp(origin);
		mProgress = clamp(progress);
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public int getMax() {
		return mMax;
	}

	public int getOrigin() {
		return mOrigin;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	private int clamp(int value) {
		return Math.max(0, Math.min(mMax, value));
	}

	private float thumbRadius() {
		// At most 10 dp, or half the height if the view is shorter.
		return Math.min(getHeight() / 2f, 10 * getResources().getDisplayMetrics().density);
	}

	private float xOf(int value) {
		float r = thumbRadius();
		// The range runs between the thumb radius at each end: width 220 px with radius 10 puts 50
		// of 100 at 10 + 200 * 0.5 = 110.
		return r + (getWidth() - 2 * r) * value / mMax;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		canvas.drawLine(xOf(0), cy, xOf(mMax), cy, mTrackPaint);
		// The fill runs right or left of the origin, depending on which side the thumb is on.
		canvas.drawLine(xOf(mOrigin), cy, xOf(mProgress), cy, mFillPaint);
		canvas.drawCircle(xOf(mProgress), cy, thumbRadius(), mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar reports the touch as not handled.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event.getX());
			return true;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getX());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			trackTouch(event.getX());
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void trackTouch(float x) {
		float r = thumbRadius();
		float width = getWidth() - 2 * r;
		// The inverse of xOf with rounding: in the example above, x 110 gives 50. Before layout
		// the width is not positive, so the value stays.
		int progress = width <= 0 ? mProgress : clamp(Math.round((x - r) * mMax / width));
		// The listener is called only when the value actually changes, and always with fromUser
		// true.
		if (progress != mProgress) {
			mProgress = progress;
			invalidate();
			if (mListener != null) {
				mListener.onProgressChanged(this, mProgress, true);
			}
		}
	}
}
