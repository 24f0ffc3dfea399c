package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap turned by the angle last given to rotateImage (clockwise degrees, negative turns
 * the other way) and hands back the bitmap turned by that angle.
 */
public class RotateImageView extends ImageView {

	private Bitmap mBitmap;
	private int mDegrees = 0;

	public RotateImageView(Context context) {
		this(context, null);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Starts from the upright bitmap.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		mDegrees = 0;
		super.setImageBitmap(bm);
	}

	/**
	 * The angle replaces the previous one, it does not add to it.
	 */
	public void rotateImage(int degrees) {
		mDegrees = degrees;
		if (mBitmap != null) {
			super.setImageBitmap(getRotatedBitmap());
		}
	}

	public int getDegrees() {
		return mDegrees;
	}

	/**
	 * The bitmap turned by the current angle; the same bitmap at 0 degrees, null before one is set.
	 */
	public Bitmap getRotatedBitmap() {
		if (mBitmap == null || mDegrees % 360 == 0) {
			return mBitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(mDegrees);
		return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
	}
}
