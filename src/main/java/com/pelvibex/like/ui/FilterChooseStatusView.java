package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Frame drawn over the thumbnail of the chosen filter in the filter strip. The adapter only shows
 * or hides it.
 */
public class FilterChooseStatusView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FilterChooseStatusView(Context context) {
		this(context, null);
	}

	public FilterChooseStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFFFC107);
		mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mPaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
	}
}
