/*
 * Paints the image as a circle through AvatarRoundImageView.drawCircle, then strokes a white ring
 * over its edge. When drawCircle returns false, the ordinary ImageView drawing is used and no ring
 * is drawn.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 分享图片里的圆形头像：位图按中心裁剪后画在一个圆里，外加一圈白边
 */
public class ShareRoundImageView extends ImageView {

	private static final int BORDER_COLOR = 0xFFFFFFFF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public ShareRoundImageView(Context context) {
		this(context, null);
	}

	public ShareRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(BORDER_COLOR);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!AvatarRoundImageView.drawCircle(this, canvas, mPaint, mMatrix)) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float stroke = mBorderPaint.getStrokeWidth();
		// Half the stroke is taken off the radius so the ring stays inside the padded area: a 100
		// px square with a 2 px stroke gives radius 49, with the outer edge at 50.
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f - stroke / 2f, mBorderPaint);
	}
}
