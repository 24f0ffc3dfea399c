package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the photo that holds the stickers added to it. Each sticker starts in
 * the middle at a third of the layer's width; a drag moves the topmost sticker under the finger.
 * compose draws the stickers onto the photo, which the layer is taken to show fitted and centred.
 */
public class StickerView extends View {

	private List<Bitmap> mStickers = new ArrayList<Bitmap>();
	private List<RectF> mPlaces = new ArrayList<RectF>();
	private int mDragging = -1;
	private float mLastX;
	private float mLastY;

	public StickerView(Context context) {
		this(context, null);
	}

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null bitmap (an asset that could not be read) adds nothing.
	 */
	public void addBitImage(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		float width = (getWidth() > 0 ? getWidth() : bitmap.getWidth() * 3) / 3f;
		float height = width * bitmap.getHeight() / bitmap.getWidth();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mStickers.add(bitmap);
		mPlaces.add(new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2));
		invalidate();
	}

	public int getStickerCount() {
		return mStickers.size();
	}

	public void clear() {
		mStickers.clear();
		mPlaces.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mStickers.size(); i++) {
			canvas.drawBitmap(mStickers.get(i), null, mPlaces.get(i), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = -1;
			for (int i = mPlaces.size() - 1; i >= 0; i--) {
				if (mPlaces.get(i).contains(event.getX(), event.getY())) {
					mDragging = i;
					break;
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return mDragging >= 0;
		case MotionEvent.ACTION_MOVE:
			if (mDragging >= 0) {
				mPlaces.get(mDragging).offset(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A copy of the photo with the stickers drawn where they sit over it; the photo itself when
	 * there are none.
	 */
	public Bitmap compose(Bitmap photo) {
		if (photo == null || mStickers.isEmpty()) {
			return photo;
		}
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		float vw = getWidth() > 0 ? getWidth() : photo.getWidth();
		float vh = getHeight() > 0 ? getHeight() : photo.getHeight();
		float scale = Math.min(vw / photo.getWidth(), vh / photo.getHeight());
		canvas.scale(1 / scale, 1 / scale);
		canvas.translate(-(vw - photo.getWidth() * scale) / 2, -(vh - photo.getHeight() * scale) / 2);
		onDraw(canvas);
		return result;
	}
}
