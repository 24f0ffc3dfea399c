package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a drawable under a fixed crop frame of the size given to setDrawable (scaled down to fit
 * the view, centred). The image covers the frame and is dragged under it; getCropImage returns the
 * part of the image inside the frame.
 */
public class CropImageView extends View {

	private Drawable mDrawable;
	private int mCropWidth;
	private int mCropHeight;
	private Rect mFrame = new Rect();
	private Rect mImage = new Rect();
	private float mLastX;
	private float mLastY;
	private Paint mShade = new Paint();
	private Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShade.setColor(0x99000000);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setColor(0xFFFFFFFF);
		mBorder.setStrokeWidth(2);
	}

	/**
	 * A null drawable clears the view.
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCropWidth = cropWidth;
		mCropHeight = cropHeight;
		layoutImage(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage(w, h);
	}

	/**
	 * Before the view has a size, the frame takes the crop size itself.
	 */
	private void layoutImage(int viewWidth, int viewHeight) {
		if (mDrawable == null || mCropWidth <= 0 || mCropHeight <= 0) {
			return;
		}
		if (viewWidth <= 0 || viewHeight <= 0) {
			viewWidth = mCropWidth;
			viewHeight = mCropHeight;
		}
		float frameScale = Math.min(1f, Math.min((float) viewWidth / mCropWidth, (float) viewHeight / mCropHeight));
		int fw = Math.round(mCropWidth * frameScale);
		int fh = Math.round(mCropHeight * frameScale);
		mFrame.set((viewWidth - fw) / 2, (viewHeight - fh) / 2, (viewWidth + fw) / 2, (viewHeight + fh) / 2);
		int dw = Math.max(1, mDrawable.getIntrinsicWidth());
		int dh = Math.max(1, mDrawable.getIntrinsicHeight());
		float imageScale = Math.max((float) mFrame.width() / dw, (float) mFrame.height() / dh);
		int iw = Math.round(dw * imageScale);
		int ih = Math.round(dh * imageScale);
		mImage.set(mFrame.centerX() - iw / 2, mFrame.centerY() - ih / 2, mFrame.centerX() - iw / 2 + iw, mFrame.centerY() - ih / 2 + ih);
		mDrawable.setBounds(mImage);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable == null) {
			return;
		}
		mDrawable.draw(canvas);
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShade);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShade);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShade);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShade);
		canvas.drawRect(mFrame, mBorder);
	}

	/**
	 * Drags the image, keeping the frame covered.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int dx = Math.round(event.getX() - mLastX);
			int dy = Math.round(event.getY() - mLastY);
			dx = Math.max(mFrame.right - mImage.right, Math.min(mFrame.left - mImage.left, dx));
			dy = Math.max(mFrame.bottom - mImage.bottom, Math.min(mFrame.top - mImage.top, dy));
			mImage.offset(dx, dy);
			mDrawable.setBounds(mImage);
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The image inside the frame, at the frame's size; null without a drawable.
	 */
	public Bitmap getCropImage() {
		if (mDrawable == null || mFrame.isEmpty()) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-mFrame.left, -mFrame.top);
		mDrawable.draw(canvas);
		return bitmap;
	}
}
