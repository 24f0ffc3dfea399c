// Stands in for the vendored GPUImage GL renderer's view: no GL runs here, so it shows the bitmap
// it was given as it is, keeps the filter set on it and hands the bitmap back (getBitmap/capture).
package com.pelvibex.like.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {
    private final ImageView mImageView;
    private Bitmap mBitmap;
    private GPUImageFilter mFilter;
    private int mRenderCount;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(final Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return mFilter;
    }

    /** Redraws the view; counts the requests a GL surface would take. */
    public void requestRender() {
        mRenderCount++;
        mImageView.invalidate();
    }

    public int getRenderCount() {
        return mRenderCount;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** A copy of what the view shows (null before setImage). */
    public Bitmap capture() {
        return mBitmap == null ? null : mBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
