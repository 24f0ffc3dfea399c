package com.js.photosdk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop window on it. The window starts on the whole
 * image; dragging inside moves it, dragging near an edge moves that edge. With a fixed aspect
 * ratio the window is the largest one of that ratio, centred, and keeps the ratio while resized.
 * getCroppedImage returns the part of the bitmap under the window.
 */
public class CropImageView extends View {

	private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

	private Bitmap mBitmap;
	private RectF mImageRect = new RectF();
	private RectF mWindow = new RectF();
	private boolean mFixAspectRatio = false;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;
	private int mDragMode = NONE;
	private float mLastX;
	private float mLastY;
	private float mTouchSlop;
	private float mMinSize;
	private Paint mShade = new Paint();
	private Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = 24 * density;
		mMinSize = 40 * density;
		mShade.setColor(0x99000000);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setColor(0xFFFFFFFF);
		mBorder.setStrokeWidth(2 * density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		layoutImage();
		invalidate();
	}

	public Bitmap getImageBitmap() {
		return mBitmap;
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		resetWindow();
	}

	/**
	 * Both values must be above 0, e.g. 40, 30 for 4:3.
	 */
	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		if (aspectRatioX <= 0 || aspectRatioY <= 0) {
			throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
		}
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		if (mFixAspectRatio) {
			resetWindow();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/**
	 * Before the view has a size, the image is laid out at its own size.
	 */
	private void layoutImage() {
		if (mBitmap == null) {
			mImageRect.setEmpty();
			mWindow.setEmpty();
			return;
		}
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		float vw = getWidth() > 0 ? getWidth() : bw;
		float vh = getHeight() > 0 ? getHeight() : bh;
		float scale = Math.min(vw / bw, vh / bh);
		float iw = bw * scale;
		float ih = bh * scale;
		mImageRect.set((vw - iw) / 2, (vh - ih) / 2, (vw + iw) / 2, (vh + ih) / 2);
		resetWindow();
	}

	private void resetWindow() {
		mWindow.set(mImageRect);
		if (mFixAspectRatio && !mImageRect.isEmpty()) {
			float ratio = (float) mAspectRatioX / mAspectRatioY;
			float w = mImageRect.width();
			float h = w / ratio;
			if (h > mImageRect.height()) {
				h = mImageRect.height();
				w = h * ratio;
			}
			mWindow.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
					mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
		}
		invalidate();
	}

	/**
	 * The window in the bitmap's own pixels.
	 */
	public RectF getActualCropRect() {
		if (mBitmap == null || mImageRect.isEmpty()) {
			return new RectF();
		}
		float scale = mBitmap.getWidth() / mImageRect.width();
		RectF rect = new RectF((mWindow.left - mImageRect.left) * scale, (mWindow.top - mImageRect.top) * scale,
				(mWindow.right - mImageRect.left) * scale, (mWindow.bottom - mImageRect.top) * scale);
		rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		return rect;
	}

	/**
	 * The part of the bitmap under the window; null without a bitmap.
	 */
	public Bitmap getCroppedImage() {
		if (mBitmap == null) {
			return null;
		}
		RectF rect = getActualCropRect();
		int x = Math.round(rect.left);
		int y = Math.round(rect.top);
		int w = Math.max(1, Math.min(mBitmap.getWidth() - x, Math.round(rect.width())));
		int h = Math.max(1, Math.min(mBitmap.getHeight() - y, Math.round(rect.height())));
		return Bitmap.createBitmap(mBitmap, x, y, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, null);
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mWindow.top, mShade);
		canvas.drawRect(mImageRect.left, mWindow.bottom, mImageRect.right, mImageRect.bottom, mShade);
		canvas.drawRect(mImageRect.left, mWindow.top, mWindow.left, mWindow.bottom, mShade);
		canvas.drawRect(mWindow.right, mWindow.top, mImageRect.right, mWindow.bottom, mShade);
		canvas.drawRect(mWindow, mBorder);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragMode = hit(x, y);
			mLastX = x;
			mLastY = y;
			return mDragMode != NONE;
		case MotionEvent.ACTION_MOVE:
			drag(x - mLastX, y - mLastY);
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragMode = NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private int hit(float x, float y) {
		int mode = NONE;
		if (Math.abs(x - mWindow.left) < mTouchSlop) mode |= LEFT;
		else if (Math.abs(x - mWindow.right) < mTouchSlop) mode |= RIGHT;
		if (Math.abs(y - mWindow.top) < mTouchSlop) mode |= TOP;
		else if (Math.abs(y - mWindow.bottom) < mTouchSlop) mode |= BOTTOM;
		if (mode == NONE && mWindow.contains(x, y)) {
			mode = MOVE;
		}
		return mode;
	}

	private void drag(float dx, float dy) {
		if (mDragMode == MOVE) {
			dx = Math.max(mImageRect.left - mWindow.left, Math.min(mImageRect.right - mWindow.right, dx));
			dy = Math.max(mImageRect.top - mWindow.top, Math.min(mImageRect.bottom - mWindow.bottom, dy));
			mWindow.offset(dx, dy);
			return;
		}
		RectF w = new RectF(mWindow);
		if ((mDragMode & LEFT) != 0) w.left = Math.max(mImageRect.left, Math.min(w.right - mMinSize, w.left + dx));
		if ((mDragMode & RIGHT) != 0) w.right = Math.min(mImageRect.right, Math.max(w.left + mMinSize, w.right + dx));
		if ((mDragMode & TOP) != 0) w.top = Math.max(mImageRect.top, Math.min(w.bottom - mMinSize, w.top + dy));
		if ((mDragMode & BOTTOM) != 0) w.bottom = Math.min(mImageRect.bottom, Math.max(w.top + mMinSize, w.bottom + dy));
		if (mFixAspectRatio) {
			// A side edge leads and the height follows the ratio; a top or bottom edge alone leads
			// the width. The edge not dragged stays; a window that would leave the image stays put.
			if ((mDragMode & (LEFT | RIGHT)) != 0) {
				float h = w.width() * mAspectRatioY / mAspectRatioX;
				if ((mDragMode & TOP) != 0) {
					w.top = w.bottom - h;
				} else {
					w.bottom = w.top + h;
				}
			} else {
				w.right = w.left + w.height() * mAspectRatioX / mAspectRatioY;
			}
			if (w.top < mImageRect.top || w.bottom > mImageRect.bottom || w.right > mImageRect.right) {
				return;
			}
		}
		mWindow.set(w);
	}
}
